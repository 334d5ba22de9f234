/*
 * Holds one color entry: the program's color id plus its red, green and blue components. The
 * constructor sets all four fields, and the class has only getters, so an entry never changes
 * after it is built.
 */
package com.zalsafen.spreadsheet;

/**
 * One entry of a SpreadsheetColorList: the spreadsheet program's color id and its red, green and
 * blue components (0-255).
 */
public class SpreadsheetColor {
	private int colorId;
	private int red;
	private int green;
	private int blue;

	public SpreadsheetColor(int colorId, int red, int green, int blue) {
		this.colorId = colorId;
		this.red = red;
		this.green = green;
		this.blue = blue;
	}

	/**
	 * @return the colorId
	 */
	public int getColorId() {
		return colorId;
	}
	/**
	 * @return the red component
	 */
	public int getRed() {
		return red;
	}
	/**
	 * @return the green component
	 */
	public int getGreen() {
		return green;
	}
	/**
	 * @return the blue component
	 */
	public int getBlue() {
		return blue;
	}
}
