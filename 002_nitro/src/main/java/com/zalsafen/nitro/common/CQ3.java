/*
 * Encodes and decodes strings in a layout that also varies the shift per character. doString
 * reorders the characters, shifts each printable ASCII one by a rotation that grows by 6 after
 * each character, puts a filler before every data character, appends the starting rotation and
 * Base64-encodes the text; undoString runs the same steps backwards. Both random draws come from a
 * SecureRandom seeded with a fixed string's bytes in the static initializer. main runs round trips
 * on a few inputs, including a tab and both ends of the printable range, and discards the results.
 */
package com.zalsafen.nitro.common;

import java.security.SecureRandom;
import java.util.Random;

import org.apache.commons.codec.binary.Base64;

// ----------------------------------------------------------------------------

/**
 * Quick-n-dirty reversible string obscuring.
 */
public class CQ3 {

	private static final boolean debug = false;
	private static final int ROT_RANGE = 95;
	private static final int OFFSET = 32;

	private static final Random rand = new Random(System.currentTimeMillis());
	private static SecureRandom srand = null;

	static {
		final String seed = "9a8yudf9pawagwug90";
		
		byte[] bytes = seed.getBytes();
		srand = new SecureRandom(bytes);
	}

	public static void main(String args[]) {

		CQ3 cq = new CQ3();

		cq.undoString(cq.doString("a"));
		cq.undoString(cq.doString("aaaaaa"));
		cq.undoString(cq.doString(" ~"));
		cq.undoString(cq.doString("apple"));
		cq.undoString(cq.doString("has\ttab"));
		cq.undoString(cq.doString("odd"));
		cq.undoString(cq.doString("even"));

		return;
	}

	public String doString(String word) {

		word = scramble(word);
		StringBuffer buff = new StringBuffer();
		int rot = makeRot();
		// The starting rotation is kept apart because rot advances in the loop and undoString must
		// replay the sequence from its first value. For example, "ab" scrambles to "ba"; with rot
		// 20 'b' becomes 'v', then with rot 26 'a' becomes '{'.
		int initialRot = rot;
		int length = word.length();

		for (int i=0; i<length; i++) {
			buff.append(doChar(word.charAt(i), rot));
			rot = incRot(rot);
		}
		// Fillers go in before the rotation character is appended, so the decoded text reads
		// filler, data, filler, data, then rotation; "v{" with rotation 20 becomes filler, v,
		// filler, {, '4'.
		insertFiller(buff);
		insertRot(buff, initialRot);

		return Base64.encodeBase64String(buff.toString().getBytes());
	}

	public String undoString(String word) {

		word = new String(Base64.decodeBase64(word));
		StringBuffer buff = new StringBuffer();
		buff.append(word);

		int rot = removeRot(buff);
		removeFiller(buff);
		int length = buff.length();

		for (int i=0; i<length; i++) {
			buff.setCharAt(i, undoChar(buff.charAt(i), rot));
			rot = incRot(rot);
		}

		return unscramble(buff.toString());
	}

	private void insertRot(StringBuffer buff, int rot) {
		buff.append(rotChar(rot));		
	}

	private int removeRot(StringBuffer buff) {
		int rot = getRot(buff.charAt(buff.length() - 1));
		buff.deleteCharAt(buff.length() - 1);
		return rot;
	}

	/**
	 * Inserting at i and then stepping by 2 skips the character just moved right, so "v{" grows to
	 * four characters with fillers at 0 and 2.
	 */
	private void insertFiller(StringBuffer buff) {
		// Insert a random filler character before each character
		for (int i=0; i<buff.length(); i=i+2)
			buff.insert(i, fillChar());
	}

	private void removeFiller(StringBuffer buff) {
		// Drop the filler character that precedes each real character
		for (int i=0; i<buff.length(); i++)
			buff.deleteCharAt(i);
	}

	private char doChar(char c, int rot) {

		char out = c;
		int num = (int)c;

		// from ASCII 32-126
		if (num < 32 || num > 126)
			return c;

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

		if (num < 0)
			num += ROT_RANGE;

		num %= ROT_RANGE;
		num += OFFSET;

		out = (char)num;

		return out;
	}

	private int makeRot() {
		// Gives 20..35, so the rotation character falls in 52..67 and is printable.
		return (srand.nextInt(16) % 75) + 20;
	}

	private int incRot(int rot) {
		// Make the algo more complicated by making the rotation change after each letter
		rot += 6;
		if (rot >= 95) rot = 20;
		return rot;
	}

	private char rotChar(int rot) {
		return (char)(rot + OFFSET);
	}

	private int getRot(char c) {
		return c - OFFSET;
	}

	private char fillChar() {

		// Gives codes 32..47; removeFiller drops fillers without reading them, so their values
		// never affect decoding.
		return (char)((srand.nextInt(16) % ROT_RANGE) + OFFSET);
	}

	private String scramble(String orig) {
		if (orig.length() <= 1)
			return orig;

		StringBuffer buff = new StringBuffer();
		int length = orig.length();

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
