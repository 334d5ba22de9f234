package com.zalsafen.nitro.common.parse;

/**
 * Gives a rule access to the current data: the values of its variables, $symbols and object
 * properties. Terms call it when they are evaluated.
 */
public interface VariableEval {
	/**
	 * @param name a variable name, or a symbol with its leading $
	 * @return the value, or null if there is none
	 */
	public Object getValue(String name) throws Exception;

	/**
	 * @param prop an object.property item
	 * @return the value, or null if the object or property is absent
	 */
	public Object getValue(ObjectProperty prop) throws Exception;
}
