package com.zalsafen.nitro.common.parse;

import java.util.List;

/**
 * A parse element for a function's special argument.
 */
public abstract class SpecialArgs implements PropContainer, ExpressionContainer {
	private NitroToken lbracket;
	private NitroToken rbracket; 

	/**
	 * The tokenizer is static, so setTokenizer changes it for every instance.
	 */
	private static NitroTokenizer tokenizer = null;

	/**
	 * The tree level starts at 0 until it is set.
	 */
	private int treeLevel = 0;

	public abstract void validate(List<String> lines);

	/**
	 * Indicates whether there is an expression of literals in the arguments.
	 * 
	 * @return True if the argument contains literal values, such as quotes or numbers.
	 */
	public abstract boolean hasLiterals();

	public NitroToken getLbracket() {
		return lbracket;
	}

	public void setLbracket(NitroToken lbracket) {
		this.lbracket = lbracket;
	}

	public NitroToken getRbracket() {
		return rbracket;
	}

	public void setRbracket(NitroToken rbracket) {
		this.rbracket = rbracket;
	}

	public static NitroTokenizer getTokenizer() {
		return tokenizer;
	}

	public static void setTokenizer(NitroTokenizer config) {
		tokenizer = config;
	}

	public abstract int getStartingPos();

	public abstract int getEndingPos();

	public abstract String toString(PropertyFormatter converter);

	// report the element's value
	public abstract void report(StringBuffer sb, int level);

	public int getTreeLevel() {
		return treeLevel;
	}

	public void setTreeLevel(int treeLevel) {
		this.treeLevel = treeLevel;
	}

	public abstract int updateTreeLevel(int startingPlace);

	/**
	 * A function to calculate the level in a tree of elements
	 * @param elem the arg
	 * @param level the current level
	 * @param lastHigh the highest level found so far
	 * @return the highest result
	 */
	public static int updateTreeLevel(BaseParseElement elem, int level, int lastHigh) {
		// Returns the higher of lastHigh and the element's new level, and a null element leaves
		// lastHigh unchanged. For example, lastHigh 3 and a result of 5 gives 5.
		if (elem == null) return lastHigh;

		int result = elem.updateTreeLevel(level);
		if (result > lastHigh) return result;

		return lastHigh;
	}
}
