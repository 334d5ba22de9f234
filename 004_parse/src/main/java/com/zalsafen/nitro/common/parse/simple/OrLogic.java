/*
 * Node for an Or group: added children get the OR prefix unless prefix is true. Before validating
 * its children, it reports how many of its direct children are And groups.
 */
package com.zalsafen.nitro.common.parse.simple;

public class OrLogic extends SimpleLogicExpression {

	public OrLogic() {
		super();
	}

	@Override
	public int getType() {
		return PREFIX_OR;
	}

	@Override
	public String getTypeLabel() {
		return "Or";
	}

	@Override
	public void addSimple(boolean prefix) {
		SimpleElement el = new SimpleElement();
		if (!prefix) el.setPrefix(PREFIX_OR);
		addItem(el);
	}

	@Override
	public void addComplex(SimpleLogicExpression complex, boolean prefix) {
		if (!prefix) complex.setPrefix(PREFIX_OR);
		addItem(complex);
	}

	@Override
	public void validate(SimpleValidateData data) {
		if (getItems() != null) {
			int cnt = 0;
			for (SimpleLogicExpression param : getItems()) {
				if (param instanceof AndLogic)
					cnt++;
			}
			// Only an Or with at least one direct And child is recorded; for example, three And
			// children call updateOrOfAnds(3).
			if (cnt > 0) {
				data.updateOrOfAnds(cnt);
			}
		}

		super.validate(data);
	}

}
