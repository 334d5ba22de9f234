/*
 * Plain mutable holder for a font change, filled through setters and read through getters that
 * store and return values exactly as given; a new instance has every field at its leave-unchanged
 * value, so only the parts a caller sets have any effect.
 */
package com.zalsafen.spreadsheet.data;

/**
 * Contains data used to set the font of cells and cell ranges. A null name or Boolean, a size
 * of 0 or less, a color of -1 and a colorIndex of 0 leave that part of the font unchanged.
 */
public class SpreadsheetFont {
	private String name;
	/**
	 * A double so fractional sizes such as 10.5 points are kept; the default 0.0 counts as unset.
	 */
	private double size;
	/**
	 * The four style flags are boxed Booleans so each has three states: TRUE and FALSE carry the
	 * wanted state, and the default null leaves it alone.
	 */
	private Boolean bold;
	private Boolean italic;
	private Boolean underline;
	private Boolean strikethrough;
	/**
	 * color (packed as by RGB) starts at -1 and colorIndex at 0, as in SpreadsheetFill.
	 */
	private int color = -1;
	/**
	 * Kept apart from color, each with its own unchanged default, so setting one leaves the other
	 * at its default.
	 */
	private int colorIndex = 0;

	/**
	 * @return the name
	 */
	public String getName() {
		return name;
	}
	/**
	 * @param name the name to set
	 */
	public void setName(String name) {
		this.name = name;
	}
	/**
	 * @return the size in points
	 */
	public double getSize() {
		return size;
	}
	/**
	 * @param size the size in points to set
	 */
	public void setSize(double size) {
		this.size = size;
	}
	/**
	 * @return the bold flag
	 */
	public Boolean getBold() {
		return bold;
	}
	/**
	 * @param bold the bold flag to set
	 */
	public void setBold(Boolean bold) {
		this.bold = bold;
	}
	/**
	 * @return the italic flag
	 */
	public Boolean getItalic() {
		return italic;
	}
	/**
	 * @param italic the italic flag to set
	 */
	public void setItalic(Boolean italic) {
		this.italic = italic;
	}
	/**
	 * @return the underline flag
	 */
	public Boolean getUnderline() {
		return underline;
	}
	/**
	 * @param underline the underline flag to set
	 */
	public void setUnderline(Boolean underline) {
		this.underline = underline;
	}
	/**
	 * @return the strikethrough flag
	 */
	public Boolean getStrikethrough() {
		return strikethrough;
	}
	/**
	 * @param strikethrough the strikethrough flag to set
	 */
	public void setStrikethrough(Boolean strikethrough) {
		this.strikethrough = strikethrough;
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
