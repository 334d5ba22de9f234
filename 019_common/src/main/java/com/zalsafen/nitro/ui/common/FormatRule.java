/*
 * Pairs a tag string with a FormatStyle and two flags, toEndOfLine and mustBeFirst; the shorter
 * constructors set the missing flags to false. The class only stores and exposes these values, so
 * how a tag is matched and how the flags take effect is up to the code that reads them.
 */
package com.zalsafen.nitro.ui.common;

public class FormatRule {
	private String tag;
	private FormatStyle style;
	private boolean toEndOfLine = false;
	private boolean mustBeFirst = false;
	
	public FormatRule(String tag, FormatStyle style) {
		this(tag, style, false, false);
	}
	
	public FormatRule(String tag, FormatStyle style, boolean toEndOfLine) {
		this(tag, style, toEndOfLine, false);
	}
	
	public FormatRule(String tag, FormatStyle style, boolean toEndOfLine, boolean mustBeFirst) {
		this.tag = tag;
		this.style = style;
		this.toEndOfLine = toEndOfLine;
		this.mustBeFirst = mustBeFirst;
	}

	public String getTag() {
		return tag;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}

	public FormatStyle getStyle() {
		return style;
	}

	public void setStyle(FormatStyle style) {
		this.style = style;
	}

	public boolean isToEndOfLine() {
		return toEndOfLine;
	}

	public void setToEndOfLine(boolean toEndOfLine) {
		this.toEndOfLine = toEndOfLine;
	}

	public boolean isMustBeFirst() {
		return mustBeFirst;
	}

	public void setMustBeFirst(boolean mustBeFirst) {
		this.mustBeFirst = mustBeFirst;
	}
}
