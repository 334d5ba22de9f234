/*
 * Stand-in for the spreadsheet program's automation bridge: the working storage that
 * PoiSpreadsheetFunctions.makeDataObject() gives each access object (the port's sheet data).
 */
package com.zalsafen.spreadsheet.poi;

import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.Font;
import org.apache.poi.ss.usermodel.Workbook;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * The workbook a port has open, the file it belongs to, and the cell styles and fonts made for it, so
 * that coloring many cells the same way shares one style.
 */
public class PoiWorkbookData {
	Workbook workbook = null;
	File file = null;
	/**
	 * True once the workbook exists as a file: opened from one, or saved.
	 */
	boolean onDisk = false;
	final Map<String, CellStyle> styles = new HashMap<String, CellStyle>();
	final Map<String, Font> fonts = new HashMap<String, Font>();

	void clear() {
		workbook = null;
		file = null;
		onDisk = false;
		styles.clear();
		fonts.clear();
	}
}
