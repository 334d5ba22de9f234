package com.zalsafen.spreadsheet.data;

/**
 * Contains data used to fill cells and cell ranges.
 *
 */
public class SpreadsheetFill {
	/**
	 * These are the values for patternStyle. It defaults to 0, which is PATTERN_NONE. Nothing here
	 * checks that a set value is one of them.
	 */
	public static final int PATTERN_NONE = 0;
	public static final int PATTERN_AUTOMATIC = 1;
	public static final int PATTERN_CHECKER = 2;
	public static final int PATTERN_CRISS_CROSS = 3;
	public static final int PATTERN_DOWN = 4;
	public static final int PATTERN_GRID = 5;
	public static final int PATTERN_HORIZONTAL = 6;
	public static final int PATTERN_LIGHT_DOWN = 7;
	public static final int PATTERN_LIGHT_HORIZONTAL = 8;
	public static final int PATTERN_LIGHT_UP = 9;
	public static final int PATTERN_LIGHT_VERTICAL = 10;
	public static final int PATTERN_SOLID = 11;
	public static final int PATTERN_UP = 12;
	public static final int PATTERN_VERTICAL = 13;
	
	private int patternStyle;
	/**
	 * color and patternColor start at -1, and the two index fields start at 0. Nothing here links
	 * a color to its index, so both fields can hold values at once, and each must be read
	 * separately.
	 */
	private int color = -1;
	private int colorIndex = 0;
	private int patternColor = -1;
	private int patternColorIndex = 0;
	
	/**
	 * @return the patternStyle
	 */
	public int getPatternStyle() {
		return patternStyle;
	}
	/**
	 * @param patternStyle the patternStyle to set
	 */
	public void setPatternStyle(int patternStyle) {
		this.patternStyle = patternStyle;
	}
	/**
	 * @return the color
	 */
	public int getColor() {
		return color;
	}
	/**
	 * @param color the color to set
	 */
	public void setColor(int color) {
		this.color = color;
	}
	/**
	 * @return the colorIndex
	 */
	public int getColorIndex() {
		return colorIndex;
	}
	/**
	 * @param colorIndex the colorIndex to set
	 */
	public void setColorIndex(int colorIndex) {
		this.colorIndex = colorIndex;
	}
	/**
	 * @return the patternColor
	 */
	public int getPatternColor() {
		return patternColor;
	}
	/**
	 * @param patternColor the patternColor to set
	 */
	public void setPatternColor(int patternColor) {
		this.patternColor = patternColor;
	}
	/**
	 * @return the patternColorIndex
	 */
	public int getPatternColorIndex() {
		return patternColorIndex;
	}
	/**
	 * @param patternColorIndex the patternColorIndex to set
	 */
	public void setPatternColorIndex(int patternColorIndex) {
		this.patternColorIndex = patternColorIndex;
	}
}
