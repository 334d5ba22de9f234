package com.zalsafen.spreadsheet;

/**
 * The service that a spreadsheet program bridge registers. SpreadsheetService asks it for a function
 * handler for each new access object, and for the colors spreadsheets may use.
 */
public interface ISpreadsheetFunctionProvider {
	/**
	 * @return the handler that carries out the spreadsheet operations of an access object
	 */
	public ISpreadsheetFunctions getFunctionObject();

	/**
	 * @return the colors the spreadsheet program offers, each with its color id
	 */
	public SpreadsheetColorList getAllowedColors();
}
