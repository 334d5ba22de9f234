/*
 * Leaf operand of the tree: it has no label and ignores added children. Its parent prints it as
 * the next column letter.
 */
package com.zalsafen.nitro.common.parse.simple;

public class SimpleElement extends SimpleLogicExpression {

	public SimpleElement() {
		super();
	}

	@Override
	public int getType() {
		return PREFIX_NONE;
	}

	@Override
	public String getTypeLabel() {
		return null;
	}

	@Override
	public void addSimple(boolean prefix) {
	}

	@Override
	public void addComplex(SimpleLogicExpression complex, boolean prefix) {
	}

}
