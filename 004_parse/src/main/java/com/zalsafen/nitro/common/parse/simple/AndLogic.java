/*
 * Node for an And group: each simple leaf or complex child added gets the AND prefix unless prefix
 * is true, which leaves the child's prefix unchanged.
 */
package com.zalsafen.nitro.common.parse.simple;

public class AndLogic extends SimpleLogicExpression {

	public AndLogic() {
		super();
	}

	@Override
	public int getType() {
		return PREFIX_AND;
	}

	@Override
	public String getTypeLabel() {
		return "And";
	}

	@Override
	public void addSimple(boolean prefix) {
		SimpleElement el = new SimpleElement();
		// With prefix true the leaf keeps PREFIX_NONE, so reportLinear prints no operator before
		// it.
		if (!prefix) el.setPrefix(PREFIX_AND);
		addItem(el);
	}

	@Override
	public void addComplex(SimpleLogicExpression complex, boolean prefix) {
		if (!prefix) complex.setPrefix(PREFIX_AND);
		addItem(complex);
	}

}
