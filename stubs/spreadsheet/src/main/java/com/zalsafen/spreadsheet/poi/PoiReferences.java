/*
 * Stand-in for the spreadsheet program's automation bridge: the cell and range reference helpers of
 * PoiSpreadsheetFunctions, worked out on the reference text alone (no workbook is needed).
 */
package com.zalsafen.spreadsheet.poi;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reference helpers. Columns and rows are one-based; every int[] range runs start column, start row,
 * end column, end row. Whole-column and whole-row references take the limits of an .xlsx worksheet.
 */
final class PoiReferences {
	/**
	 * Both limits stay at the .xlsx sizes even for an .xls workbook, whose worksheets in the
	 * spreadsheet program end at 65536 rows and 256 columns; so "A:A" gives {1, 1, 1, 1048576}
	 * here whatever the format, and area() in PoiSpreadsheetFunctions maps such whole rows and
	 * columns onto the open workbook's own limits.
	 */
	static final int MAX_ROWS = 1048576;
	static final int MAX_COLS = 16384;

	private static final Pattern CELL = Pattern.compile("\\$?([A-Za-z]{1,3})\\$?([0-9]{1,7})");
	private static final Pattern COLS = Pattern.compile("\\$?([A-Za-z]{1,3}):\\$?([A-Za-z]{1,3})");
	private static final Pattern ROWS = Pattern.compile("\\$?([0-9]{1,7}):\\$?([0-9]{1,7})");

	private PoiReferences() {
	}

	/**
	 * @return the unquoted worksheet part of "Sheet!A1:B2", or null when there is none
	 */
	static String sheetPart(String ref) {
		int bang = ref == null ? -1 : ref.lastIndexOf('!');
		if (bang < 0)
			return null;
		String sheet = ref.substring(0, bang).trim();
		if (sheet.length() > 1 && sheet.startsWith("'") && sheet.endsWith("'"))
			sheet = sheet.substring(1, sheet.length() - 1).replace("''", "'");
		return sheet;
	}

	/**
	 * @return the part after the worksheet name, or the whole reference when it has no worksheet part
	 */
	static String rangePart(String ref) {
		if (ref == null)
			return null;
		return ref.substring(ref.lastIndexOf('!') + 1).trim();
	}

	/**
	 * Quotes a worksheet name for a reference when it holds anything but letters, digits and underscores.
	 */
	static String quoteSheet(String name) {
		if (name.matches("[A-Za-z_][A-Za-z0-9_.]*") && !CELL.matcher(name).matches())
			return name;
		return "'" + name.replace("'", "''") + "'";
	}

	static int letterToColNum(String letter) {
		if (letter == null || !letter.trim().matches("\\$?[A-Za-z]{1,3}"))
			return -1;
		int col = 0;
		for (char c : letter.trim().replace("$", "").toUpperCase().toCharArray())
			col = col * 26 + (c - 'A' + 1);
		return col <= MAX_COLS ? col : -1;
	}

	static String colNumToLetter(int col) {
		if (col < 1 || col > MAX_COLS)
			return null;
		StringBuilder sb = new StringBuilder();
		while (col > 0) {
			int rem = (col - 1) % 26;
			sb.insert(0, (char) ('A' + rem));
			col = (col - 1) / 26;
		}
		return sb.toString();
	}

	/**
	 * @return {column, row} of a cell reference (a worksheet part is allowed), or null when it is not one
	 */
	static int[] cell(String ref) {
		if (ref == null)
			return null;
		Matcher m = CELL.matcher(rangePart(ref));
		if (!m.matches())
			return null;
		int col = letterToColNum(m.group(1));
		int row = Integer.parseInt(m.group(2));
		if (col < 1 || row < 1 || row > MAX_ROWS)
			return null;
		return new int[] { col, row };
	}

	/**
	 * @return {startCol, startRow, endCol, endRow} of a cell, area, whole-column or whole-row reference,
	 * ordered so that start is top left, or null when the text is not a reference
	 */
	static int[] range(String ref) {
		if (ref == null)
			return null;
		String part = rangePart(ref);
		Matcher m;
		int[] r;
		if ((m = COLS.matcher(part)).matches()) {
			r = new int[] { letterToColNum(m.group(1)), 1, letterToColNum(m.group(2)), MAX_ROWS };
			if (r[0] < 1 || r[2] < 1)
				return null;
		}
		else if ((m = ROWS.matcher(part)).matches()) {
			r = new int[] { 1, Integer.parseInt(m.group(1)), MAX_COLS, Integer.parseInt(m.group(2)) };
			if (r[1] < 1 || r[3] < 1 || r[1] > MAX_ROWS || r[3] > MAX_ROWS)
				return null;
		}
		else {
			int colon = part.indexOf(':');
			int[] a = cell(colon < 0 ? part : part.substring(0, colon));
			int[] b = colon < 0 ? a : cell(part.substring(colon + 1));
			if (a == null || b == null)
				return null;
			r = new int[] { a[0], a[1], b[0], b[1] };
		}
		return new int[] { Math.min(r[0], r[2]), Math.min(r[1], r[3]), Math.max(r[0], r[2]), Math.max(r[1], r[3]) };
	}

	static boolean isColRange(String ref) {
		return ref != null && COLS.matcher(rangePart(ref)).matches() && range(ref) != null;
	}

	static boolean isRowRange(String ref) {
		return ref != null && ROWS.matcher(rangePart(ref)).matches() && range(ref) != null;
	}

	/**
	 * @return "A1" for (1, 1), with "$" before the parts asked to be absolute, or null outside the worksheet
	 */
	static String cellref(int col, int row, boolean absRow, boolean absCol) {
		String letter = colNumToLetter(col);
		if (letter == null || row < 1 || row > MAX_ROWS)
			return null;
		return (absCol ? "$" : "") + letter + (absRow ? "$" : "") + row;
	}

	/**
	 * @return "A1:B2", "A:B" or "1:2" for the four limits, whichever they describe
	 */
	static String rangeref(int[] r) {
		if (r[1] == 1 && r[3] == MAX_ROWS)
			return colNumToLetter(r[0]) + ":" + colNumToLetter(r[2]);
		if (r[0] == 1 && r[2] == MAX_COLS)
			return r[1] + ":" + r[3];
		return cellref(r[0], r[1], false, false) + ":" + cellref(r[2], r[3], false, false);
	}
}
