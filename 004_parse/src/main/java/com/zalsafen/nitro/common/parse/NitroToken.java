/*
 * Holds one token's type, text, position and length, plus a colour category that parse elements
 * overwrite while they are built. report prints all of these, and offset moves the position after
 * the text is edited.
 */
package com.zalsafen.nitro.common.parse;

/**
 * One lexical token of a rule or query text, as made by NitroTokenizer. The parse elements keep
 * these tokens and write the colour category into them as they are built.
 */
public class NitroToken {
	/**
	 * Token types. Keywords such as "and", "in", "not" and "where" are names and are recognised
	 * by their value.
	 */
	public static final int TYPE_NAME = 0;
	public static final int TYPE_NUMBER = 1;
	public static final int TYPE_STRING = 2; // the text between two quote marks
	public static final int TYPE_OPERATOR = 3; // operators and punctuation
	public static final int TYPE_QUOTE = 4; // a quote mark around a string
	public static final int TYPE_SYMBOL = 5; // a $symbol

	public int type;
	public String value;
	public int pos; // offset of the first character in the source text
	public int length; // length in the source text; the end position is pos+length
	/**
	 * Stays CAT_NONE until a setter of a parse element assigns another category.
	 */
	public int colorCategory = SyntaxCategory.CAT_NONE;

	public NitroToken(int type, String value, int pos, int length) {
		this.type = type;
		this.value = value;
		this.pos = pos;
		this.length = length;
	}

	public String toString() {
		return value;
	}

	// report the token's value, one line at the given indent
	public void report(StringBuffer sb, int level) {
		for (int ii = 0; ii < level; ii++) {
			sb.append("  ");
		}
		sb.append("Token: ").append(value);
		// Each token takes one line, two blanks per level, for example "Token: 2.5 (type 1, pos 4,
		// length 3, category" followed by the category number.
		sb.append(" (type ").append(type).append(", pos ").append(pos).append(", length ").append(length);
		sb.append(", category ").append(colorCategory).append(")\n");
	}

	/**
	 * Update the position of this token after a text edit.
	 * @param origpos The position of an inserted or deleted piece of text.
	 * @param posmod How much to move the token: negative if deleted, positive if inserted.
	 */
	public void offset(int origpos, int posmod) {
		// Only tokens at or after the edit move.
		if (pos >= origpos) {
			// Only pos moves and length stays the same. A token starting exactly at origpos moves
			// too: with origpos 5 and posmod 3, pos 5 becomes 8 and pos 4 stays 4.
			pos += posmod;
		}
	}
}
