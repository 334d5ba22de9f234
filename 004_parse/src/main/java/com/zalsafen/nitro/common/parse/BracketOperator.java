package com.zalsafen.nitro.common.parse;

import java.util.List;

/**
 * A square bracket. A square bracket operator is either a left square bracket or a right square bracket.
 * 
 * <table border="1">
 * <tr><td>Grammar:<td>[
 * <tr><td>Grammar<td>]
 * </table>
 */
public class BracketOperator extends BaseParseElement {
	/**
	 * Index 0 is "[" and index 1 is "]"; isLeft and isRight read these fixed positions.
	 */
	private static final String[] ops = { "[", "]" };
	private NitroToken op;

	public static BaseParseElement create(List<NitroToken> tokens) {
		NitroToken tkn = tokens.remove(0);
		BracketOperator item = new BracketOperator();
		item.setOp(tkn);
		return item;
	}

	/**
	 * Examines only the first token. Yields 1 for a bracket of token type 3, otherwise 0.
	 */
	public static int qualifies(List<NitroToken> tokens) {
		if (tokens == null || tokens.size() == 0)
			return 0;
		NitroToken tkn = tokens.get(0);
		// A bracket character in a token of any other type does not qualify.
		if (tkn.type != 3)
			return 0;
		boolean found = false;
		for (String o : ops)
			if (o.equalsIgnoreCase(tkn.value)) {
				found = true;
				break;
			}
		if (!found)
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
		reportHeader(buffer, indent, "BracketOperator");
		indent++;
		if (op != null)
			op.report(buffer, indent);
	}

	public void validate(List<String> errors) {
	}

	/**
	 * Indicates whether the operator is a left square bracket, [.
	 * @return true if this Token is a '[', false if this Token is anything else
	 */
	public boolean isLeft() {
		if (op != null && op.value.equalsIgnoreCase(ops[0]))
			return true;
		else
			return false;
	}

	/**
	 * Indicates whether the operator is a right square bracket, ].
	 * @return true if this Token is a ']', false if this Token is anything else
	 */
	public boolean isRight() {
		if (op != null && op.value.equalsIgnoreCase(ops[1]))
			return true;
		else
			return false;
	}

	public int getStartingPos() {
		return op.pos;
	}

	/**
	 * The end is exclusive: pos 10 with length 1 gives 11. A bracket created without a token
	 * throws NullPointerException here.
	 */
	public int getEndingPos() {
		return op.pos + op.length;
	}

	public int updateTreeLevel(int parentTreeLevel) {
		int thisLevel = parentTreeLevel + 1;
		this.setTreeLevel(thisLevel);
		return thisLevel;
	}

	public NitroToken getOp() {
		return op;
	}

	public void setOp(NitroToken op) {
		this.op = op;
		// Shares display category 3 with braces.
		op.colorCategory = 3;
	}
}
