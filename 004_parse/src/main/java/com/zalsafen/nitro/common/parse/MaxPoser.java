/*
 * Collects ending positions from elements, special arguments and raw tokens and keeps the largest,
 * so a composite element can tell where its text ends.
 */
package com.zalsafen.nitro.common.parse;

/**
 * Finds the highest ending position among the parts of an element. Null parts and parts with no
 * position (-1) are skipped.
 */
public class MaxPoser {
	private int max = -1;

	public void addMax(BaseParseElement elem) {
		if (elem == null) return;
		addMax(elem.getEndingPos());
	}

	public void addMax(SpecialArgs args) {
		if (args == null) return;
		addMax(args.getEndingPos());
	}

	public void addMax(NitroToken token) {
		if (token == null) return;
		addMax(token.pos + token.length);
	}

	private void addMax(int pos) {
		// Because max starts at -1, a part reporting -1 never changes it.
		if (pos > max) max = pos;
	}

	/**
	 * @return the position just past the last part, or -1 if no part had a position
	 */
	public int getMaxEndingPos() {
		return max;
	}
}
