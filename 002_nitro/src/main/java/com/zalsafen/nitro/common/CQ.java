/*
 * Reversibly disguises a string. doString reorders the characters, shifts each printable ASCII
 * character by one random rotation, and frames the result with a random leading filler and a
 * trailing character that holds the rotation; undoString reads the rotation back and reverses each
 * step. Output is always two characters longer than the input, and main prints ten differing
 * encodings of "a".
 */
package com.zalsafen.nitro.common;

import java.util.Random;

// ----------------------------------------------------------------------------

/**
 * Quick-n-dirty reversible string obscuring.
 */
public class CQ {
	
	private static final boolean debug = false;
	private static final int ROT_RANGE = 95;
	private static final int OFFSET = 32;

	private static final Random rand = new Random(System.currentTimeMillis());

	public static void main(String args[]) {

		CQ cq = new CQ();
		String test = null;

		for (int i=0; i<10; i++) {
			test = cq.doString("a");
			System.out.println(test);
		}

		return;
	}

	public String doString(String word) {

		word = scramble(word);
		StringBuffer buff = new StringBuffer();
		int rot = makeRot();
		buff.append(fillChar());
		int length = word.length();

		for (int i=0; i<length; i++) {
			buff.append(doChar(word.charAt(i), rot));
		}
		buff.append(rotChar(rot));

		return buff.toString();
	}

	public String undoString(String word) {

		StringBuffer buff = new StringBuffer();
		// Expects at least the two framing characters; the last one holds rot + 32, so rotChar and
		// getRot must stay inverses.
		int rot = getRot(word.charAt(word.length() - 1));
		int length = word.length();

		// Skip the leading filler and the trailing rotation character
		for (int i=0; i<length; i++) {
			if (i == 0 || i == (length - 1)) continue;
			buff.append(undoChar(word.charAt(i), rot));
		}

		return unscramble(buff.toString());
	}

	private char doChar(char c, int rot) {

		char out = c;
		int num = (int)c;

		// from ASCII 32-126
		if (num < 32 || num > 126)
			return c;

		// Shifts within the 95 codes 32..126, wrapping around: 'a' (97) with rot 20 gives
		// 65+20=85, then 117 'u'; '~' (126) gives 94+20=114, 114 % 95 = 19, then 51 '3'.
		num -= OFFSET;
		num += rot;
		num %= ROT_RANGE;
		num += OFFSET;

		out = (char)num;

		return out;
	}

	private char undoChar(char c, int rot) {

		char out = c;
		int num = (int)c;

		// from ASCII 32-126
		if (num < 32 || num > 126)
			return c;

		num -= OFFSET;
		num -= rot;

		// Adding 95 once is enough because num is at least -94; '3' with rot 20 gives 19-20=-1,
		// then 94, back to '~'.
		if (num < 0)
			num += ROT_RANGE;

		num %= ROT_RANGE;
		num += OFFSET;

		out = (char)num;

		return out;
	}

	private int makeRot() {
		// Gives a rotation of 20..94, so rotChar yields 52..126 and stays printable.
		return rand.nextInt(75) + 20;
	}

	private char rotChar(int rot) {
		return (char)(rot + OFFSET);
	}

	private int getRot(char c) {
		return c - OFFSET;
	}

	private char fillChar() {

		return (char)(rand.nextInt(ROT_RANGE) + OFFSET);
	}

	private String scramble(String orig) {
		if (orig.length() <= 1)
			return orig;

		StringBuffer buff = new StringBuffer();
		int length = orig.length();

		// Odd indices come first, then even ones: "abcde" becomes "bdace".
		for (int i=1; i<length; i=i+2) {
			buff.append(orig.charAt(i));
		}

		for (int i=0; i<length; i=i+2) {
			buff.append(orig.charAt(i));
		}

		return buff.toString();
	}

	private String unscramble(String orig) {
		if (orig.length() <= 1)
			return orig;

		StringBuffer buff = new StringBuffer();
		int length = orig.length();
		// The first length/2 characters are the former odd positions; for "bdace", left is 2 and
		// the loop rebuilds a, b, c, d, e.
		int left = length / 2;

		for (int i=left; i<length; i++) {
			buff.append(orig.charAt(i));
			if ((i-left) < left)
				buff.append(orig.charAt(i-left));
		}

		return buff.toString();
	}

	private void showHexString(String str) {
		System.out.println(str);
		for (int i=0; i<str.length(); i++) {
			System.out.print((int)str.charAt(i));
			System.out.print(" ");
		}
		System.out.println();

		return;
	}
}
