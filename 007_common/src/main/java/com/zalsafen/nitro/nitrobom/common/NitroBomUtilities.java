package com.zalsafen.nitro.nitrobom.common;

public class NitroBomUtilities {
	/**
	 * Check if a string is a pattern (*, ?, | or [), or just a string
	 * @param s the string
	 * @return true if a pattern, false if not
	 */
	public static boolean isPattern(String s) {
		// Null or empty input is never a pattern. A comma alone does not count, even though
		// transformPattern turns commas into alternatives.
		if (s == null || s.length() == 0) {
			return false; 
		} else if (s.indexOf('*') >= 0) {
			return true;
		} else if (s.indexOf('?') >= 0) {
			return true;
		} else if (s.indexOf('|') >= 0) {
			return true;
		} else if (s.indexOf('[') >= 0) {
			return true;
		}
		return false;
	}
	
	/**
	 * Transform a pattern with 'wildcards' having an asterisk and question mark to a regular expression pattern;
	 * commas become alternatives
	 * @param s the pattern
	 * @return the regular expression pattern
	 */
	public static String transformPattern(String s) {
		// Null and empty input are returned unchanged.
		if (s == null || s.length() == 0) {
			return s;
		}
		int size = s.length();
		StringBuffer sb = new StringBuffer(size);
		
		for (int i=0; i<size; i++) {
			switch (s.charAt(i)) {
			case '.':
				// A literal dot is written as \x2e so it matches only a dot, not any character.
				// For example, "a*.prt" becomes "a.*\x2eprt".
				sb.append("\\x2e");
				break;
			case '*':
				sb.append(".*");
				break;
			case '?':
				sb.append('.');
				break;
			case ',':
				sb.append("|");
				break;
			// Other characters, including | and [, pass through unchanged and keep their regular
			// expression meaning.
			default:
				sb.append(s.charAt(i));
			}
		}
		
		return sb.toString();
	}
}
