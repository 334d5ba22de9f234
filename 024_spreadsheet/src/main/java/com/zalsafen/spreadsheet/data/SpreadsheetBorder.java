/*
 * Plain mutable holder for one border: each property is read and written only through its getter
 * and setter, which store what they are given with no checks or conversions.
 */
package com.zalsafen.spreadsheet.data;

/**
 * Contains data used to draw one border of cells and cell ranges, in the terms of
 * rangeBorder: the side, the line style and the weight.
 */
public class SpreadsheetBorder {
	/**
	 * Stays null until setSide is called; no side is assumed by default.
	 */
	private String side;
	/**
	 * lineStyle and weight keep the int default 0 until set, so a border built without them
	 * carries 0 for both.
	 */
	private int lineStyle;
	private int weight;
	/**
	 * color starts at -1 and colorIndex at 0, as in SpreadsheetFill.
	 */
	private int color = -1;
	private int colorIndex = 0;

	/**
	 * @return the side
	 */
	public String getSide() {
		return side;
	}
	/**
	 * @param side the side to set
	 */
	public void setSide(String side) {
		this.side = side;
	}
	/**
	 * @return the lineStyle
	 */
	public int getLineStyle() {
		return lineStyle;
	}
	/**
	 * @param lineStyle the lineStyle to set
	 */
	public void setLineStyle(int lineStyle) {
		this.lineStyle = lineStyle;
	}
	/**
	 * @return the weight
	 */
	public int getWeight() {
		return weight;
	}
	/**
	 * @param weight the weight to set
	 */
	public void setWeight(int weight) {
		this.weight = weight;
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
}
