/*
 * Implements that service by delegating to a function provider supplied through setFuncProvider;
 * each new access object gets the provider's function object as its handler, and color queries go
 * straight to the provider.
 */
package com.zalsafen.spreadsheet.internal;

import com.zalsafen.spreadsheet.ISpreadsheetAccess;
import com.zalsafen.spreadsheet.ISpreadsheetFunctionProvider;
import com.zalsafen.spreadsheet.ISpreadsheetService;
import com.zalsafen.spreadsheet.SpreadsheetAccessObject;
import com.zalsafen.spreadsheet.SpreadsheetColorList;

public class SpreadsheetService implements ISpreadsheetService
{
	/**
	 * Both service methods read this field, so it must be set before either is called.
	 */
	private ISpreadsheetFunctionProvider funcProvider;
	
	public SpreadsheetService()
	{
		super();
	}
	
	@Override
	public ISpreadsheetAccess newAccessObject()
	{
		SpreadsheetAccessObject accObj = new SpreadsheetAccessObject();
		accObj.setFuncHandler(funcProvider.getFunctionObject());
		return accObj;
	}
	
	@Override
	public SpreadsheetColorList getAllowedColors()
	{
		return funcProvider.getAllowedColors();
	}

	public void setFuncProvider(ISpreadsheetFunctionProvider funcProvider)
	{
		this.funcProvider = funcProvider;
	}


}
