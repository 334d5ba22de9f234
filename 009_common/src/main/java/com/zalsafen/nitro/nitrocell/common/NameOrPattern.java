package com.zalsafen.nitro.nitrocell.common;

import java.util.regex.Pattern;

/**
 * This class manages the targets and filters that may use the wildcard
 * characters "*" and "?".
 */
public class NameOrPattern {

	private String name;
	private Pattern pattern;
	
	// case sensitive matching
	private boolean caseSensitive;
	
	/**
	 * Defaults to case-insensitive matching.
	 */
	public NameOrPattern(String value) {
		this(value, false);
	}
	public NameOrPattern(String value, boolean caseSensitive) {
		this.name = value;
		this.caseSensitive = caseSensitive;
		
		// Only strings containing '*', '?', '|' or '[' get a compiled pattern; any other string is
		// compared as a literal name, so isPattern is false for it.
		if (NitroCellUtilities.isPattern(value)) {
			
			if (caseSensitive == false) {
				// The pattern text is lowercased here and matches lowercases each candidate, so
				// "Data*.XLS" becomes "data.*\x2exls" and matches "DATA1.xls".
				value = value.toLowerCase();
			}
			this.pattern = Pattern.compile(NitroCellUtilities.transformPattern(value));
		}
	}

	@Override
	public String toString() {
		if (this.pattern != null) {
			return this.name + " (pattern)";
		}
		else {
			return this.name;
		}
	}
	
	public boolean matches(String filename) {
		
		// Null, empty and "*" names match anything at once, before the pattern or case flag are
		// consulted.
		if (this.name == null || this.name.length() == 0 || this.name.equals("*")) {
			return true;
		}
		
		if (this.pattern != null) {
			if (this.caseSensitive) {
				return this.pattern.matcher(filename).matches();
			}
			else {
				return this.pattern.matcher(filename.toLowerCase()).matches();
			}
		}
		else {
			if (this.caseSensitive) {
				return this.name.equals(filename);
			}
			else {
				return this.name.equalsIgnoreCase(filename);
			}
		}
	}
	
	public boolean isPattern()
	{
		if (this.pattern != null) {
			return true;
		}
		else {
			return false;
		}
	}
	
	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public Pattern getPattern()
	{
		return pattern;
	}

	public void setPattern(Pattern pattern)
	{
		this.pattern = pattern;
	}
	
}
