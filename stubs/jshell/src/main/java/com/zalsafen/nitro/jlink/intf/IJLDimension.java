/*
 * Stand-in for the CAD connector library: reading the dimensions of a model and the dimensions
 * the user picks.
 */
package com.zalsafen.nitro.jlink.intf;

import com.zalsafen.nitro.jlink.data.AbstractJLISession;
import com.zalsafen.nitro.jlink.data.DimData;
import com.zalsafen.nitro.jlink.data.DimSelectData;
import com.zalsafen.nitro.rpc.JLIException;

import java.util.List;

public interface IJLDimension {

	/**
	 * Lists a model's dimensions in the model's order. Null filters match everything.
	 * @param model the model
	 * @param name only the dimension of this name (case ignored)
	 * @param component a model in the model's component tree whose dimensions to list instead
	 * @param withComponents also the dimensions of every model in the component tree
	 * @throws JLIException for an unknown model or component
	 */
	public List<DimData> list(String model, String name, String component, boolean withComponents,
			AbstractJLISession session) throws JLIException;

	/**
	 * Lets the user pick dimensions in the model.
	 * @param model the model
	 * @param max the most dimensions to pick, 0 for no limit
	 * @return the picked dimensions
	 * @throws JLIException for an unknown model
	 */
	public List<DimSelectData> userSelect(String model, int max, AbstractJLISession session) throws JLIException;

	/**
	 * Sets the value of a model's dimension.
	 * @throws JLIException for an unknown model or dimension
	 */
	public void set(String model, String name, double value, AbstractJLISession session) throws JLIException;
}
