/*
 * Stand-in for the CAD connector library: reading the parameters of a model.
 */
package com.zalsafen.nitro.jlink.intf;

import com.zalsafen.nitro.jlink.data.AbstractJLISession;
import com.zalsafen.nitro.jlink.data.ParameterData;
import com.zalsafen.nitro.rpc.JLIException;

import java.util.List;

public interface IJLParameter {

	/**
	 * Lists a model's parameters in the model's order. Null filters match everything.
	 * @param model the model
	 * @param name only the parameter of this name (case ignored)
	 * @param type only parameters of this type (STRING, DOUBLE, INTEGER, BOOL, NOTE)
	 * @param component a model in the model's component tree whose parameters to list instead
	 * @param designatedOnly only designated parameters
	 * @throws JLIException for an unknown model or component
	 */
	public List<ParameterData> list(String model, String name, String type, String component,
			boolean designatedOnly, AbstractJLISession session) throws JLIException;

	/**
	 * Sets the value of a model's parameter; the text of the value is read as the parameter's type
	 * takes it (see CadModel.parseValue).
	 * @throws JLIException for an unknown model or parameter, or a value the type does not take
	 */
	public void set(String model, String name, Object value, AbstractJLISession session) throws JLIException;
}
