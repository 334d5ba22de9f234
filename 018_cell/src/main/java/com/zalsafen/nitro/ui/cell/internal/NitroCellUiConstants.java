/*
 * Integer codes for worksheet types, compared by value in MainWindow's add-sheet flow and its
 * dialogs, plus fixed names for the batch, main and matrix sheets.
 */
package com.zalsafen.nitro.ui.cell.internal;

public class NitroCellUiConstants {
	public static final int SHEET_MAIN = 0;
	public static final int SHEET_DATA = 1;
	public static final int SHEET_EXECUTE = 2;
	public static final int SHEET_BATCH = 3;
	public static final int SHEET_MATRIX = 4;
	
	public static final String FIXED_BATCH_NAME = "NITRO_BATCH";
	public static final String FIXED_MAIN_NAME = "NitroCELL_MAIN";
	public static final String FIXED_MATRIX_NAME = "NitroCELL_MATRIX";
}
