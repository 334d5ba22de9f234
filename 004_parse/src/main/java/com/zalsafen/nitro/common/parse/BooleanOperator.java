/*
 * Holds a single and, or or xor keyword between boolean expressions and evaluates it on two
 * booleans. The keyword strings are static and shared by every instance. setAnd, setOr and setXor
 * replace one keyword and rebuild the ops array that qualifies searches, and setting the xor word
 * to null drops it from that array. Matching in qualifies, evaluate and the isAnd family ignores
 * case.
 */
package com.zalsafen.nitro.common.parse;

import java.util.List;

public class BooleanOperator extends BaseParseElement {
	private static String AND = "and";
	private static String OR = "or";
	private static String XOR = "xor";
	private static String[] ops = { AND, OR, XOR };
	private NitroToken op;

	public static BooleanOperator create(List<NitroToken> tokens) {
		NitroToken tkn = tokens.remove(0);
		BooleanOperator item = new BooleanOperator();
		item.setOp(tkn);
		return item;
	}

	public static int qualifies(List<NitroToken> tokens) {
		return qualifies(tokens, 0);
	}

	/**
	 * Returns 1 if the token at pos is one of the current keywords, else 0. A null list, or one
	 * with no token at pos, gives 0.
	 */
	public static int qualifies(List<NitroToken> tokens, int pos) {
		if (tokens == null || tokens.size() <= pos)
			return 0;
		NitroToken tkn = tokens.get(pos);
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

	/**
	 * Same keyword test on a single token; null gives false.
	 */
	public static boolean qualifies(NitroToken tkn) {
		if (tkn == null)
			return false;
		boolean found = false;
		for (String o : ops)
			if (o.equalsIgnoreCase(tkn.value)) {
				found = true;
				break;
			}
		if (!found)
			return false;
		return true;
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
		reportHeader(buffer, indent, "BooleanOperator");
		indent++;
		if (op != null)
			op.report(buffer, indent);
	}

	public void validate(List<String> errors) {
	}

	/**
	 * Evaluate the boolean expression.
	 * @param val1 The first boolean expression
	 * @param val2 The second boolean expression
	 * @return false if the boolean expression is not true
	 * @exception Exception The operator was invalid
	 */
	public boolean evaluate(boolean val1, boolean val2) throws Exception {
		// An operator with no token evaluates to false rather than throwing, while a token whose
		// value matches none of the keywords throws.
		if (op == null)
			return false;
		if (AND.equalsIgnoreCase(op.value)) {
			if (val1 && val2)
				return true;
			else
				return false;
		} else if (OR.equalsIgnoreCase(op.value)) {
			if (val1 || val2)
				return true;
			else
				return false;
		} else if (XOR.equalsIgnoreCase(op.value)) {
			return val1 ^ val2;
		} else
			throw new Exception("Invalid boolean operator: "+op.value);
	}

	public int getStartingPos() {
		return op.pos;
	}

	public int getEndingPos() {
		return op.pos + op.length;
	}

	public int updateTreeLevel(int parentTreeLevel) {
		int thisLevel = parentTreeLevel + 1;
		this.setTreeLevel(thisLevel);
		return thisLevel;
	}

	/**
	 * These checks ignore case, like qualifies and evaluate.
	 */
	public boolean isAnd() {
		if (op.value.equalsIgnoreCase(AND))
			return true;
		else
			return false;
	}

	public boolean isOr() {
		if (op.value.equalsIgnoreCase(OR))
			return true;
		else
			return false;
	}

	public boolean isXor() {
		if (op.value.equalsIgnoreCase(XOR))
			return true;
		else
			return false;
	}

	public NitroToken getOp() {
		return op;
	}

	public void setOp(NitroToken op) {
		this.op = op;
		// Marks the token object itself, so the color category is visible to anything else that
		// holds the same token.
		op.colorCategory = 6;
	}

	public static void setAnd(String value) {
		AND = value;
		regenOps();
	}

	public static void setOr(String value) {
		OR = value;
		regenOps();
	}

	public static void setXor(String value) {
		XOR = value;
		regenOps();
	}

	private static void regenOps() {
		// A new array is built each time instead of editing the old one, so ops always matches the
		// current keyword fields.
		if (XOR == null)
			ops = new String[] { AND, OR };
		else
			ops = new String[] { AND, OR, XOR };
	}
}
