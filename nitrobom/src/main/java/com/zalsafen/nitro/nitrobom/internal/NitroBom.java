/*
 * Runs each request against a CAD session opened by connect and always closed again by disconnect.
 * Export walks the active assembly into a tree of shared BomModel objects, builds the BomReports
 * the config asks for and writes them. Import builds the same reports again, compares the workbook
 * with them row by row, then sets values, renames, regenerates and saves. The batch calls work
 * from the ALL_PARAMS worksheet one model at a time, opening models that are not in session and
 * checking a stop file between models. The config is shared state that setConfig replaces before
 * each call, and writeReport also keeps the sub-sheet range count in it.
 */
package com.zalsafen.nitro.nitrobom.internal;

import com.zalsafen.lm.loaders.LicenseClientProvider;
import com.zalsafen.lm.loaders.LicenseUtil;
import com.zalsafen.nitro.common.NitroColor;
import com.zalsafen.nitro.common.NitroException;
import com.zalsafen.nitro.common.NitroUtilities;
import com.zalsafen.nitro.common.ProductValues;
import com.zalsafen.nitro.common.internal.NitroShared;
import com.zalsafen.nitro.jlink.data.AbstractJLISession;
import com.zalsafen.nitro.jlink.data.BomChild;
import com.zalsafen.nitro.jlink.data.BomWalker;
import com.zalsafen.nitro.jlink.data.FileOpenResults;
import com.zalsafen.nitro.jlink.data.JLStatus;
import com.zalsafen.nitro.jlink.data.ModelInfo;
import com.zalsafen.nitro.jlink.data.ParameterData;
import com.zalsafen.nitro.jlink.intf.IJLBom;
import com.zalsafen.nitro.jlink.intf.IJLConnection;
import com.zalsafen.nitro.jlink.intf.IJLFile;
import com.zalsafen.nitro.jlink.intf.IJLParameter;
import com.zalsafen.nitro.jlink.intf.IJShellProvider;
import com.zalsafen.nitro.nitrobom.ExportCellResults;
import com.zalsafen.nitro.nitrobom.ImportResults;
import com.zalsafen.nitro.nitrobom.common.BomConfig;
import com.zalsafen.nitro.nitrobom.common.FreeBomOptions;
import com.zalsafen.nitro.nitrobom.common.NitroBomUtilities;
import com.zalsafen.nitro.nitrobom.common.ParamMapItem;
import com.zalsafen.nitro.nitrobom.common.internal.INitroBom;
import com.zalsafen.nitro.nitrobom.common.internal.KillFile;
import com.zalsafen.spreadsheet.ISpreadsheetAccess;
import com.zalsafen.spreadsheet.ISpreadsheetService;
import com.zalsafen.spreadsheet.SpreadsheetColor;
import com.zalsafen.spreadsheet.data.RawRowCollection;

import java.io.File;
import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.Vector;
import java.util.regex.Pattern;

/**
 * The Nitro-BOM engine: exports the BOM reports of the active CAD assembly into a workbook and
 * imports the changes made there, one model at a time in the batch calls. Every call that talks
 * to the CAD system connects (licence check included) and disconnects again.
 */
public class NitroBom extends NitroShared implements INitroBom {

	/**
	 * Parameters Nitro-CELL keeps in the models (its Smart-Sync parameters) start with this.
	 */
	public static final String SMART_SYNC_PREFIX = "NITRO_CELL_";

	/**
	 * Matched as a case-insensitive suffix by checkWorkbookName.
	 */
	private static final String[] WORKBOOK_EXTENSIONS = { ".xls", ".xlsx", ".xlsm" };

	/**
	 * All four stay null until setJShellProvider, which must run before any call that reaches the
	 * CAD system.
	 */
	private IJLConnection connHandler = null;
	private IJLFile fileHandler = null;
	private IJLParameter paramHandler = null;
	private IJLBom bomHandler = null;
	/**
	 * Needed by every workbook call and by the colour and language queries; it is set by
	 * setSpreadsheetService.
	 */
	private ISpreadsheetService spreadsheetService = null;

	private BomConfig config;

	/**
	 * The changes an import found: new parameter values and new names, by model.
	 */
	private static class Changes {
		/**
		 * Keyed by BomModel instance. The walk makes one instance per model, so changes found on
		 * several worksheets or placements merge into one entry, and a later value or name
		 * overwrites an earlier one. Insertion order decides which models fall within the import
		 * limit.
		 */
		Map<BomModel, Map<String, String>> values = new LinkedHashMap<BomModel, Map<String, String>>();
		Map<BomModel, String> renames = new LinkedHashMap<BomModel, String>();
	}

	public NitroBom() {
		config = new BomConfig();
		// the settings as the UI last wrote them; without a file the defaults stay
		try {
			config.read();
		} catch (Exception ex) {
		}
	}

	public void setJShellProvider(IJShellProvider client) {
		connHandler = client.getJLConnection();
		fileHandler = client.getJLFile();
		paramHandler = client.getJLParameter();
		bomHandler = client.getJLBom();
	}

	public void setSpreadsheetService(ISpreadsheetService spreadsheetService) {
		this.spreadsheetService = spreadsheetService;
	}

	@Override
	public void setConfig(BomConfig config) {
		this.config = config;
	}

	@Override
	public BomConfig getConfig() {
		return config;
	}

	@Override
	public String getDefaultFilename() {
		return "nitro_bom_temp.xls";
	}

	@Override
	public String getUserTempDir() {
		// The configured directory is used only if it exists as a directory; otherwise the user
		// temp directory is used.
		String dirname = config.getDirname();
		if (dirname != null && new File(dirname).isDirectory())
			return dirname;
		return NitroUtilities.getUserTempDir();
	}

	@Override
	public ProductValues getProductData() {
		return NitroBomActivator.thisInstance.getProductData();
	}

	@Override
	public String getName() {
		return "Nitro-BOM";
	}

	// *********************************************************************************** export

	@Override
	public ExportCellResults exportReport(String filename) throws Exception {
		ExportCellResults results = new ExportCellResults();
		// The name is checked before connecting, so a wrong file name never opens a session.
		checkWorkbookName(filename);
		sendStart("Exporting BOM reports to " + filename);
		AbstractJLISession session = connect();
		try {
			FreeBomOptions limits = getFreeOptions();
			// The map is read before the walk because readModel uses it to decide whether to read
			// model data for $ variables.
			List<ParamMapItem> map = getParamMap(config.isApplyExportMap(), limits, results);
			String top = getActiveModel(session);
			sendInfo("Reading the structure of " + top);
			BomNode root = walk(top, map, session);
			List<BomReport> reports = buildReports(root, map);
			for (BomReport report : reports) {
				// A limit above 0 cuts every report, ALL_PARAMS included, to its first rows: with
				// 50 allowed, an 80-row report keeps rows 0 to 49 and the results are flagged.
				if (limits.getMaxExpItems() > 0 && report.rows.size() > limits.getMaxExpItems()) {
					report.rows.subList(limits.getMaxExpItems(), report.rows.size()).clear();
					results.setExceededMaxItems(true);
				}
			}
			ISpreadsheetAccess port = openWorkbook(filename, true);
			try {
				// Reset so the sub-sheet named ranges of this export are numbered from 1.
				config.setNamedRangeIndex(0);
				for (BomReport report : reports)
					writeReport(port, report);
				afterExport(port);
				port.save();
			}
			finally {
				// Closed in finally, also when writing fails; the session is closed by the outer
				// finally.
				port.close(false);
			}
			sendEnd("Successful Export!");
		}
		finally {
			disconnect(session);
		}
		return results;
	}

	/**
	 * The reports the settings ask for, the ALL_PARAMS sheet last.
	 */
	private List<BomReport> buildReports(BomNode root, List<ParamMapItem> map) {
		// Holds all placements, hidden and unreported ones too; the filters are applied below.
		List<BomNode> nodes = new ArrayList<BomNode>();
		collect(root, nodes);
		Set<BomModel> reported = new LinkedHashSet<BomModel>();
		Set<BomModel> all = new LinkedHashSet<BomModel>();
		boolean include = config.isApplyFilterParams() && config.isIncludeInAllParams();
		for (BomNode n : nodes) {
			if (!n.hidden && !n.noReport)
				reported.add(n.model);
			// ALL_PARAMS takes the filtered models too only when filters are on and the include
			// option is set.
			if (include || (!n.hidden && !n.noReport))
				all.add(n.model);
		}
		// Parameter columns for the tree reports come from reported models only.
		List<String> params = paramNames(reported, config.isExportdesignatedonly());

		List<BomReport> reports = new ArrayList<BomReport>();
		// The order matters to import, which rebuilds this list and reads the worksheets in the
		// same order; a later worksheet's change to a model overrides an earlier one.
		if (config.isReportFullBOM())
			reports.add(BomReport.full(config, root, params, map));
		if (config.isReportFullSumBOM())
			reports.addAll(BomReport.fullSum(config, root, params, map));
		if (config.isReportSummaryBOM())
			reports.add(BomReport.summary(config, root, params, map));
		if (config.isReportTotalBOM())
			reports.add(BomReport.total(config, root, params, map));
		if (config.isReportAllParams()) {
			List<BomModel> models = new ArrayList<BomModel>(all);
			// Sorted by name ignoring case; otherwise the models stay in walk order, first
			// placement first.
			if (config.isAllparamssortbyfilename())
				models.sort((a, b) -> a.name.compareToIgnoreCase(b.name));
			// Force ALL Params: the parameter map limits the reports, not ALL_PARAMS
			reports.add(allParams(models, map != null && !config.isForceAllParams() ? map : null));
		}
		return reports;
	}

	private BomReport allParams(List<BomModel> models, List<ParamMapItem> map) {
		// Designated-only columns are used when either designated option is on.
		List<String> params = paramNames(models, config.isExportDesignatedColumns() || config.isExportdesignatedonly());
		return BomReport.allParams(config, models, params, map);
	}

	private static void collect(BomNode node, List<BomNode> nodes) {
		nodes.add(node);
		for (BomNode child : node.children)
			collect(child, nodes);
	}

	/**
	 * @param designated only the parameters designated in some model
	 * @return the parameter names of the models, sorted
	 */
	private static List<String> paramNames(Iterable<BomModel> models, boolean designated) {
		// A TreeSet merges names shared by several models and sorts them; readModel stores the
		// names in upper case.
		Set<String> names = new TreeSet<String>();
		for (BomModel m : models)
			names.addAll(designated ? m.designated : m.params.keySet());
		return new ArrayList<String>(names);
	}

	/**
	 * Writes a report to its worksheet (made when missing, emptied when there), with the level
	 * colours when the reports are colorized, and names the rows of a NITRO_SUB_SHEET worksheet
	 * NITRO_SUB_n.
	 */
	private void writeReport(ISpreadsheetAccess port, BomReport report) throws NitroException {
		sendInfo("Writing worksheet " + report.sheet);
		port.selectWorksheet(report.sheet);
		// The used range is emptied first so rows from a longer earlier export do not remain and
		// upset the row count that import checks.
		port.clearRange(port.rangeLimitsToRange(port.getUsedRange()));
		RawRowCollection cells = new RawRowCollection();
		RawRowCollection colors = new RawRowCollection();
		// Rows and columns are 1-based; row 1 holds the header when there is one.
		int row = 1;
		if (report.header) {
			for (int c = 0; c < report.columns.size(); c++) {
				cells.setValue(row, c + 1, report.columns.get(c).header);
				colors.setValue(row, c + 1, color(BomConfig.DEFAULT_HEADER_COLOR));
			}
			row++;
		}
		// first is the first data row, used below for the named range.
		int first = row;
		for (int i = 0; i < report.rows.size(); i++, row++) {
			// Assembly rows and part rows get their default colours, which are applied only when
			// the report is coloured.
			String color = color(report.rows.get(i).node.model.isAssembly() ? BomConfig.DEFAULT_ASSEMBLIES_COLOR
					: BomConfig.DEFAULT_PARTS_COLOR);
			for (int c = 0; c < report.columns.size(); c++) {
				cells.setValue(row, c + 1, report.value(i, report.columns.get(c)));
				colors.setValue(row, c + 1, color);
			}
		}
		port.writeToWorksheet(cells);
		if (report.colored)
			port.setCellColors(colors);
		boolean sub = !report.sheet.equals(BomReport.SHEET_FULL_SUM) && !report.sheet.equals(BomReport.SHEET_FULL)
				&& !report.sheet.equals(BomReport.SHEET_SUMMARY) && !report.sheet.equals(BomReport.SHEET_TOTAL)
				&& !report.sheet.equals(BomReport.SHEET_ALL_PARAMS);
		// A sub-sheet with data gets a named range over its data rows without the header: a header
		// plus 5 rows gives first 2, row 7 and range rows 2 to 6. The index keeps counting across
		// the sub-sheets of one export.
		if (sub && row > first) {
			config.setNamedRangeIndex(config.getNamedRangeIndex() + 1);
			Map<String, String> names = new HashMap<String, String>();
			names.put(SUB_RANGE_PREFIX + config.getNamedRangeIndex(), port.rangeref(1, first, report.columns.size(), row - 1));
			port.addNamedRanges(report.sheet, names);
		}
	}

	/**
	 * Colour as "r,g,b" text, e.g. {200,10,0} gives "200,10,0".
	 */
	private static String color(int[] rgb) {
		return rgb[0] + "," + rgb[1] + "," + rgb[2];
	}

	/**
	 * The Excel options: refresh, run the macro of the type chosen, select the worksheet. A macro
	 * or worksheet that can't be reached is reported; the export stands.
	 */
	private void afterExport(ISpreadsheetAccess port) throws NitroException {
		// Refresh runs before the macro; only a NitroException from the macro is caught.
		if (config.isRefreshAll())
			port.refreshAll();
		String macro = config.getMacroNameAfterExport();
		if (config.isExecuteMacroAfterExport() && macro != null && macro.length() > 0) {
			try {
				if (BomConfig.MACRO_APP.equals(config.getExportMacroType()))
					port.runAppMacro(macro);
				else
					port.runWorkbookMacro(macro);
			}
			catch (NitroException e) {
				sendWarning("Macro '" + macro + "' was not run: " + e.getMessage());
			}
		}
		String sheet = config.getWorksheetNameAfterExport();
		// A false return from selectWorksheet gives a warning, not an error.
		if (config.isSelectWorksheetAfterExport() && sheet != null && sheet.length() > 0
				&& !port.selectWorksheet(sheet, false))
			sendWarning("There is no worksheet '" + sheet + "' to select");
	}

	// *********************************************************************************** import

	@Override
	public ImportResults importParameters(String filename) throws Exception {
		ImportResults results = new ImportResults();
		checkWorkbookName(filename);
		sendStart("Importing changes from " + filename);
		AbstractJLISession session = connect();
		try {
			// getParamMap reports a cut map on an ExportCellResults, which import does not return,
			// so a throwaway one takes the flag.
			List<ParamMapItem> map = getParamMap(config.isApplyExportMap(), getFreeOptions(), new ExportCellResults());
			String top = getActiveModel(session);
			// Uses the same map, walk and reports as export, so report rows line up with worksheet
			// rows by position.
			BomNode root = walk(top, map, session);
			Changes changes = new Changes();
			// The workbook is closed again before anything in the models is changed.
			ISpreadsheetAccess port = openWorkbook(filename, false);
			try {
				for (BomReport report : buildReports(root, map))
					readChanges(port, report, changes);
			}
			finally {
				port.close(false);
			}
			// Values are set while the models still have their old names; the renames come after.
			applyChanges(changes, session, results);
			for (BomModel m : changes.renames.keySet()) {
				String newName = changes.renames.get(m);
				sendInfo("Renaming " + m.name + " to " + newName);
				fileHandler.rename(m.name, newName, config.isRenameonlyinsession(), session);
				if (config.isRenamedrawings()) {
					// A drawing with the same base name and .DRW, matched case-insensitively among
					// the models in session, gets the new base name.
					String drawing = m.getBaseName() + ".DRW";
					for (String name : fileHandler.listModels(BATCH_SOURCE_SESSION, session)) {
						if (name.equalsIgnoreCase(drawing))
							fileHandler.rename(name, newName.substring(0, newName.lastIndexOf('.')) + ".DRW",
									config.isRenameonlyinsession(), session);
					}
				}
				// The top name follows its rename so that regeneration and saving below can find
				// it.
				if (m.name.equalsIgnoreCase(top))
					top = newName;
				results.setHasRenames(true);
			}
			regenerate(top, session, results);
			if (results.isHasRenames()) {
				results.setRenameOnlyInSession(config.isRenameonlyinsession());
				// The top model is saved to the working directory only when something was renamed
				// and the session-only option is off.
				if (!config.isRenameonlyinsession()) {
					fileHandler.save(top, fileHandler.getDirectory(IJLFile.WORKING_DIRECTORY, session), session);
					results.setActiveModelSaved(true);
				}
			}
			sendEnd("Successful Import!");
		}
		finally {
			disconnect(session);
		}
		return results;
	}

	/**
	 * Compares a report's worksheet with the report built from the CAD models: a parameter cell
	 * that differs from the model's value is a new value, a component cell that differs from the
	 * model's name a new name. A worksheet that no longer matches the report (other columns or
	 * number of rows) is not read.
	 */
	private void readChanges(ISpreadsheetAccess port, BomReport report, Changes changes) throws NitroException {
		if (!port.selectWorksheet(report.sheet, false))
			return;
		RawRowCollection cells = port.readWorksheet();
		// Data starts on row 2 with a header, else on row 1; with a header and maxrow 11 there are
		// 10 data rows.
		int first = report.header ? 2 : 1;
		int rows = cells.size() == 0 ? 0 : cells.maxrow - first + 1;
		boolean match = rows == report.rows.size();
		// Headers are compared only when they were written, ignoring case; without a header only
		// the row count is checked.
		for (int c = 0; match && report.header && c < report.columns.size(); c++)
			match = report.columns.get(c).header.equalsIgnoreCase(text(cells.getValue(1, c + 1)));
		if (!match) {
			sendWarning("Worksheet " + report.sheet + " does not match the assembly and the settings any more: not imported");
			return;
		}
		for (int i = 0; i < rows; i++) {
			BomModel m = report.rows.get(i).node.model;
			for (int c = 0; c < report.columns.size(); c++) {
				BomReport.Column col = report.columns.get(c);
				String cell = text(cells.getValue(first + i, c + 1));
				// An empty cell is never a change, so blanking a cell does not clear a value.
				if (cell.length() == 0)
					continue;
				// The name is compared as the report shows it; a new name without a dot gets the
				// old extension, so BRACKET.PRT changed to BRACKET2 becomes BRACKET2.PRT. Level,
				// quantity and $ variable columns are never written back.
				if (col.kind == BomReport.COMPONENT && !cell.equalsIgnoreCase(report.name(m))) {
					changes.renames.put(m, cell.indexOf('.') < 0 ? cell + m.getExtension() : cell);
				}
				else if (col.kind == BomReport.PARAM && !col.param.startsWith(VAR_PARAM_PREFIX)
						&& !sameValue(cell, m.params.get(col.param))) {
					changes.values.computeIfAbsent(m, k -> new LinkedHashMap<String, String>()).put(col.param, cell);
				}
			}
		}
	}

	private static String text(String value) {
		return value != null ? value.trim() : "";
	}

	private static boolean sameValue(String cell, String value) {
		// A parameter the model lacks always counts as a change.
		if (value == null)
			return false;
		if (cell.equalsIgnoreCase(value))
			return true;
		try {
			// Numbers compare by value, so "2.50" equals "2.5"; text that is not numeric on both
			// sides and differs in more than case is a change.
			return Double.parseDouble(cell) == Double.parseDouble(value);
		}
		catch (NumberFormatException e) {
			return false;
		}
	}

	/**
	 * Sets the new values (up to the free version's number of models) and regenerates each
	 * changed model; a value the CAD system refuses is reported and the import goes on.
	 */
	private void applyChanges(Changes changes, AbstractJLISession session, ImportResults results) throws Exception {
		int max = getFreeOptions().getMaxImpItems();
		int count = 0;
		for (BomModel m : changes.values.keySet()) {
			// The limit counts models, not values: with 10 allowed, counts 0 to 9 pass, and the
			// 11th model stops the loop and sets the flag.
			if (max > 0 && count++ >= max) {
				results.setExceededMaxItems(true);
				break;
			}
			for (Map.Entry<String, String> e : changes.values.get(m).entrySet()) {
				sendInfo("Setting " + m.name + " " + e.getKey() + " = " + e.getValue());
				try {
					paramHandler.set(m.name, e.getKey(), e.getValue(), session);
				}
				catch (Exception ex) {
					sendError("Error setting " + e.getKey() + " of " + m.name + ": " + ex.getMessage());
				}
			}
			// Each changed model is regenerated once, after all its values are set.
			regenerate(m.name, session, results);
		}
	}

	/**
	 * Failures are recorded in the results and reported, not thrown, so one model does not end the
	 * import.
	 */
	private void regenerate(String model, AbstractJLISession session, ImportResults results) {
		try {
			fileHandler.regenerate(model, null, false, session);
		}
		catch (Exception e) {
			sendError("Regeneration of " + model + " failed: " + e.getMessage());
			results.setHasRegenErrors(true);
		}
	}

	// *********************************************************************************** batch

	@Override
	public void generateEmptyBatch(String filepath) throws Exception {
		// Needs no CAD connection: the sheet gets only the COMPONENT header.
		checkWorkbookName(filepath);
		writeBatchSheet(filepath, new ArrayList<String>());
	}

	/**
	 * Lists the models of the source that match the patterns (comma-separated, * and ? as
	 * wildcards, case ignored) on the ALL_PARAMS worksheet.
	 */
	@Override
	public void generateBatch(String filepath, int source, String patterns) throws Exception {
		checkWorkbookName(filepath);
		sendStart("Searching models for the batch");
		AbstractJLISession session = connect();
		try {
			// Spaces around commas are removed before the pattern list is turned into one regex.
			String regex = NitroBomUtilities.transformPattern(patterns.trim().replaceAll("\\s*,\\s*", ","));
			Pattern p = Pattern.compile(regex, Pattern.CASE_INSENSITIVE);
			List<String> names = new ArrayList<String>();
			for (String name : fileHandler.listModels(source, session)) {
				// matches needs the whole name to fit the pattern.
				if (p.matcher(name).matches())
					names.add(name);
			}
			Collections.sort(names, String.CASE_INSENSITIVE_ORDER);
			writeBatchSheet(filepath, names);
			sendEnd("Found " + names.size() + " models");
		}
		finally {
			disconnect(session);
		}
	}

	private void writeBatchSheet(String filepath, List<String> names) throws Exception {
		List<BomModel> models = new ArrayList<BomModel>();
		for (String name : names)
			models.add(new BomModel(name));
		ISpreadsheetAccess port = openWorkbook(filepath, true);
		try {
			// With no parameters and no map the sheet has only the COMPONENT column; allParams
			// forces the header.
			writeReport(port, BomReport.allParams(config, models, new ArrayList<String>(), null));
			port.save();
		}
		finally {
			port.close(false);
		}
	}

	/**
	 * Fills the ALL_PARAMS worksheet with the parameters of each model it lists, until Stop.
	 * @param limitToMap only the parameters of the parameter map
	 */
	@Override
	public ExportCellResults batchExport(String filepath, int source, boolean limitToMap) throws Exception {
		ExportCellResults results = new ExportCellResults();
		checkWorkbookName(filepath);
		sendStart("Batch export to " + filepath);
		AbstractJLISession session = connect();
		try {
			FreeBomOptions limits = getFreeOptions();
			List<ParamMapItem> map = getParamMap(limitToMap, limits, results);
			ISpreadsheetAccess port = openWorkbook(filepath, true);
			try {
				List<BomModel> models = new ArrayList<BomModel>();
				for (String name : readBatchModels(port))
					models.add(new BomModel(name));
				// A stop file left from an earlier batch is removed so this batch does not stop at
				// once.
				KillFile.delete();
				// Taken once, so models opened by this batch are not seen as in session.
				Set<String> inSession = inSession(session);
				int count = 0;
				for (BomModel m : models) {
					if (stopped())
						break;
					// The limit counts the models tried, failed ones included.
					if (limits.getMaxExpItems() > 0 && count++ >= limits.getMaxExpItems()) {
						results.setExceededMaxItems(true);
						break;
					}
					sendInfo("Exporting " + m.name);
					try {
						boolean opened = open(m.name, source, inSession, session);
						readModel(m, map, session);
						// Only models this batch opened are erased again, leaving the session as
						// it was.
						if (opened)
							fileHandler.erase(m.name, session);
					}
					catch (Exception e) {
						sendError("Error exporting " + m.name + ": " + e.getMessage());
					}
				}
				// Written even after Stop or errors, so the tried models show their parameters and
				// the rest stay blank.
				writeReport(port, allParams(models, map));
				port.save();
			}
			finally {
				port.close(false);
			}
			sendEnd("Successful Batch Export!");
		}
		finally {
			disconnect(session);
		}
		return results;
	}

	/**
	 * Sets the values of the ALL_PARAMS worksheet in each model it lists, until Stop. A model
	 * opened from the working directory or the workspace is saved and erased again.
	 */
	@Override
	public ImportResults batchImport(String filepath, int source) throws Exception {
		ImportResults results = new ImportResults();
		checkWorkbookName(filepath);
		sendStart("Batch import from " + filepath);
		AbstractJLISession session = connect();
		try {
			RawRowCollection cells;
			ISpreadsheetAccess port = openWorkbook(filepath, false);
			try {
				// Called for its check and to select ALL_PARAMS, which readWorksheet then reads.
				readBatchModels(port);
				cells = port.readWorksheet();
			}
			finally {
				port.close(false);
			}
			// the columns' parameters: a map label stands for its parameter
			Map<String, String> labels = new HashMap<String, String>();
			// Labels are matched in upper case because the headers are upper-cased below.
			if (config.getParamMap() != null) {
				for (ParamMapItem item : config.getParamMap()) {
					if (item.getParam() != null && item.getLabel() != null)
						labels.put(item.getLabel().toUpperCase(), item.getParam().toUpperCase());
				}
			}
			List<String> params = new ArrayList<String>();
			// Column 1 holds the model names, so params[c] belongs to column c+2; a blank header
			// gives an empty name, which is skipped.
			for (int c = 2; c <= cells.maxcol; c++) {
				String header = text(cells.getValue(1, c)).toUpperCase();
				params.add(labels.containsKey(header) ? labels.get(header) : header);
			}
			KillFile.delete();
			Set<String> inSession = inSession(session);
			int max = getFreeOptions().getMaxImpItems();
			int count = 0;
			for (int r = 2; r <= cells.maxrow; r++) {
				String name = text(cells.getValue(r, 1));
				if (name.length() == 0)
					continue;
				if (stopped())
					break;
				try {
					boolean opened = open(name, source, inSession, session);
					BomModel m = new BomModel(name);
					// Read without a map, so no $ variables are read; only parameters are
					// compared.
					readModel(m, null, session);
					Changes changes = new Changes();
					for (int c = 0; c < params.size(); c++) {
						String cell = text(cells.getValue(r, c + 2));
						String param = params.get(c);
						if (cell.length() > 0 && param.length() > 0 && !param.startsWith(VAR_PARAM_PREFIX)
								&& !sameValue(cell, m.params.get(param)))
							changes.values.computeIfAbsent(m, k -> new LinkedHashMap<String, String>()).put(param, cell);
					}
					// Only models with changes count toward the limit; the count is not increased
					// for unchanged ones.
					if (!changes.values.isEmpty() && max > 0 && count++ >= max) {
						results.setExceededMaxItems(true);
						break;
					}
					sendInfo("Importing " + name);
					applyChanges(changes, session, results);
					if (opened) {
						// A model this batch opened is saved to its source directory only when it
						// changed, then erased.
						if (!changes.values.isEmpty())
							fileHandler.save(name, fileHandler.getDirectory(source, session), session);
						fileHandler.erase(name, session);
					}
				}
				catch (Exception e) {
					sendError("Error importing " + name + ": " + e.getMessage());
				}
			}
			sendEnd("Successful Batch Import!");
		}
		finally {
			disconnect(session);
		}
		return results;
	}

	/**
	 * @return the models the ALL_PARAMS worksheet lists in its first column
	 * @throws NitroException if the workbook has no ALL_PARAMS worksheet
	 */
	private List<String> readBatchModels(ISpreadsheetAccess port) throws NitroException {
		if (!port.selectWorksheet(BomReport.SHEET_ALL_PARAMS, false))
			throw new NitroException("The workbook has no " + BomReport.SHEET_ALL_PARAMS
					+ " worksheet: generate the batch sheet first");
		RawRowCollection cells = port.readWorksheet();
		List<String> names = new ArrayList<String>();
		// Row 1 is the header; blank names are skipped.
		for (int r = 2; r <= cells.maxrow; r++) {
			String name = text(cells.getValue(r, 1));
			if (name.length() > 0)
				names.add(name);
		}
		return names;
	}

	private Set<String> inSession(AbstractJLISession session) throws Exception {
		// A case-insensitive set, so a name written in another case still counts as in session.
		Set<String> names = new TreeSet<String>(String.CASE_INSENSITIVE_ORDER);
		names.addAll(fileHandler.listModels(BATCH_SOURCE_SESSION, session));
		return names;
	}

	/**
	 * Opens a model from the working directory or the workspace unless it is in session.
	 * @return true if it was opened
	 */
	private boolean open(String name, int source, Set<String> inSession, AbstractJLISession session) throws Exception {
		if (inSession.contains(name))
			return false;
		// With the session as source, a model not in session cannot be opened, so that one model
		// fails.
		if (source == BATCH_SOURCE_SESSION)
			throw new NitroException("Model '" + name + "' is not in session");
		fileHandler.open(fileHandler.getDirectory(source, session), name.toLowerCase(), session);
		return true;
	}

	/**
	 * Stop asks for the batch to end by the stop file; it is deleted again.
	 */
	private boolean stopped() throws NitroException {
		if (!KillFile.exists())
			return false;
		// Deleted when seen so that the next batch does not stop at once.
		KillFile.delete();
		sendWarning("Batch stopped");
		return true;
	}

	// ****************************************************************************** other calls

	/**
	 * @return the parameter names of the models of the active assembly, sorted
	 */
	@Override
	public Vector<String> getParamList() throws Exception {
		sendStart("Reading parameters");
		AbstractJLISession session = connect();
		try {
			// Walked without a map, and every placement counts here, hidden and unreported ones
			// too.
			BomNode root = walk(getActiveModel(session), null, session);
			List<BomNode> nodes = new ArrayList<BomNode>();
			collect(root, nodes);
			Set<BomModel> models = new LinkedHashSet<BomModel>();
			for (BomNode n : nodes)
				models.add(n.model);
			sendEnd("Successful List!");
			return new Vector<String>(paramNames(models, config.isExportdesignatedonly()));
		}
		finally {
			disconnect(session);
		}
	}

	@Override
	public Vector<NitroColor> getAppColors() throws Exception {
		Vector<NitroColor> colors = new Vector<NitroColor>();
		for (SpreadsheetColor c : spreadsheetService.getAllowedColors().getColors())
			colors.add(new NitroColor(c.getRed(), c.getGreen(), c.getBlue()));
		return colors;
	}

	@Override
	public Serializable callLibFunction(String function, String rpath, Vector<Serializable> params) throws Exception {
		// Always throws; the call handler returns the exception to the client.
		throw new NitroException("Nitro-BOM has no library function " + function);
	}

	/**
	 * Opens the workbook in the spreadsheet program and leaves it to the user.
	 */
	@Override
	public void openSpreadsheet(String filename) throws Exception {
		ISpreadsheetAccess port = openWorkbook(filename, false);
		// Released rather than closed; the file name is not checked here.
		port.release();
	}

	/**
	 * @return the name of the new workbook
	 */
	@Override
	public String createNewSpreadsheet(String path) throws Exception {
		// An existing workbook is opened and saved again, not replaced; only the file name is
		// returned, without the directory.
		checkWorkbookName(path);
		ISpreadsheetAccess port = openWorkbook(path, true);
		try {
			port.save();
		}
		finally {
			port.close(false);
		}
		return new File(path).getName();
	}

	@Override
	public boolean checkNonEnglish() throws Exception {
		return spreadsheetService.newAccessObject().useNonEnglishFunctions();
	}

	// *********************************************************************************** common

	/**
	 * @throws NitroException unless the file is an .xls, .xlsx or .xlsm workbook
	 */
	private static void checkWorkbookName(String filename) throws NitroException {
		// A null name falls through the loop and is reported as 'null'.
		for (String ext : WORKBOOK_EXTENSIONS) {
			if (filename != null && filename.toLowerCase().endsWith(ext))
				return;
		}
		throw new NitroException("'" + filename + "' is not an Excel workbook (.xls, .xlsx or .xlsm)");
	}

	/**
	 * Opens the workbook, or makes a new one (written when saved) if it does not exist and create
	 * is set. Values are written as numbers where they read as numbers.
	 */
	private ISpreadsheetAccess openWorkbook(String filename, boolean create) throws NitroException {
		// Made absolute so getParent gives a directory even for a bare file name.
		File file = new File(filename).getAbsoluteFile();
		ISpreadsheetAccess port = spreadsheetService.newAccessObject();
		port.setDirectory(file.getParent());
		port.setFile(file.getName());
		port.setForceText(false);
		if (create && !file.exists())
			port.newExcelFile(false);
		else
			port.open(false);
		return port;
	}

	/**
	 * The parameter map to use, or null for none; in the free version it is cut to its size.
	 */
	private List<ParamMapItem> getParamMap(boolean apply, FreeBomOptions limits, ExportCellResults results) {
		// Entries without a parameter are dropped; an empty result becomes null, meaning no map
		// and all parameters.
		List<ParamMapItem> map = new ArrayList<ParamMapItem>();
		if (apply && config.getParamMap() != null) {
			for (ParamMapItem item : config.getParamMap()) {
				if (item.getParam() != null)
					map.add(item);
			}
		}
		if (map.isEmpty())
			return null;
		// The free limit keeps the first entries in map order: with 3 allowed and 5 entries, the
		// first 3 stay and the results are flagged.
		if (limits.getMaxExpParamMap() > 0 && map.size() > limits.getMaxExpParamMap()) {
			map = new ArrayList<ParamMapItem>(map.subList(0, limits.getMaxExpParamMap()));
			results.setExceededMaxParamMap(true);
		}
		return map;
	}

	/**
	 * The free version's limits, as the licence server gives them for the product; 0 is none.
	 */
	private FreeBomOptions getFreeOptions() {
		FreeBomOptions options = new FreeBomOptions();
		ProductValues pv = getProductData();
		// Without product data every limit stays 0, that is, no limit.
		if (pv != null) {
			options.setMaxExpItems(limit(pv, VAR_FREE_MAX_EXP_ITEMS));
			options.setMaxImpItems(limit(pv, VAR_FREE_MAX_IMP_ITEMS));
			options.setMaxExpParamMap(limit(pv, VAR_FREE_MAX_EXP_PARAM_MAP));
		}
		return options;
	}

	private static int limit(ProductValues pv, String name) {
		Object value = LicenseClientProvider.getLM().getCustomValue(pv.getFullVersion(), pv.getProductCode(), name);
		try {
			// Parsed as a double and truncated, so "25.0" gives 25; a missing or non-numeric value
			// gives 0, no limit.
			return value != null ? (int) Double.parseDouble(value.toString()) : 0;
		}
		catch (NumberFormatException e) {
			return 0;
		}
	}

	private String getActiveModel(AbstractJLISession session) throws Exception {
		FileOpenResults active = fileHandler.getActive(session);
		if (active == null || !active.hasFile())
			throw new NitroException("There is no active model in Creo");
		// Only the first file name of the active result is used.
		return active.getFilenames()[0];
	}

	/**
	 * Walks the model's component tree as the CAD options ask: skeletons, top level only,
	 * inactive components, the simplified representation; NITRO_BOM_FILTER marks the items
	 * below NOWALK hidden and NOREPORT items unreported.
	 */
	private BomNode walk(String top, List<ParamMapItem> map, AbstractJLISession session) throws Exception {
		// One BomModel per upper-case file name, so every placement of a model shares the same
		// parameters and changes.
		final Map<String, BomModel> models = new HashMap<String, BomModel>();
		// path holds the current chain of ancestors with index equal to depth; prefix order visits
		// a parent before its children, so path[depth-1] is the parent when a child is handled.
		final List<BomNode> path = new ArrayList<BomNode>();
		final boolean filters = config.isApplyFilterParams();
		// The walker callbacks cannot throw checked exceptions, so the first one is kept here; it
		// stops further descent and is thrown after the walk.
		final Exception[] error = new Exception[1];
		bomHandler.getPaths(top, true, true, false, false, false, true, session).getRoot().prefixWalk(new BomWalker() {
			@Override
			public void handleNode(BomChild child, int depth, Object data) {
				try {
					BomModel m = models.get(child.getFilename().toUpperCase());
					if (m == null) {
						m = new BomModel(child.getFilename());
						readModel(m, map, session);
						models.put(m.name.toUpperCase(), m);
					}
					BomNode parent = depth > 0 ? path.get(depth - 1) : null;
					BomNode node = new BomNode(m, parent);
					// Hidden is inherited, and a child of a NOWALK item is hidden while the NOWALK
					// item itself is not.
					node.hidden = parent != null
							&& (parent.hidden || (filters && FILTER_NOWALK.equalsIgnoreCase(parent.model.filter)));
					node.noReport = filters && FILTER_NOREPORT.equalsIgnoreCase(m.filter);
					// Deeper entries left from the previous branch are dropped before the node
					// takes its depth's slot.
					while (path.size() > depth)
						path.remove(path.size() - 1);
					path.add(node);
				}
				catch (Exception e) {
					if (error[0] == null)
						error[0] = e;
				}
			}

			@Override
			public boolean isDescend(BomChild parent, BomChild child, int depth, Object data) {
				// Descent stops after an error, past depth 1 with top level only, at skeletons
				// unless they are included, and at suppressed or excluded children when those
				// options are on.
				return error[0] == null && !(config.isToplevelonly() && depth > 1)
						&& (config.isIncludeskeletons() || !child.isSkeleton())
						&& !(config.isExcludeInactive() && child.isSuppressed())
						&& !(config.isUseSimplifiedRep() && child.isExcluded());
			}
		});
		if (error[0] != null)
			throw error[0];
		// The first handled node is the root.
		return path.get(0);
	}

	/**
	 * Reads a model's parameters (the PTC ones left out, and Smart-Sync ones when excluded) and,
	 * for the $ variables the map names, its model data.
	 */
	private void readModel(BomModel m, List<ParamMapItem> map, AbstractJLISession session) throws Exception {
		// Names are upper-cased, the form that every parameter map in the engine uses.
		for (ParameterData p : paramHandler.list(m.name, null, null, null, false, session)) {
			String name = p.getName().toUpperCase();
			String value = format(p.getValue());
			// The filter and sub-sheet parameters are kept apart and never become report or import
			// columns; a blank sub-sheet value, or any value with the option off, becomes null.
			if (name.equals(PARAM_FILTER))
				m.filter = value;
			else if (name.equals(PARAM_SUBSHEET))
				m.subSheet = config.isApplySubSheetParams() && value.trim().length() > 0 ? value.trim() : null;
			else if (!isIgnored(name) && !(config.isExcludesmartsyncparams() && name.startsWith(SMART_SYNC_PREFIX))) {
				m.params.put(name, value);
				if (p.isDesignate())
					m.designated.add(name);
			}
		}
		boolean simpRep = false;
		if (map != null) {
			for (ParamMapItem item : map)
				simpRep |= item.getParam().equalsIgnoreCase(VAR_SIMP_REP_NAME);
		}
		// Model data is fetched only when there is a map and some $ variable needs it; otherwise
		// vars stay empty and such columns show blank.
		if (map != null && (simpRep || config.hasMaterialParam() || config.hasBoundingBoxParams()
				|| config.hasLengthUnitsParam() || config.hasMassUnitsParam())) {
			ModelInfo info = fileHandler.getModelInfo(m.name, session);
			m.vars.put(VAR_PARAM_CUR_MATL, nz(info.getMaterialFile()));
			m.vars.put(VAR_PARAM_UNITS_LEN, nz(info.getLengthUnits()));
			m.vars.put(VAR_PARAM_UNITS_MASS, nz(info.getMassUnits()));
			m.vars.put(VAR_SIMP_REP_NAME, nz(info.getSimpRepName()));
			double[] box = info.getBoundingBox();
			if (box != null) {
				m.vars.put(VAR_PARAM_BBOX_X, format(box[0]));
				m.vars.put(VAR_PARAM_BBOX_Y, format(box[1]));
				m.vars.put(VAR_PARAM_BBOX_Z, format(box[2]));
				// The volume is the product of the three box values, e.g. 2 × 3 × 4 gives 24.
				m.vars.put(VAR_PARAM_BBOX_VOL, format(box[0] * box[1] * box[2]));
			}
		}
	}

	private static boolean isIgnored(String name) {
		for (String ignore : IGNORE_PARAMS) {
			if (ignore.equalsIgnoreCase(name))
				return true;
		}
		return false;
	}

	private static String nz(String s) {
		return s != null ? s : "";
	}

	/**
	 * @return a value as the reports show it: numbers without trailing zeros, booleans YES or NO
	 */
	private static String format(Object value) {
		if (value == null)
			return "";
		// Trailing zeros are stripped and no exponent is used: 2.50 gives "2.5", 1.0E7 gives
		// "10000000".
		if (value instanceof Double)
			return BigDecimal.valueOf((Double) value).stripTrailingZeros().toPlainString();
		if (value instanceof Boolean)
			return ((Boolean) value) ? "YES" : "NO";
		return value.toString();
	}

	/**
	 * Checks the licence, then opens a session with the CAD system.
	 */
	private AbstractJLISession connect() throws Exception {
		// The licence is checked before the CAD connection; every failure is sent as an error and
		// then thrown.
		String errorMsg = LicenseUtil.validLicenseString(NitroBomActivator.thisInstance.getProductCode());
		if (errorMsg != null) {
			sendError("Error connecting to Pro/E: " + errorMsg);
			throw new NitroException(errorMsg);
		}
		JLStatus status = connHandler.connect("pro/e");
		if (status.getMessage() != null) {
			sendError("Error connecting to Pro/E: " + status.getMessage());
			throw new NitroException(status.getMessage());
		}
		if (status.isExpired()) {
			sendError("Your JShell session has expired, please reconnect.");
			throw new NitroException("Your JShell session has expired, please reconnect.");
		}
		return connHandler.getSession(status.getSessionId());
	}

	private void disconnect(AbstractJLISession session) {
		// A failure here is only printed, so disconnecting in a finally block never hides the
		// exception of the call itself.
		try {
			connHandler.disconnect(session);
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}
}
