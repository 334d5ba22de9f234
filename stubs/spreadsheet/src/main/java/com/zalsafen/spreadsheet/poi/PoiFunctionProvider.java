/*
 * Stand-in for the spreadsheet program's automation bridge: registered (OSGI-INF/functionProvider.xml) as
 * the ISpreadsheetFunctionProvider service, it hands out the Apache POI based PoiSpreadsheetFunctions.
 */
package com.zalsafen.spreadsheet.poi;

import com.zalsafen.spreadsheet.ISpreadsheetFunctionProvider;
import com.zalsafen.spreadsheet.ISpreadsheetFunctions;
import com.zalsafen.spreadsheet.SpreadsheetColor;
import com.zalsafen.spreadsheet.SpreadsheetColorList;

/**
 * One handler serves every access object: each port keeps its own workbook in its sheet data.
 */
public class PoiFunctionProvider implements ISpreadsheetFunctionProvider {
	private final PoiSpreadsheetFunctions functions = new PoiSpreadsheetFunctions();

	@Override
	public ISpreadsheetFunctions getFunctionObject() {
		return functions;
	}

	/**
	 * The spreadsheet program's 56 palette colors, with color ids 1 to 56.
	 */
	@Override
	public SpreadsheetColorList getAllowedColors() {
		SpreadsheetColorList list = new SpreadsheetColorList();
		for (int id = 1; id <= PoiSpreadsheetFunctions.PALETTE.length - 1; id++) {
			int[] rgb = PoiSpreadsheetFunctions.PALETTE[id];
			list.add(new SpreadsheetColor(id, rgb[0], rgb[1], rgb[2]));
		}
		return list;
	}
}
