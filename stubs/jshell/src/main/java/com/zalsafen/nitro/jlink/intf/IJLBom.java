/*
 * Stand-in for the CAD connector library: the component tree of a model.
 */
package com.zalsafen.nitro.jlink.intf;

import com.zalsafen.nitro.jlink.data.AbstractJLISession;
import com.zalsafen.nitro.jlink.data.GetPathsOutput;
import com.zalsafen.nitro.rpc.JLIException;

public interface IJLBom {

	/**
	 * Returns the component tree of a model with the component path of every node. The six flags
	 * are walk options of the real connector that its callers do not explain; this stand-in
	 * returns the whole tree whatever they are.
	 * @throws JLIException for an unknown model
	 */
	public GetPathsOutput getPaths(String model, boolean flag1, boolean flag2, boolean flag3,
			boolean flag4, boolean flag5, boolean flag6, AbstractJLISession session) throws JLIException;
}
