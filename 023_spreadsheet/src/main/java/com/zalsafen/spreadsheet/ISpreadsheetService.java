/*
 * Declares a service that creates spreadsheet access objects and reports the colors it allows.
 */
package com.zalsafen.spreadsheet;

public interface ISpreadsheetService
{
	public ISpreadsheetAccess newAccessObject();
	
	public SpreadsheetColorList getAllowedColors();
}
