/*
 * Defines what every parse element can do: regenerate its text, report itself, validate, give its
 * source positions and record its depth in the tree. It also holds helpers the subclasses share.
 * Each subclass's updateTreeLevel sets its own level one below its parent and folds its parts'
 * results through the static updateTreeLevel, so the root call returns the deepest level in the
 * tree. qualifiesList lets list-shaped elements measure a bracketed, comma-separated run of tokens
 * without consuming it.
 */
package com.zalsafen.nitro.common.parse;

import java.util.List;
import java.util.function.BiFunction;

/**
 * The root of all parse elements: operands, operators and the expressions built from them.
 */
public abstract class BaseParseElement {
	/**
	 * The depth of this element in the parse tree, set by updateTreeLevel. It starts at 0.
	 */
	private int treeLevel = 0;

	/**
	 * Regenerate the text of this element.
	 * @param converter rewrites object properties, or null for the source text
	 */
	public abstract String toString(PropertyFormatter converter);

	// report the element's value and its parts, indented by level
	public abstract void report(StringBuffer sb, int level);

	/**
	 * Add a message for every syntax problem found to lines.
	 */
	public abstract void validate(List<String> lines);

	public abstract int getStartingPos();

	/**
	 * @return the position just past the last character of this element
	 */
	public abstract int getEndingPos();

	/**
	 * Set the tree level of this element and its parts.
	 * @param startingPlace the level of the parent
	 * @return the deepest level found
	 */
	public abstract int updateTreeLevel(int startingPlace);

	/**
	 * Indicates whether there is an expression of literals in this element.
	 * 
	 * @return True if the element contains literal values, such as quotes or numbers.
	 */
	public boolean hasLiterals() {
		return false;
	}

	public int getTreeLevel() {
		return treeLevel;
	}

	public void setTreeLevel(int treeLevel) {
		this.treeLevel = treeLevel;
	}

	/**
	 * Appends one line, "name: text", indented by level. The line ends with a single newline.
	 */
	protected void reportHeader(StringBuffer sb, int level, String name) {
		// Two blanks per level, so level 2 indents by four blanks. The text comes from
		// toString(null), the unformatted source form.
		for (int ii = 0; ii < level; ii++) {
			sb.append("  ");
		}
		sb.append(name);
		sb.append(": ");
		sb.append(toString(null));
		sb.append("\n");
	}

	/**
	 * A function to calculate the level in a tree of elements
	 * @param elem the element, which may be null
	 * @param level the current level
	 * @param lastHigh the highest level found so far
	 * @return the highest result
	 */
	public static int updateTreeLevel(BaseParseElement elem, int level, int lastHigh) {
		if (elem == null) return lastHigh;

		// The child sets its own level from level and returns the deepest level below it. The
		// larger of that and lastHigh is kept, so chained calls fold a running maximum: lastHigh 3
		// and a child result of 5 give 5.
		int result = elem.updateTreeLevel(level);
		if (result > lastHigh) return result;

		return lastHigh;
	}

	/**
	 * @return true if one of the array's strings equals s, ignoring case; false for a null array
	 */
	public static boolean arrayContains(String[] arr, String s) {
		if (arr == null || s == null) return false;
		for (String one : arr) {
			if (s.equalsIgnoreCase(one)) return true;
		}
		return false;
	}

	/**
	 * Returns the number of tokens, starting after an opening bracket at start, up to and including
	 * the closing symbol close, when they form a comma-separated list of elements that element
	 * qualifies (an empty list included); 0 if they do not. The list is not modified.
	 */
	protected static int qualifiesList(List<NitroToken> tokens, int start, String close,
			BiFunction<List<NitroToken>, Integer, Integer> element) {
		// count starts at 1 to cover the opening bracket at start, so the result includes it. For
		// { } the close is found at once and 2 is returned.
		int count = 1;
		if (start + count >= tokens.size())
			return 0;
		NitroToken tok = tokens.get(start + count);
		if (tok.type == 3 && close.equals(tok.value))
			return count + 1;
		while (true) {
			// Trace for { 1 , 2 }: element takes 1 (count 2), the comma is read (count 3) and
			// checked by ListOperator, element takes 2 (count 4), and } is read (count 5), so 5 is
			// returned.
			int len = element.apply(tokens, start + count);
			if (len == 0)
				return 0;
			count += len;
			// Running out of tokens before the close symbol fails the whole list, so an unclosed
			// list gives 0.
			if (start + count >= tokens.size())
				return 0;
			tok = tokens.get(start + count);
			count++;
			if (tok.type == 3 && close.equals(tok.value))
				return count;
			if (ListOperator.qualifies(tokens, start + count - 1) == 0)
				return 0;
		}
	}
}
