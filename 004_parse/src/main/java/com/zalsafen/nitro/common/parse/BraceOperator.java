package com.zalsafen.nitro.common.parse;

import java.util.List;

/**
 * A curly brace operator. The brace operator is either a left curly brace or a right curly brace.
 * 
 * <table border="1">
 * <tr><td>Grammar:<td>{
 * <tr><td>Grammar<td>}
 * </table>
 */
public class BraceOperator extends BaseParseElement {
	/**
	 * Index 0 is the left brace and index 1 the right; isLeft and isRight depend on this order.
	 */
	private static final String[] ops = { "{", "}" };
	private NitroToken op;

	public static BaseParseElement create(List<NitroToken> tokens) {
		NitroToken tkn = tokens.remove(0);
		BraceOperator item = new BraceOperator();
		item.setOp(tkn);
		return item;
	}

	/**
	 * Looks only at the first token. Returns 1 if it is a brace, else 0.
	 */
	public static int qualifies(List<NitroToken> tokens) {
		if (tokens == null || tokens.size() == 0)
			return 0;
		NitroToken tkn = tokens.get(0);
		// Only tokens of type 3 qualify, so a brace character in a token of another type is not
		// accepted.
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
		reportHeader(buffer, indent, "BraceOperator");
		indent++;
		if (op != null)
			op.report(buffer, indent);
	}

	public void validate(List<String> errors) {
	}

	/**
	 * Indicates whether the operator is a left curly brace.
	 * @return true if this Token is a {, false if this Token is anything else
	 */
	public boolean isLeft() {
		if (op != null && op.value.equalsIgnoreCase(ops[0]))
			return true;
		else
			return false;
	}

	/**
	 * Indicates whether the operator is a right curly brace.
	 * @return true if this Token is a }, false if this Token is anything else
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
	 * One past the last character: a brace at pos 4 with length 1 ends at 5. Throws
	 * NullPointerException if op was never set.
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
		// Same display category as brackets.
		op.colorCategory = 3;
	}

}
