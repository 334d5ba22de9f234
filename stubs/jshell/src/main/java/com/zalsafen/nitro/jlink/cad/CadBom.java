/*
 * Stand-in for the CAD connector library: IJLBom over the in-memory CAD session.
 */
package com.zalsafen.nitro.jlink.cad;

import com.zalsafen.nitro.jlink.data.AbstractJLISession;
import com.zalsafen.nitro.jlink.data.GetPathsOutput;
import com.zalsafen.nitro.jlink.intf.IJLBom;
import com.zalsafen.nitro.rpc.JLIException;

import java.util.ArrayList;

public class CadBom implements IJLBom {
	private CadSession cad;

	public CadBom(CadSession cad) {
		this.cad = cad;
	}

	public GetPathsOutput getPaths(String model, boolean flag1, boolean flag2, boolean flag3,
			boolean flag4, boolean flag5, boolean flag6, AbstractJLISession session) throws JLIException {
		cad.check(session);
		return new GetPathsOutput(cad.getTree(cad.getModel(model), new ArrayList<Integer>()));
	}
}
