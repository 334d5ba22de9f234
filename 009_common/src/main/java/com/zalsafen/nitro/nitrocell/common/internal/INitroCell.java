package com.zalsafen.nitro.nitrocell.common.internal;

import com.zalsafen.nitro.common.ExportConfig;
import com.zalsafen.nitro.common.INitroShared;
import com.zalsafen.nitro.common.NitroFunctionInfo;
import com.zalsafen.nitro.common.NitroSymbolInfo;

import java.util.Vector;

/**
 * This interface provides the functions available for Nitro-CELL.
 *
 */
public interface INitroCell extends INitroShared {

	// Worksheet Constants
	String MAIN_SHEET_NAME = "NitroCELL_MAIN";
	/**
	 * Worksheet names used to identify Nitro-CELL sheets in a workbook.
	 */
	String MATRIX_SHEET_NAME = "NitroCELL_MATRIX";
	
	/**
	 * This differs from MATRIX_SHEET_NAME only in the case of "Cell".
	 */
	String LEGACY_MATRIX_NAME = "NitroCell_MATRIX";

	// Error codes
	int ERROR_NONE = 0;
	/**
	 * Error codes: 0 means success and each other value names one failure kind.
	 */
	int ERROR_NON_NITROCELL = 1;
	int ERROR_JSHELL_EXPIRED = 2;
	int ERROR_PROE_CONNECT = 3;
	int ERROR_UNKNOWN_TYPE = 4;
	int ERROR_NO_DATA = 5;

	// Function constants
	int FUNC_ADD_BATCH_SHEET = 1;
	int FUNC_ADD_DATA_SHEET = 2;
	int FUNC_ADD_EXECUTE_SHEET = 3;
	int FUNC_EXEC_AUTOMATION = 4;
	/**
	 * The FUNC_ numbering has no entry with value 5.
	 */
	int FUNC_LIST_FUNCTIONS = 6;
	int FUNC_OPEN_SPREADSHEET = 7;
	int FUNC_UPGRADE_WORKBOOK = 8;
	/**
	 * The check variant returns a String report, while exportModel performs the export and returns
	 * an int.
	 */
	int FUNC_EXPORT_MODEL_CHECK = 9;
	int FUNC_EXPORT_MODEL = 10;
	int FUNC_CREATE_SPREADSHEET = 11;
	int FUNC_LIST_SYMBOLS = 12;
	
	// the ID of the command handler
	String HANDLERID = "nitrocell";
	
	/** Sets the config object for this instance */
	void setConfig(CellConfig config);
	/** Gets the config object for this instance */
	CellConfig getConfig();
	/** Gets the user's temp directory */
	String getUserTempDir();
	/** Gets the default output filename for spreadsheets */
	String getDefaultFilename();
	/** Gets a list of the available functions */
	Vector<NitroFunctionInfo> listFunctions() throws Exception;
	/** Gets a list of the available symbols */
	Vector<NitroSymbolInfo> listSymbols() throws Exception;
	/** Adds a batch sheet to an Excel workbook, optionally appending the sheet to the workbook */
	void addBatchSheet(String outFile, String apps, boolean append) throws Exception;
	/** Adds a data sheet to an Excel workbook, optionally appending the sheet to the workbook */
	void addDataSheet(String outFile, String model, boolean append) throws Exception;
	/** Adds an execute sheet to an Excel workbook, optionally appending the sheet to the workbook */
	void addExecuteSheet(String outFile, String functions, boolean append) throws Exception;
	/** Upgrades a Nitro-CELL workbook */
	int upgradeWorkbook(String excelInFile, boolean showStatus, boolean backup) throws Exception;
	/** Opens a spreadsheet */
	void openSpreadsheet(String excelInFile) throws Exception;
	/** Creates a new spreadsheet with the provided filename */
	void createNewSpreadsheet(String excelInFile) throws Exception;
	/** Checks whether a model and all of its dependencies would be exported */
	String exportModelCheck(String json) throws Exception;
	/** Exports a model and its dependencies using the given export configuration */
	int exportModel(String json, ExportConfig useForm) throws Exception;
	/** Executes the automation commands specified in the JSON string */
	int execAutomation(String json) throws Exception;
}
