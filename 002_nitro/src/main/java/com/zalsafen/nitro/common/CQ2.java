/*
 * Decodes strings in the layout CQ3.doString produces: Base64 text whose decoded form alternates
 * filler and data characters and ends in one rotation character. undoString strips the rotation
 * and the fillers, then undoes the shift with a rotation that advances after each character, and
 * finally restores the original order.
 */
package com.zalsafen.nitro.common;

import org.apache.commons.codec.binary.Base64;

// ----------------------------------------------------------------------------

/**
 * Quick-n-dirty reversible string obscuring.
 * 
 * Undo-only 2nd version
 */
public class CQ2 {

	private static final boolean debug = false;
	private static final int ROT_RANGE = 95;
	private static final int OFFSET = 32;

	public String undoString(String word) {

		word = new String(Base64.decodeBase64(word));
		StringBuffer buff = new StringBuffer();
		buff.append(word);

		// The rotation must be read first: it sits at an even index after the last data character,
		// so removeFiller would otherwise delete it.
		int rot = removeRot(buff);
		removeFiller(buff);
		int length = buff.length();

		for (int i=0; i<length; i++) {
			buff.setCharAt(i, undoChar(buff.charAt(i), rot));
			rot = incRot(rot);
		}

		return unscramble(buff.toString());
	}

	private int removeRot(StringBuffer buff) {
		int rot = getRot(buff.charAt(buff.length() - 1));
		buff.deleteCharAt(buff.length() - 1);
		return rot;
	}

	/**
	 * Each delete shifts later characters left, so advancing i by one removes every second
	 * original character: "xAyB" becomes "AB".
	 */
	private void removeFiller(StringBuffer buff) {
		// Drop the filler character that precedes each real character
		for (int i=0; i<buff.length(); i++)
			buff.deleteCharAt(i);
	}

	private char undoChar(char c, int rot) {

		char out = c;
		int num = (int)c;

		// from ASCII 32-126
		if (num < 32 || num > 126)
			return c;

		num -= OFFSET;
		num -= rot;

		if (num < 0)
			num += ROT_RANGE;

		num %= ROT_RANGE;
		num += OFFSET;

		out = (char)num;

		return out;
	}

	private int incRot(int rot) {
		// Make the algo more complicated by making the rotation change after each letter
		rot += 6;
		// The rotation steps by 6 and restarts at 20 once it would reach 95: 92 becomes 20 rather
		// than 98.
		if (rot >= 95) rot = 20;
		return rot;
	}

	private int getRot(char c) {
		return c - OFFSET;
	}

	private String unscramble(String orig) {
		if (orig.length() <= 1)
			return orig;

		StringBuffer buff = new StringBuffer();
		int length = orig.length();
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
