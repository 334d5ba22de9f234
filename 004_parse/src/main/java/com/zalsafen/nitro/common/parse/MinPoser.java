/*
 * Collects the starting positions of elements and tokens and keeps the smallest one that is not
 * negative.
 */
package com.zalsafen.nitro.common.parse;

/**
 * Finds the lowest starting position among the parts of an element. Null parts and parts with no
 * position (-1) are skipped.
 */
public class MinPoser {
	/**
	 * The lowest starting position so far, or -1 while none was found.
	 */
	public int min = -1;

	public void addMin(BaseParseElement elem) {
		if (elem == null) return;
		addMin(elem.getStartingPos());
	}

	public void addMin(NitroToken token) {
		if (token == null) return;
		addMin(token.pos);
	}

	private void addMin(int pos) {
		if (pos < 0) return;
		// A negative min means nothing has been found yet, so the first valid position is taken
		// whatever its value.
		if (min < 0 || pos < min) min = pos;
	}
}
