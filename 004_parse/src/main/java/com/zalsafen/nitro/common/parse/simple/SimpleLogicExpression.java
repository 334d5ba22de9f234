/*
 * Base node of a logic expression tree, where each child's prefix names the operator that joins it
 * to the previous sibling. addItem creates the list lazily, so items stays null until the first
 * non-null child is added. validate and both report methods walk children depth first in list
 * order. The report methods share a running leaf offset that each call returns, so the letters
 * continue across nested groups.
 */
package com.zalsafen.nitro.common.parse.simple;

import java.util.ArrayList;
import java.util.List;

public abstract class SimpleLogicExpression {

	/**
	 * The prefix codes also serve as the type codes that getType returns.
	 */
	public static final int PREFIX_NONE	= 0;
	public static final int PREFIX_AND	= 1;
	public static final int PREFIX_OR	= 2;
	public static final int PREFIX_XOR	= 3;

	private boolean hasParen = false;
	private int prefix = PREFIX_NONE;
	private List<SimpleLogicExpression> items;

	private static final String letters = "ABCDEFGHIJKLMNOPQRSTUVWXYZ";
	private static final int letsz = letters.length();

	public abstract int getType();
	public abstract String getTypeLabel();
	public void addItem(SimpleLogicExpression item) {
		if (item == null) return;
		if (items == null) {
			items = new ArrayList<SimpleLogicExpression>();
		}
		items.add(item);
	}
	public abstract void addSimple(boolean prefix);
	public abstract void addComplex(SimpleLogicExpression complex, boolean prefix);

	/**
	 * Moves the children of added into this node and gives any child without an operator this
	 * node's type. The loop throws if added has no item list.
	 */
	public void mergeItems(SimpleLogicExpression added) {
		for (SimpleLogicExpression param : added.getItems()) {
			if (param.getPrefix() == PREFIX_NONE) {
				param.setPrefix(getType());
			}
			addItem(param);
		}
	}

	public boolean isHasParen() {
		return hasParen;
	}

	public void setHasParen(boolean hasParen) {
		this.hasParen = hasParen;
	}

	public List<SimpleLogicExpression> getItems() {
		return items;
	}

	public void setItems(List<SimpleLogicExpression> items) {
		this.items = items;
	}

	public int getPrefix() {
		return prefix;
	}

	public void setPrefix(int prefix) {
		this.prefix = prefix;
	}

	public void validate(SimpleValidateData data) {
		if (items != null) {
			for (SimpleLogicExpression param : items) {
				param.validate(data);
			}
		}
	}

	/**
	 * Returns the last leaf number used. For example, at offset 0 an And with three leaves, the
	 * last two having the AND prefix, appends "A and B and C" and returns 3.
	 */
	public int reportLinear(StringBuffer text, int offset) {
		if (hasParen) text.append("(");
		if (items != null) {
			for (SimpleLogicExpression param : items) {
				if (param.prefix == PREFIX_AND)
					text.append(" and ");
				else if (param.prefix == PREFIX_OR)
					text.append(" or ");
				else if (param.prefix == PREFIX_XOR)
					text.append(" xor ");
				if (param instanceof SimpleElement) {
					offset += 1;
					String letter = colNumToLetter(offset);
					text.append(letter);
				} else {
					offset = param.reportLinear(text, offset);
				}
			}
		}
		if (hasParen) text.append(")");

		return offset;
	}

	/**
	 * Prints the label at level, then the parentheses and children one level deeper, numbering
	 * leaves the same way reportLinear does.
	 */
	public int reportHier(StringBuffer text, int offset, int level) {
		makeIndent(text, level);
		text.append(getTypeLabel() + ": \n");
		level += 1;
		if (hasParen) {
			makeIndent(text, level);
			text.append("(\n");
		}
		if (items != null) {
			for (SimpleLogicExpression param : items) {
				if (param instanceof SimpleElement) {
					offset += 1;
					String letter = colNumToLetter(offset);
					makeIndent(text, level);
					text.append(letter + "\n");
				} else {
					offset = param.reportHier(text, offset, level);
				}
			}
		}
		if (hasParen) {
			makeIndent(text, level);
			text.append(")\n");
		}

		return offset;
	}

	// Converts a 1-based number to spreadsheet-style column letters (1=A, 27=AA)
	private String colNumToLetter(int num) {
		String id = "";
		boolean done = false;
		StringBuffer sb = new StringBuffer();
		// Shifts to zero-based, then repeatedly takes the last letter and subtracts 1 from the
		// quotient. For example, 28 becomes 27: top is 1 (B) and num is 0, then top is 0 (A) and
		// num is -1, giving AB.
		num--;
		do {
			int top = num % letsz;
			num = num / letsz - 1;
			char c = letters.charAt(top);
			sb.insert(0,c);
			if (num<0) done = true;
		} while (!done);
		id = sb.toString();

		return id;
	}

	protected void makeIndent(StringBuffer text, int level) {
		for (int ii=0;ii<level;ii++) {
			text.append("  ");
		}
	}

}
