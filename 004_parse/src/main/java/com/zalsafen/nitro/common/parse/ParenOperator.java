/*
 * Represents a single parenthesis token and marks it with the braces color category.
 */
package com.zalsafen.nitro.common.parse;

import java.util.List;

public class ParenOperator extends BaseParseElement  {
	private NitroToken op = null; // the operator
	/**
	 * Index 0 is the left and index 1 the right parenthesis; isLeft and isRight rely on this
	 * order.
	 */
	private static final String[] ops = {"(", ")"};
	
	/**
	 * Takes the first token without checking it; qualifies is the test that it is an operator-type
	 * ( or ). setOp dereferences the token, so a null entry fails.
	 */
	public static BaseParseElement create(List<NitroToken> items) {
		NitroToken tok = items.remove(0);
		ParenOperator ret = new ParenOperator();
		ret.setOp(tok);
		return ret;
	}
	
	/**
	 * Returns 1 when the first token is type 3 with value ( or ), and 0 otherwise, including for a
	 * null or empty list.
	 */
	public static int qualifies(List<NitroToken> items) {
		if (items == null || items.size() == 0) return 0;
		
		NitroToken tok = items.get(0);
		
		// only operator tokens (type 3) can be parentheses
		if (tok.type != 3) return 0;

		// look for the operator in our list
		boolean matches = false;
		for (String test : ops) {
			if (test.equalsIgnoreCase(tok.value)) {
				matches = true;
				break;
			}
		}
		if (!matches) return 0;
		
		return 1;
	}
	
	public String toString() {
		return toString(null);
	}

	@Override
	public String toString(PropertyFormatter converter) {
		if (op != null) return op.value;
		return "null";
	}

	@Override
	public void report(StringBuffer sb, int level) {
		super.reportHeader(sb, level, "ParenOperator");
		level++;
		if (op != null) op.report(sb, level);
	}

	@Override
	public void validate(List<String> lines) {
	}
	
	public boolean isLeft() {
		if (op == null) {
			return false;
		}

		if (op.value.equalsIgnoreCase(ops[0])) {
			return true;
		}
		return false;
	}

	public boolean isRight() {
		if (op == null) {
			return false;
		}

		if (op.value.equalsIgnoreCase(ops[1])) {
			return true;
		}
		return false;
	}
	
	/**
	 * Both position methods read op directly, so they require op to be set.
	 */
	public int getStartingPos() {
		return op.pos;
	}

	public int getEndingPos() {
		return op.pos+op.length;
	}

	@Override
	public int updateTreeLevel(int startingPlace) {
		int level = startingPlace + 1;
		setTreeLevel(level);
		return level;
	}

	public NitroToken getOp() {
		return op;
	}

	public void setOp(NitroToken op) {
		this.op = op;
		this.op.colorCategory = SyntaxCategory.CAT_BRACES;
	}
}
