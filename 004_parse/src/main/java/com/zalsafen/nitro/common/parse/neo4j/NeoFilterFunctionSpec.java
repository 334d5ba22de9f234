/*
 * Registers "filter" as a special function whose parenthesized arguments take the form "variable
 * in collection where logic_expression", handing both the syntax check and the parsing to
 * FilterFunctionArgs.
 */
package com.zalsafen.nitro.common.parse.neo4j;

import com.zalsafen.nitro.common.parse.FunctionSpec;
import com.zalsafen.nitro.common.parse.NitroToken;
import com.zalsafen.nitro.common.parse.SpecialArgs;
import com.zalsafen.nitro.common.parse.SpecialFunction;
import com.zalsafen.nitro.common.parse.VariableEval;

import java.util.List;

public class NeoFilterFunctionSpec extends FunctionSpec implements SpecialFunction {
	
	public NeoFilterFunctionSpec() {
		super("filter", 5, null, true);
	}
	
	@Override
	public String toString() {
		StringBuffer buf = new StringBuffer();
		buf.append(this.getName());
		buf.append("(");
		buf.append(FilterFunctionArgs.specString());
		buf.append(")");
		return buf.toString();
	}

	@Override
	public SpecialArgs createArgs(List<NitroToken> tokens, int pos, VariableEval var_eval) {
		return FilterFunctionArgs.create(tokens, pos, var_eval);
	}
	
	@Override
	public int qualifiesArgs(List<NitroToken> tokens, int pos) {
		return FilterFunctionArgs.qualifies(tokens, pos);
	}
}
