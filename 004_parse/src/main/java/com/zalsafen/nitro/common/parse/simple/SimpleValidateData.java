/*
 * Collects validate results across the tree: how many Or groups have direct And children, and the
 * largest such count within one Or.
 */
package com.zalsafen.nitro.common.parse.simple;

public class SimpleValidateData {

	private int cntOrOfAnds;
	private int maxOrOfAndSize;

	public void updateOrOfAnds(int orOfAnds) {
		// Counts one Or group per call, whatever its number of And children.
		this.cntOrOfAnds++;
		if (orOfAnds > this.maxOrOfAndSize)
			maxOrOfAndSize = orOfAnds;
	}

	public int getCntOrOfAnds() {
		return cntOrOfAnds;
	}

	public void setCntOrOfAnds(int cntOrOfAnds) {
		this.cntOrOfAnds = cntOrOfAnds;
	}

	public int getMaxOrOfAndSize() {
		return maxOrOfAndSize;
	}

	public void setMaxOrOfAndSize(int maxOrOfAndSize) {
		this.maxOrOfAndSize = maxOrOfAndSize;
	}

}
