/*
 * Carries out the Nitro-CELL workbook operations: creating, opening, extending and upgrading
 * workbooks, exporting the active CAD model's values into a Data sheet, and running the automation
 * through CellAutomation. Workbooks are reached through access objects from the injected
 * ISpreadsheetService, and the CAD system through handlers taken from the injected
 * IJShellProvider; both setters must run before any job. connect stores the session that the
 * handlers receive through getSession, and disconnect clears it. The kind that getSheetType finds
 * decides which header is written and which function calls a sheet.
 */
package com.zalsafen.nitro.nitrocell.internal;

import com.zalsafen.lm.loaders.LicenseUtil;
import com.zalsafen.nitro.common.ExportConfig;
import com.zalsafen.nitro.common.NitroException;
import com.zalsafen.nitro.common.NitroFunctionInfo;
import com.zalsafen.nitro.common.NitroSymbolInfo;
import com.zalsafen.nitro.common.NitroUtilities;
import com.zalsafen.nitro.common.ProductValues;
import com.zalsafen.nitro.common.ProeConnectException;
import com.zalsafen.nitro.common.SessionExpiredException;
import com.zalsafen.nitro.common.internal.NitroShared;
import com.zalsafen.nitro.jlink.data.AbstractJLISession;
import com.zalsafen.nitro.jlink.data.DimData;
import com.zalsafen.nitro.jlink.data.FileOpenResults;
import com.zalsafen.nitro.jlink.data.JLStatus;
import com.zalsafen.nitro.jlink.data.ParameterData;
import com.zalsafen.nitro.jlink.intf.IJLConnection;
import com.zalsafen.nitro.jlink.intf.IJLDimension;
import com.zalsafen.nitro.jlink.intf.IJLFeature;
import com.zalsafen.nitro.jlink.intf.IJLFile;
import com.zalsafen.nitro.jlink.intf.IJLParameter;
import com.zalsafen.nitro.jlink.intf.IJShellProvider;
import com.zalsafen.nitro.nitrocell.ExceededLimitsException;
import com.zalsafen.nitro.nitrocell.common.NitroCellUtilities;
import com.zalsafen.nitro.nitrocell.common.internal.CellConfig;
import com.zalsafen.nitro.nitrocell.common.internal.INitroCell;
import com.zalsafen.nitro.rpc.JLIException;
import com.zalsafen.spreadsheet.ISpreadsheetAccess;
import com.zalsafen.spreadsheet.ISpreadsheetService;
import com.zalsafen.spreadsheet.data.RawRowCollection;
import com.zalsafen.spreadsheet.data.SpreadsheetFont;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * The Nitro-CELL engine: the workbook jobs of the CELL tab on the spreadsheet service and the CAD
 * connector. Every job that needs the CAD session connects first (licence check included) and
 * disconnects when it ends. The worksheet kinds are told apart by the first cell of their header
 * row.
 */
public class NitroCell extends NitroShared implements INitroCell
{
	// worksheet kinds, numbered as the CELL tab numbers them
	public static final int SHEET_UNKNOWN = -1;
	/**
	 * MAIN and MATRIX are recognised by the sheet's name; DATA, EXECUTE and BATCH by the first
	 * cell of its header.
	 */
	public static final int SHEET_MAIN = 0;
	public static final int SHEET_DATA = 1;
	public static final int SHEET_EXECUTE = 2;
	public static final int SHEET_BATCH = 3;
	public static final int SHEET_MATRIX = 4;

	/** Header of NitroCELL_MAIN and of the Execute sheets: a function and its four arguments a row */
	public static final String[] EXECUTE_HEADER = { "FUNCTION", "SOURCE MODEL", "SOURCE OBJECT", "TARGET MODEL", "TARGET OBJECT", "RESULT" };
	/** Header of a Data sheet: one model value a row */
	public static final String[] DATA_HEADER = { "MODEL", "TYPE", "NAME", "VALUE" };
	/** Header of a Batch sheet; each further column names a Register variable set from the batch row */
	public static final String[] BATCH_HEADER = { "EXECUTE SHEET", "RESULT" };

	/** The TYPE of a dimension in a Data sheet; parameters and notes carry their parameter type */
	public static final String TYPE_DIMENSION = "DIMENSION";

	/**
	 * The handlers stay null until setJShellProvider runs; connect uses connHandler without a
	 * check.
	 */
	private IJLConnection connHandler = null;
	private IJLFile fileHandler = null;
	private IJLParameter paramHandler = null;
	private IJLDimension dimHandler = null;
	private IJLFeature featureHandler = null;
	/**
	 * Null until setSpreadsheetService runs; newPort then fails with a NitroException.
	 */
	private ISpreadsheetService spreadsheetService = null;

	/**
	 * Set by connect and cleared by a successful disconnect; the handlers receive it with every
	 * call.
	 */
	private AbstractJLISession jlSession = null;
	private CellConfig config = null;

	public NitroCell()
	{
		// A failed read keeps the values a new CellConfig already has.
		config = new CellConfig();
		// as the socket client does: a missing or bad settings file leaves the defaults
		try {
			config.read();
		} catch (Exception e) {
		}
	}

	//*********************************************
	// workbook jobs
	//*********************************************

	@Override
	public void createNewSpreadsheet(String excelInFile) throws Exception
	{
		// A port that has not been opened is enough here, because newExcelFile makes the workbook.
		ISpreadsheetAccess port = newPort(excelInFile);
		port.newExcelFile(false);
		// a new workbook is a Nitro-CELL workbook: its one worksheet is NitroCELL_MAIN
		port.renameWorksheet(MAIN_SHEET_NAME);
		// The header goes into the active sheet, which is the renamed one.
		writeHeader(port, EXECUTE_HEADER, true);
		port.save();
		port.close(false);
		sendInfo("Created workbook " + excelInFile);
	}

	@Override
	public void openSpreadsheet(String excelInFile) throws Exception
	{
		ISpreadsheetAccess port = newPort(excelInFile);
		port.open(true);
		// the workbook stays open in the spreadsheet program for the user
		port.release();
	}

	@Override
	public void addExecuteSheet(String outFile, String sheetName, boolean addToMain) throws Exception
	{
		addSheet(outFile, sheetName, SHEET_EXECUTE, addToMain);
	}

	@Override
	public void addDataSheet(String outFile, String sheetName, boolean addToMain) throws Exception
	{
		addSheet(outFile, sheetName, SHEET_DATA, addToMain);
	}

	@Override
	public void addBatchSheet(String outFile, String sheetName, boolean addToMain) throws Exception
	{
		// Refused before the workbook is touched.
		if (isFreemium())
			throw new ExceededLimitsException("Batch Worksheets are NOT available in the Freemium Version");
		addSheet(outFile, sheetName, SHEET_BATCH, addToMain);
	}

	/**
	 * Adds a worksheet of the kind with its header at the end of the workbook, and a row calling it
	 * (EXECTAB, SEND_RESULTS or BATCH_START) to NitroCELL_MAIN when asked. The new sheet is left the
	 * active one.
	 */
	private void addSheet(String file, String sheetName, int type, boolean addToMain) throws Exception
	{
		if (!NitroCellUtilities.validateName(sheetName))
			throw new NitroException("'" + sheetName + "' cannot be used as a worksheet name: it reads as a cell or function name");
		// Every later step uses this one open workbook; the finally closes it even on a refusal.
		ISpreadsheetAccess port = openWorkbook(file);
		try {
			if (port.worksheetExists(sheetName))
				throw new NitroException("The worksheet '" + sheetName + "' already exists");
			// writeHeader writes to the active worksheet, so the header lands on the sheet just
			// added.
			port.addWorksheet(sheetName, 0);
			writeHeader(port, type == SHEET_DATA ? DATA_HEADER : type == SHEET_BATCH ? BATCH_HEADER : EXECUTE_HEADER, true);
			if (addToMain) {
				// selectWorksheet returns false when NitroCELL_MAIN is missing; the sheet made in
				// its place is the active one, so it gets its header.
				if (!port.selectWorksheet(MAIN_SHEET_NAME, false)) {
					port.addWorksheet(MAIN_SHEET_NAME, 1);
					writeHeader(port, EXECUTE_HEADER, true);
				}
				String function = type == SHEET_DATA ? CellAutomation.SEND_RESULTS : type == SHEET_BATCH ? CellAutomation.BATCH_START : CellAutomation.EXECTAB;
				// Column 1 holds the function, column 2 (SOURCE MODEL) is blank and column 3
				// (SOURCE OBJECT) holds the sheet name, as call expects. Example: EXECTAB | |
				// Sheet2.
				appendRow(port, MAIN_SHEET_NAME, function, "", sheetName);
				// Brings the new sheet back to the front after the write to NitroCELL_MAIN.
				port.selectWorksheet(sheetName, false);
			}
			port.save();
			sendInfo("Added worksheet " + sheetName + (addToMain ? ", called from " + MAIN_SHEET_NAME : ""));
		} finally {
			port.close(false);
		}
	}

	/**
	 * Brings a workbook up to the current layout: NitroCELL_MAIN is made when missing, with an EXECTAB
	 * row for each Execute sheet (sample sheets, whose name holds "SAMPLE", only with includeIfSample);
	 * the legacy matrix sheet name is corrected; the headers of the Nitro-CELL sheets are rewritten and,
	 * unless noFormatUpdate, formatted.
	 * @return ERROR_UNKNOWN_TYPE when some worksheets are no Nitro-CELL sheets (they are logged), else
	 * ERROR_NONE
	 */
	@Override
	public int upgradeWorkbook(String excelInFile, boolean includeIfSample, boolean noFormatUpdate) throws Exception
	{
		ISpreadsheetAccess port = openWorkbook(excelInFile);
		try {
			sendInfo("Upgrading workbook " + excelInFile);
			// The legacy matrix sheet is renamed before the loop, so the loop sees only the
			// current name.
			if (port.selectWorksheet(LEGACY_MATRIX_NAME, false))
				port.renameWorksheet(MATRIX_SHEET_NAME);
			List<String> unknown = new ArrayList<String>();
			List<String> execute = new ArrayList<String>();
			for (String sheet : port.getWorksheetNames(null)) {
				int type = getSheetType(port, sheet);
				if (type == SHEET_UNKNOWN) {
					unknown.add(sheet);
					continue;
				}
				// SAMPLE is matched in any case. A sheet is left out only of the rows for a new
				// NitroCELL_MAIN; its header is still rewritten.
				if (type == SHEET_EXECUTE && (includeIfSample || !sheet.toUpperCase().contains("SAMPLE")))
					execute.add(sheet);
				// Matrix sheets keep their own first row.
				if (type != SHEET_MATRIX) {
					// Selected first, because writeHeader writes to the active sheet.
					port.selectWorksheet(sheet, false);
					// NitroCELL_MAIN falls to the Execute header, the same as Execute sheets.
					writeHeader(port, type == SHEET_DATA ? DATA_HEADER : type == SHEET_BATCH ? BATCH_HEADER : EXECUTE_HEADER, !noFormatUpdate);
				}
			}
			// An existing NitroCELL_MAIN gets no new rows; only a newly made one receives an
			// EXECTAB row for each collected sheet, in worksheet order.
			if (!port.worksheetExists(MAIN_SHEET_NAME)) {
				port.addWorksheet(MAIN_SHEET_NAME, 1);
				writeHeader(port, EXECUTE_HEADER, !noFormatUpdate);
				for (String sheet : execute)
					appendRow(port, MAIN_SHEET_NAME, CellAutomation.EXECTAB, "", sheet);
				sendInfo("Added " + MAIN_SHEET_NAME);
			}
			port.save();
			for (String sheet : unknown)
				sendWarning("Worksheet NOT upgraded (no Nitro-CELL header): " + sheet);
			sendEnd("Upgrade finished");
			// Unknown sheets are reported only after the save, and they do not stop the upgrade.
			return unknown.isEmpty() ? ERROR_NONE : ERROR_UNKNOWN_TYPE;
		} finally {
			port.close(false);
		}
	}

	/**
	 * @return null when the active model can be exported into the workbook's active worksheet, else
	 * the reason why not
	 */
	@Override
	public String exportModelCheck(String excelInFile) throws Exception
	{
		// A missing file gives a message instead of an exception from the spreadsheet service.
		if (excelInFile == null || !new File(excelInFile).isFile())
			return "The workbook " + excelInFile + " does not exist";
		ISpreadsheetAccess port = openWorkbook(excelInFile);
		try {
			String sheet = port.getActiveWorksheetName();
			// The workbook is closed again before any CAD connection is made.
			if (getSheetType(port, sheet) != SHEET_DATA)
				return "The active worksheet '" + sheet + "' is not a Data Worksheet: select a Data Worksheet in the workbook, save it and try again";
		} finally {
			port.close(false);
		}
		// Connects only after the workbook checks pass; the finally disconnects even when the
		// check returns early.
		connect();
		try {
			if (getActiveModel() == null)
				return "No active model found in Pro/E";
		} finally {
			disconnect();
		}
		return null;
	}

	/**
	 * Appends the active model's values, as the export config selects them, to the workbook's active
	 * Data worksheet: parameters of the checked types and designation, symbolic dimensions, notes.
	 * @return ERROR_NO_DATA when nothing matches, else ERROR_NONE
	 */
	@Override
	public int exportModel(String excelInFile, ExportConfig cfg) throws Exception
	{
		// Values are collected while connected. The session is closed before the workbook is
		// opened, and an empty result never opens it.
		List<String[]> rows = new ArrayList<String[]>();
		connect();
		try {
			String model = getActiveModel();
			if (model == null)
				throw new NitroException("No active model found in Pro/E");
			sendInfo("Exporting " + model, true);
			for (ParameterData p : paramHandler.list(model, null, null, null, false, jlSession)) {
				// Notes depend only on the notes option; the type and designation filters apply to
				// the other parameters.
				boolean note = "NOTE".equals(p.getType());
				// DESIGNATED_ALL takes every parameter; DESIGNATED_ONLY takes designated ones
				// only, and any other setting takes only the non-designated ones.
				boolean export = note ? cfg.isExportNotes() : cfg.isExportParameters() && isExportType(cfg, p.getType())
						&& (cfg.getExportDesignated() == ExportConfig.DESIGNATED_ALL || p.isDesignate() == (cfg.getExportDesignated() == ExportConfig.DESIGNATED_ONLY));
				if (export)
					rows.add(new String[] { model, p.getType(), p.getName(), String.valueOf(p.getValue()) });
			}
			if (cfg.isExportDimensions()) {
				for (DimData d : dimHandler.list(model, null, null, false, jlSession))
					rows.add(new String[] { model, TYPE_DIMENSION, d.getName(), String.valueOf(d.getValue()) });
			}
		} finally {
			disconnect();
		}
		if (rows.isEmpty()) {
			sendWarning("No matching data to export");
			return ERROR_NO_DATA;
		}
		ISpreadsheetAccess port = openWorkbook(excelInFile);
		try {
			String sheet = port.getActiveWorksheetName();
			// This check runs after the CAD values were read, so a wrong active sheet fails only
			// at this point.
			if (getSheetType(port, sheet) != SHEET_DATA)
				throw new NitroException("The active worksheet '" + sheet + "' is not a Data Worksheet");
			// Each row lands below the used range, which grows with every write, so the rows keep
			// their order in the MODEL, TYPE, NAME and VALUE columns.
			for (String[] row : rows)
				appendRow(port, sheet, row);
			port.save();
		} finally {
			port.close(false);
		}
		sendEnd("Exported " + rows.size() + " values");
		return ERROR_NONE;
	}

	private static boolean isExportType(ExportConfig cfg, String type)
	{
		if ("STRING".equals(type))
			return cfg.isExportStringParams();
		if ("DOUBLE".equals(type))
			return cfg.isExportDoubleParams();
		if ("INTEGER".equals(type))
			return cfg.isExportIntegerParams();
		if ("BOOL".equals(type))
			return cfg.isExportBoolParams();
		return false;
	}

	@Override
	public int execAutomation(String excelInFile) throws Exception
	{
		// Each run gets a new CellAutomation, so no run state carries over between runs.
		return new CellAutomation(this).run(excelInFile);
	}

	@Override
	public Vector<NitroFunctionInfo> listFunctions() throws Exception
	{
		return CellAutomation.listFunctions();
	}

	/**
	 * The special symbols the CAD system's text (notes, parameter values) takes, as Unicode
	 */
	@Override
	public Vector<NitroSymbolInfo> listSymbols() throws Exception
	{
		String[][] symbols = { { "\u00B0", "Degree" }, { "\u00B1", "Plus/minus" }, { "\u2300", "Diameter" },
				{ "\u25A1", "Square" }, { "\u2220", "Angularity" }, { "\u22A5", "Perpendicularity" },
				{ "\u2225", "Parallelism" }, { "\u2316", "Position" }, { "\u25CE", "Concentricity" },
				{ "\u232D", "Cylindricity" }, { "\u2312", "Profile of a line" }, { "\u2313", "Profile of a surface" },
				{ "\u2197", "Circular runout" }, { "\u2330", "Total runout" }, { "\u2332", "Conical taper" },
				{ "\u2333", "Slope" }, { "\u2334", "Counterbore" }, { "\u2335", "Countersink" },
				{ "\u21A7", "Depth" }, { "\u24C2", "Maximum material condition" }, { "\u24C1", "Least material condition" } };
		// The symbols are returned in table order, each as character and name.
		Vector<NitroSymbolInfo> list = new Vector<NitroSymbolInfo>();
		for (String[] s : symbols)
			list.add(new NitroSymbolInfo(s[0], s[1]));
		return list;
	}

	//*********************************************
	// worksheet helpers
	//*********************************************

	/**
	 * @return a new access object for the workbook file; values are written typed (numbers as
	 * numbers)
	 */
	ISpreadsheetAccess newPort(String file) throws Exception
	{
		if (spreadsheetService == null)
			throw new NitroException("The spreadsheet service is not available");
		ISpreadsheetAccess port = spreadsheetService.newAccessObject();
		// A relative name is made absolute against the process's current directory.
		port.setFile(new File(file).getAbsolutePath());
		port.setForceText(false);
		return port;
	}

	ISpreadsheetAccess openWorkbook(String file) throws Exception
	{
		ISpreadsheetAccess port = newPort(file);
		port.open(false);
		return port;
	}

	/**
	 * @return the kind of the worksheet: NitroCELL_MAIN and the matrix sheet by name, the others by
	 * the first cell of their header; SHEET_UNKNOWN for a missing one
	 */
	int getSheetType(ISpreadsheetAccess port, String sheet) throws Exception
	{
		if (sheet.equals(MAIN_SHEET_NAME))
			return SHEET_MAIN;
		if (sheet.equals(MATRIX_SHEET_NAME) || sheet.equals(LEGACY_MATRIX_NAME))
			return SHEET_MATRIX;
		if (!port.worksheetExists(sheet))
			return SHEET_UNKNOWN;
		// The first header cell is compared without regard to case; for example "function" means
		// an Execute sheet.
		String first = port.readRange(port.sheetrangeref(sheet, 1, 1, 1, 1)).getValue(1, 1);
		if (EXECUTE_HEADER[0].equalsIgnoreCase(first))
			return SHEET_EXECUTE;
		if (DATA_HEADER[0].equalsIgnoreCase(first))
			return SHEET_DATA;
		if (BATCH_HEADER[0].equalsIgnoreCase(first))
			return SHEET_BATCH;
		return SHEET_UNKNOWN;
	}

	/**
	 * Writes the header into the first row of the active worksheet, bold on a light blue fill when
	 * formatted.
	 */
	private static void writeHeader(ISpreadsheetAccess port, String[] header, boolean format) throws Exception
	{
		RawRowCollection rows = new RawRowCollection();
		// Header cells go into row 1, one column each, starting at column 1.
		for (int i = 0; i < header.length; i++)
			rows.setValue(1, i + 1, header[i]);
		// Callers must select the target sheet first: this writes into the active one.
		port.writeToWorksheet(rows);
		if (format) {
			// Covers row 1, columns 1 to header.length, for example 6 cells for the Execute
			// header.
			String range = port.rangeref(1, 1, header.length, 1);
			SpreadsheetFont font = new SpreadsheetFont();
			font.setBold(Boolean.TRUE);
			port.setRangeFont(range, font);
			port.setRangeColorsRGB(range, 204, 229, 255);
			port.autoFit();
		}
	}

	/**
	 * Writes the values into the first row below the worksheet's used range.
	 */
	static void appendRow(ISpreadsheetAccess port, String sheet, String... values) throws Exception
	{
		// With only a header row, rowlimit is 1, so values go to row 2. Each value is written to
		// its own cell, from column 1 on.
		int row = port.getUsedRange(sheet).rowlimit + 1;
		for (int i = 0; i < values.length; i++)
			port.writeRange(port.sheetrangeref(sheet, i + 1, row, i + 1, row), values[i]);
	}

	//*********************************************
	// CAD session
	//*********************************************

	/**
	 * Checks the licence, then opens a session with the CAD system.
	 * @throws SessionExpiredException (type ERROR_JSHELL_EXPIRED, the UI then offers to exit) when
	 * the connector's session time is over
	 * @throws ProeConnectException when the CAD system can't be reached
	 */
	void connect() throws Exception
	{
		// The licence is checked before any CAD call; NitroCellActivator.thisInstance must be set
		// by then.
		String errorMsg = LicenseUtil.validLicenseString(NitroCellActivator.thisInstance.getProductCode());
		if (errorMsg != null) {
			sendError("Error connecting to Pro/E: " + errorMsg);
			throw new NitroException(errorMsg);
		}
		JLStatus status = connHandler.connect("pro/e");
		// A message means the connection failed; it is checked before the expiry flag.
		if (status.getMessage() != null) {
			sendError("Error connecting to Pro/E: " + status.getMessage());
			throw new ProeConnectException(status.getMessage(), ERROR_PROE_CONNECT);
		}
		if (status.isExpired()) {
			sendError("Your JShell session has expired, please reconnect.");
			throw new SessionExpiredException("Your JShell session has expired, please reconnect.", ERROR_JSHELL_EXPIRED);
		}
		jlSession = connHandler.getSession(status.getSessionId());
	}

	void disconnect()
	{
		// Does nothing without a session. When the handler throws, the error is only printed and
		// jlSession stays set.
		if (jlSession != null) {
			try {
				connHandler.disconnect(jlSession);
				jlSession = null;
			} catch (JLIException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * @return the CAD session's active model, null if none
	 */
	String getActiveModel() throws JLIException
	{
		FileOpenResults files = fileHandler.getActive(jlSession);
		// Of several returned files, only the first name is used.
		return files != null && files.hasFile() ? files.getFilenames()[0] : null;
	}

	AbstractJLISession getSession()
	{
		return jlSession;
	}

	IJLFile getFileHandler()
	{
		return fileHandler;
	}

	IJLParameter getParamHandler()
	{
		return paramHandler;
	}

	IJLDimension getDimHandler()
	{
		return dimHandler;
	}

	IJLFeature getFeatureHandler()
	{
		return featureHandler;
	}

	public void setJShellProvider(IJShellProvider client)
	{
		// All five handlers come from one provider; it must be set before connect or any handler
		// getter is used.
		connHandler = client.getJLConnection();
		fileHandler = client.getJLFile();
		paramHandler = client.getJLParameter();
		dimHandler = client.getJLDimension();
		featureHandler = client.getJLFeature();
	}

	public void setSpreadsheetService(ISpreadsheetService service)
	{
		spreadsheetService = service;
	}

	//*********************************************
	// product and settings
	//*********************************************

	@Override
	public ProductValues getProductData()
	{
		return NitroCellActivator.thisInstance.getProductData();
	}

	public boolean isFreemium()
	{
		ProductValues pv = getProductData();
		// missing product data is treated as freemium
		return pv == null || pv.isFreemium();
	}

	@Override
	public String getName()
	{
		return "Nitro-CELL";
	}

	@Override
	public CellConfig getConfig()
	{
		return config;
	}

	@Override
	public void setConfig(CellConfig config)
	{
		this.config = config;
	}

	@Override
	public String getDefaultFilename()
	{
		return "nitro_cell_temp.xls";
	}

	@Override
	public String getUserTempDir()
	{
		String dir = config != null ? config.getDirname() : null;
		// The configured directory is used only when it exists as a directory; otherwise the
		// shared user temp directory is returned.
		if (dir != null && new File(dir).isDirectory())
			return dir;
		return NitroUtilities.getUserTempDir();
	}
}
