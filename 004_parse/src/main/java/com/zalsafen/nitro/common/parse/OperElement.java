/*
 * Recognizes an operator at the front of a token list and builds its parse element. create and
 * qualifies try the operator classes in a fixed order, and the first match wins. When nothing
 * matches, create falls back to a plain OperElement that holds a single token in punc, which
 * toString, report and the position methods then read.
 */
package com.zalsafen.nitro.common.parse;

import java.util.List;

/**
 * Manages expression relation items such as math operators,
 * comparison operators, etc
 */
public class OperElement extends BaseParseElement {
	private NitroToken punc = null;

	/**
	 * Removes tokens from items, and the fallback takes exactly the first one, so items must be
	 * non-empty. AssignmentOperator is tried last, after the other six operator classes.
	 */
	public static BaseParseElement create(List<NitroToken> items) {
		if (MathOperator.qualifies(items) > 0) {
			return MathOperator.create(items);
		}
		if (CompareOperator.qualifies(items) > 0) {
			return CompareOperator.create(items);
		}
		if (BooleanOperator.qualifies(items) > 0){
			return BooleanOperator.create(items);
		}
		if (NotOperator.qualifies(items) > 0){
			return NotOperator.create(items);
		}
		if (ListOperator.qualifies(items) > 0){
			return ListOperator.create(items);
		}
		if (IsNullOperator.qualifies(items) > 0) {
			return IsNullOperator.create(items);
		}
		if (AssignmentOperator.qualifies(items) > 0) {
			return AssignmentOperator.create(items);
		}
		NitroToken op = items.remove(0);
		OperElement ret = new OperElement();
		ret.setPunc(op);
		return ret;
	}

	public static int qualifies(List<NitroToken> items) {
		return qualifies(items, 0);
	}

	public static int qualifies(List<NitroToken> items, int offset) {
		int qualifies;
		if (items == null || items.size() <= offset) return 0;

		// At offset 0 a leading + or - never qualifies, so it is not reported as an operator here;
		// at any later offset it reaches the MathOperator check like any other token.
		if (offset == 0) {
			if ("+".equals(items.get(0).value) || "-".equals(items.get(0).value)) {
				return 0;
			}
		}

		if ((qualifies = MathOperator.qualifies(items, offset)) > 0)
			return qualifies;

		if ((qualifies = CompareOperator.qualifies(items, offset)) > 0)
			return qualifies;

		if ((qualifies = BooleanOperator.qualifies(items, offset)) > 0)
			return qualifies;

		if ((qualifies = NotOperator.qualifies(items, offset)) > 0)
			return qualifies;

		if ((qualifies = ListOperator.qualifies(items, offset)) > 0)
			return qualifies;

		if ((qualifies = IsNullOperator.qualifies(items, offset)) > 0)
			return qualifies;

		return 0;
	}

	/**
	 * Tests one token on its own rather than a position in a list; null yields false.
	 */
	public static boolean isOperator(NitroToken item) {
		if (item == null) return false;

		if (MathOperator.qualifies(item)) return true;
		if (CompareOperator.qualifies(item)) return true;
		if (BooleanOperator.qualifies(item)) return true;
		if (NotOperator.qualifies(item)) return true;
		if (ListOperator.qualifies(item)) return true;

		return false;
	}

	public String toString() {
		return toString(null);
	}

	@Override
	public String toString(PropertyFormatter converter) {
		if (punc != null) return punc.value;
		return "null";
	}

	@Override
	public void report(StringBuffer sb, int level) {
		super.reportHeader(sb, level, "OperElement");
		level++;
		if (punc != null) punc.report(sb, level);
	}

	@Override
	public void validate(List<String> lines) {
	}

	@Override
	public int getStartingPos() {
		if (punc != null) return punc.pos;
		return -1;
	}

	@Override
	public int getEndingPos() {
		// The end is pos plus length, so a token at pos 10 with length 2 ends at 12.
		if (punc != null) return punc.pos+punc.length;
		return -1;
	}

	@Override
	public int updateTreeLevel(int startingPlace) {
		// A leaf element: it sits one level below the caller and returns that level as the deepest
		// one reached.
		int level = startingPlace + 1;
		setTreeLevel(level);
		return level;
	}

	public NitroToken getPunc() {
		return punc;
	}

	public void setPunc(NitroToken op) {
		this.punc = op;
	}
}
