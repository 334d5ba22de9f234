/*
 * Holds spreadsheet colors in insertion order and looks one up by its id or by exact red, green
 * and blue values, returning the first match or null.
 */
package com.zalsafen.spreadsheet;

import java.util.ArrayList;
import java.util.List;

public class SpreadsheetColorList {
	List<SpreadsheetColor> colors = null;
	
	public void add(SpreadsheetColor color) {
		if (colors == null)
			colors = new ArrayList<SpreadsheetColor>();
		colors.add(color);
	}
	
	public SpreadsheetColor findColor(int colorId) {
		if (colors == null) return null;
		for (SpreadsheetColor color : colors) {
			if (color.getColorId() == colorId)
				return color;
		}
		return null;
	}
	
	public SpreadsheetColor findColor(int r, int g, int b) {
		if (colors == null) return null;
		for (SpreadsheetColor color : colors) {
			if (color.getRed() == r && color.getGreen() == g && color.getBlue() == b)
				return color;
		}
		return null;
	}

	/**
	 * Returns null until add is first called.
	 */
	public List<SpreadsheetColor> getColors() { return this.colors; }
}
