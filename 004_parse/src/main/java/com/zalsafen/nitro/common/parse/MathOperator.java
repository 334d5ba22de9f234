/*
 * Wraps one +, -, *, /, % or ^ token between math operands. qualifies tests a token without
 * consuming it, create takes the head token, and setOp gives that token the math colour category.
 */
package com.zalsafen.nitro.common.parse;

import java.util.List;

/**
 * A math operator between two expressions.
 * 
 * <table border="1">
 * <tr><td>Grammar:<td>+ | - | * | / | % | ^
 * </table>
 */
public class MathOperator extends BaseParseElement {
	private static final String[] ops = { "+", "-", "*", "/", "%", "^" };
	private NitroToken op;

	/**
	 * Consumes one token from the head of the list, without testing it.
	 */
	public static MathOperator create(List<NitroToken> tokens) {
		NitroToken tkn = tokens.remove(0);
		MathOperator item = new MathOperator();
		item.setOp(tkn);
		return item;
	}

	public static int qualifies(List<NitroToken> tokens) {
		return qualifies(tokens, 0);
	}

	/**
	 * Returns 1 when the token at pos is a math operator, else 0.
	 */
	public static int qualifies(List<NitroToken> tokens, int pos) {
		if (tokens == null || tokens.size() <= pos)
			return 0;
		if (!qualifies(tokens.get(pos)))
			return 0;
		return 1;
	}

	/**
	 * Only operator tokens (type 3) qualify.
	 */
	public static boolean qualifies(NitroToken tkn) {
		// Type 3 is NitroToken.TYPE_OPERATOR, so a name or a quoted string with the same text
		// never qualifies.
		if (tkn == null || tkn.type != 3)
			return false;
		return arrayContains(ops, tkn.value);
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
		reportHeader(buffer, indent, "MathOperator");
		indent++;
		if (op != null)
			op.report(buffer, indent);
	}

	public void validate(List<String> errors) {
	}

	public int getStartingPos() {
		// Both positions read op directly, so the element must come from create or have setOp
		// called first.
		return op.pos;
	}

	public int getEndingPos() {
		return op.pos + op.length;
	}

	public int updateTreeLevel(int parentTreeLevel) {
		// A leaf: its own level, one below the parent, is also the deepest level it reports.
		int thisLevel = parentTreeLevel + 1;
		this.setTreeLevel(thisLevel);
		return thisLevel;
	}

	public NitroToken getOp() {
		return op;
	}

	public void setOp(NitroToken op) {
		this.op = op;
		// Building the element is what colours its token. A null token fails on this line.
		op.colorCategory = SyntaxCategory.CAT_MATH;
	}
}
