/*
 * Node for an Xor group: each simple leaf or complex child added gets the XOR prefix unless prefix
 * is true, which leaves its prefix unchanged.
 */
package com.zalsafen.nitro.common.parse.simple;

public class XorLogic extends SimpleLogicExpression {

	public XorLogic() {
		super();
	}

	@Override
	public int getType() {
		return PREFIX_XOR;
	}

	@Override
	public String getTypeLabel() {
		return "XOr";
	}

	@Override
	public void addSimple(boolean prefix) {
		SimpleElement el = new SimpleElement();
		// With prefix true the leaf keeps PREFIX_NONE, so no operator word is printed before it.
		if (!prefix) el.setPrefix(PREFIX_XOR);
		addItem(el);
	}

	@Override
	public void addComplex(SimpleLogicExpression complex, boolean prefix) {
		if (!prefix) complex.setPrefix(PREFIX_XOR);
		addItem(complex);
	}

}
