/*
 * Leaf parse node holding a single "=" token. qualifies checks the head token against ops without
 * consuming it, and create then removes that token and wraps it. setOp tags the token for coloring
 * as an assignment.
 */
package com.zalsafen.nitro.common.parse;

import java.util.List;

/**
 * The assignment operator of an action, "=". OperElement tries the compare operators first, so
 * this is only made while the equal comparison is spelled otherwise (for example "==").
 * 
 * <table border="1">
 * <tr><td>Grammar:<td>=
 * </table>
 */
public class AssignmentOperator extends BaseParseElement {
	private static final String[] ops = { "=" };
	private NitroToken op;

	/**
	 * Consumes one token from the head of the list, without testing it.
	 */
	public static AssignmentOperator create(List<NitroToken> tokens) {
		NitroToken tkn = tokens.remove(0);
		AssignmentOperator item = new AssignmentOperator();
		item.setOp(tkn);
		return item;
	}

	/**
	 * Returns 1 when the first token is an assignment operator, else 0.
	 */
	public static int qualifies(List<NitroToken> tokens) {
		if (tokens == null || tokens.size() == 0)
			return 0;
		NitroToken tkn = tokens.get(0);
		// Both the token type and its text must match. ops holds only "=", so "==" or an "=" token
		// of another type yields 0.
		if (tkn.type != 3 || !arrayContains(ops, tkn.value))
			return 0;
		return 1;
	}

	public String toString() {
		return toString(null);
	}

	public String toString(PropertyFormatter formatter) {
		if (op != null)
			return op.value;
		else
			return "null";
	}

	public void report(StringBuffer buffer, int indent) {
		reportHeader(buffer, indent, "AssignmentOperator");
		indent++;
		if (op != null)
			op.report(buffer, indent);
	}

	/**
	 * A single matched token has nothing further to check.
	 */
	public void validate(List<String> errors) {
	}

	public int getStartingPos() {
		// Positions come straight from the token. An "=" at pos 10 with length 1 starts at 10 and
		// ends at 11, one past its last character.
		return op.pos;
	}

	public int getEndingPos() {
		return op.pos + op.length;
	}

	public int updateTreeLevel(int parentTreeLevel) {
		// As a leaf, this node's own level is the deepest one it returns.
		int thisLevel = parentTreeLevel + 1;
		this.setTreeLevel(thisLevel);
		return thisLevel;
	}

	public NitroToken getOp() {
		return op;
	}

	public void setOp(NitroToken op) {
		this.op = op;
		op.colorCategory = SyntaxCategory.CAT_ASSIGN;
	}
}
