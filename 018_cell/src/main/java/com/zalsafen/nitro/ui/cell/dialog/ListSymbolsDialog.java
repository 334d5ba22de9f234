/*
 * Turns each text symbol into a row of symbol and description and shows the rows in
 * ListFunctionsDialog's table, under its own title and two headers.
 */
package com.zalsafen.nitro.ui.cell.dialog;

import com.zalsafen.nitro.common.NitroSymbolInfo;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.graphics.Rectangle;

/**
 * Lists the CAD system's text symbols in a table, shown by ListFunctionsDialog.
 */
public class ListSymbolsDialog {

	/**
	 * Shows the text symbols
	 * @param callerBounds The bounds of the caller, used to position this window near the caller
	 * @param symbols the symbols
	 */
	public static void run(Rectangle callerBounds, List<NitroSymbolInfo> symbols) {
		List<String[]> rows = new ArrayList<String[]>();
		// Two strings per row, matching the two headers.
		for (NitroSymbolInfo s : symbols)
			rows.add(new String[] { s.getSymbol(), s.getDescription() });
		ListFunctionsDialog.run(callerBounds, "ProE/Creo Text Symbols", new String[] { "Symbol", "Description" }, rows);
	}
}
