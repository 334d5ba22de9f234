package com.zalsafen.nitro.common.parse;

import java.util.List;

/**
 * Interface for functions with special arguments. These are custom
 * arguments that a function takes. This is to allow a function
 * to define its own interpretation of its arguments.
 */
public interface SpecialFunction {
	/**
	 * Lets a function check and build its own argument form. createArgs also receives the
	 * VariableEval for access to current data.
	 */
	public int qualifiesArgs(List<NitroToken> items, int index);

	public SpecialArgs createArgs(List<NitroToken> items, int index, VariableEval vareval);
}
