package com.zalsafen.nitro.common.parse;

/**
 * Enumerated categories for syntactical representation. These can be used
 * in word translations and color assignments.
 */
public class SyntaxCategory {
	/**
	 * These are plain int constants stored in NitroToken.colorCategory. For example,
	 * ObjectProperty sets CAT_OBJECT and CAT_PROPERTY. Values must stay distinct.
	 */
	public final static int CAT_NONE = 0;
	public final static int CAT_OBJECT = 1;
	public final static int CAT_PROPERTY = 2;
	public final static int CAT_BRACES = 3;
	public final static int CAT_COMPARE = 4;
	public final static int CAT_MATH = 5;
	public final static int CAT_LOGIC = 6;
	public final static int CAT_QUOTES = 7;
	public final static int CAT_STRING = 8;
	public final static int CAT_NUMBER = 9;
	public final static int CAT_FUNCTION = 10;
	public final static int CAT_ASSIGN = 11;
}
