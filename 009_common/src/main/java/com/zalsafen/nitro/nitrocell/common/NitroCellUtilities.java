package com.zalsafen.nitro.nitrocell.common;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class NitroCellUtilities
{
	public static final String MSG_STOP_AUTOMATION = "STOPPING AUTOMATION";
	public static final String MSG_SKIP_BATCH = "SKIPPING BATCH";

	/**
	 * These are the values stored in JobData stop status; the default of 0 means STOP_NONE.
	 */
	public static final int STOP_NONE = 0;
	public static final int STOP_STOP = 1;
	public static final int STOP_ERROR = 2;
	public static final int STOP_SKIP = 3;
	
	// debug keys
	public static final String DEBUG_FUNCTION_KEY = "cellfuncs";
	public static final String DEBUG_SHEET_KEY = "cellsheets";
	
	private final static Pattern badNamePattern = Pattern.compile("^[CDGP][0-9]+$");  // regex for "D1", "P2", etc
	
	/**
	 * Besides the wildcards * and ?, the regex characters | and [ also mark a name as a pattern.
	 */
	public static boolean isPattern(String filename) {
		
		if (filename == null || filename.length() == 0) {
			return false;
		}
		
		if (filename.indexOf('*') >= 0) {
			return true;
		}
		if (filename.indexOf('?') >= 0) {
			return true;
		}
		if (filename.indexOf('|') >= 0) {
			return true;
		}
		if (filename.indexOf('[') >= 0) {
			return true;
		}
		
		return false;
	}
	
	/**
	 * Converts an asterisk and question mark patterns to Java regular expression property/values.
	 * @param pattern
	 * @return
	 */
	public static String transformPattern(String pattern) {
		
		if (pattern == null || pattern.length() == 0) {
			return pattern;
		}
		
		int len = pattern.length();
		StringBuffer buf = new StringBuffer(len);
		for (int i=0; i<len; i++) {
			switch (pattern.charAt(i)) {
			case '*':
				buf.append(".*");
				break;
			case '.':
				buf.append("\\x2e");
				break;
			case '?':
				buf.append(".");
				break;
			default:
				buf.append(pattern.charAt(i));
			}
		}
		return buf.toString();
	}
	
	/**
	 * Performs three basic checks on the model names used in function names and arguments.
	 * @param name
	 * @return
	 */
	public static boolean validateName(String name) {
		
		if (name == null) {
			return false;
		}
		
		// "G" by itself
		if (name.equalsIgnoreCase("G")) {
			return false;
		}
		
		// "(C|D|G|P)<num>", case-insensitive
		Matcher m1 = badNamePattern.matcher(name.toUpperCase());
		if (m1.matches()) {
			return false;
		}
		
		return true;
	}

}
