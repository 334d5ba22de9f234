/*
 * Wraps the not keyword. qualifies tests a token without consuming it, and create takes the head
 * token and setOp colours it as logic. LogicExpression takes one of these in front of a
 * parenthesised group.
 */
package com.zalsafen.nitro.common.parse;

import java.util.List;

/**
 * The "not" keyword in front of a boolean or logical expression. The keyword is matched ignoring
 * case.
 * 
 * <table border="1">
 * <tr><td>Grammar:<td>not
 * </table>
 */
public class NotOperator extends BaseParseElement {
	private static final String NOT = "not";
	private NitroToken op;

	/**
	 * Consumes one token from the head of the list, without testing it.
	 */
	public static NotOperator create(List<NitroToken> tokens) {
		NitroToken tkn = tokens.remove(0);
		NotOperator item = new NotOperator();
		item.setOp(tkn);
		return item;
	}

	public static int qualifies(List<NitroToken> tokens) {
		return qualifies(tokens, 0);
	}

	/**
	 * Returns 1 when the token at pos is "not", else 0.
	 */
	public static int qualifies(List<NitroToken> tokens, int pos) {
		if (tokens == null || tokens.size() <= pos)
			return 0;
		if (!qualifies(tokens.get(pos)))
			return 0;
		return 1;
	}

	public static boolean qualifies(NitroToken tkn) {
		if (tkn == null)
			return false;
		// Only the value is compared, whatever the token's type.
		return NOT.equalsIgnoreCase(tkn.value);
	}

	public String toString() {
		return toString(null);
	}

	/**
	 * The formatter is ignored; the text is the token's own value.
	 */
	public String toString(PropertyFormatter formatter) {
		if (op != null)
			return op.value;
		else
			return "null";
	}

	public void report(StringBuffer buffer, int indent) {
		reportHeader(buffer, indent, "NotOperator");
		indent++;
		if (op != null)
			op.report(buffer, indent);
	}

	public void validate(List<String> errors) {
	}

	public int getStartingPos() {
		// Requires op to be set, as create does.
		return op.pos;
	}

	public int getEndingPos() {
		return op.pos + op.length;
	}

	public int updateTreeLevel(int parentTreeLevel) {
		// A leaf: its level is one below the parent and is also the deepest level it reports.
		int thisLevel = parentTreeLevel + 1;
		this.setTreeLevel(thisLevel);
		return thisLevel;
	}

	public NitroToken getOp() {
		return op;
	}

	public void setOp(NitroToken op) {
		this.op = op;
		// Setting the token gives it the logic colour category.
		op.colorCategory = SyntaxCategory.CAT_LOGIC;
	}
}
