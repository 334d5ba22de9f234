/*
 * Interprets a workbook's function rows against the CAD session. run opens the workbook, connects
 * and hands NitroCELL_MAIN to runSheet, which reads one row at a time, resolves its arguments in
 * readArgs and dispatches the function name in call. EXECTAB and BATCH_START recurse back into
 * runSheet and runBatch. All levels share the JobData (sheet stack, goto row, Register, active
 * model, working directory, keep rules, open files, stop status) and the sheet field, which tells
 * unqualified cell references where they live. Every exit path still disconnects, saves and closes
 * the workbook.
 */
package com.zalsafen.nitro.nitrocell.internal;

import com.zalsafen.nitro.common.DebugHandler;
import com.zalsafen.nitro.common.NitroException;
import com.zalsafen.nitro.common.NitroFunctionInfo;
import com.zalsafen.nitro.common.NitroUtilities;
import com.zalsafen.nitro.jlink.data.DimData;
import com.zalsafen.nitro.jlink.data.ParameterData;
import com.zalsafen.nitro.nitrocell.common.JobData;
import com.zalsafen.nitro.nitrocell.common.KeepCollection;
import com.zalsafen.nitro.nitrocell.common.KeepData;
import com.zalsafen.nitro.nitrocell.common.NitroCellFunctionArgs;
import com.zalsafen.nitro.nitrocell.common.NitroCellUtilities;
import com.zalsafen.nitro.nitrocell.common.Register;
import com.zalsafen.nitro.nitrocell.common.internal.CellConfig;
import com.zalsafen.nitro.nitrocell.common.internal.INitroCell;
import com.zalsafen.nitro.nitrocell.common.internal.KillFile;
import com.zalsafen.spreadsheet.ISpreadsheetAccess;
import com.zalsafen.spreadsheet.data.RawRowCollection;
import com.zalsafen.spreadsheet.data.RawRowData;

import java.io.File;
import java.util.List;
import java.util.Vector;

/**
 * One run of a workbook's automation (DO IT). NitroCELL_MAIN and the Execute sheets hold one
 * function a row: its name, then the four positional arguments (source model, source object,
 * target model, target object); the row's result or error is written to its RESULT column. A
 * blank model argument means the active model. An argument "REG:name" (but the target object,
 * which names what is set) stands for the value of that Register variable. The stop file is
 * polled between rows.
 */
class CellAutomation
{
	/**
	 * Function names as call matches them after the FUNCTION cell is upper-cased. NitroCell also
	 * writes EXECTAB, BATCH_START and SEND_RESULTS into NitroCELL_MAIN rows when it adds sheets.
	 */
	static final String EXECTAB = "EXECTAB";
	static final String BATCH_START = "BATCH_START";
	static final String SEND_RESULTS = "SEND_RESULTS";
	static final String GOTO = "GOTO";
	static final String GET_PARAM = "GET_PARAM";
	static final String SET_PARAM = "SET_PARAM";
	static final String GET_DIM = "GET_DIM";
	static final String SET_DIM = "SET_DIM";
	static final String SET_REG = "SET_REG";
	static final String OPEN_MODEL = "OPEN_MODEL";
	static final String SET_ACTIVE = "SET_ACTIVE";
	static final String SET_WORKDIR = "SET_WORKDIR";
	static final String SAVE_MODEL = "SAVE_MODEL";
	static final String CLOSE_MODEL = "CLOSE_MODEL";
	static final String KEEP = "KEEP";

	/** name, arguments (source model, source object, target model, target object), description */
	private static final String[][] FUNCTIONS = {
		{ EXECTAB, "EXECTAB( , sheet, , )", "Runs the rows of an Execute worksheet" },
		{ BATCH_START, "BATCH_START( , sheet, , )", "Runs a Batch worksheet: for each row, sets the Register variables of its columns and runs its Execute worksheet" },
		{ SEND_RESULTS, "SEND_RESULTS( , sheet, model, )", "Sends the values of a Data worksheet to the models (blank MODEL column: the given or the active model)" },
		{ GOTO, "GOTO( , row, , )", "Goes on at the given row of the worksheet" },
		{ GET_PARAM, "GET_PARAM(model, parameter, , cell|REG:name)", "Reads a model parameter into a cell or a Register variable" },
		{ SET_PARAM, "SET_PARAM( , value|REG:name, model, parameter)", "Sets a model parameter from a value (or a formula's result) or a Register variable" },
		{ GET_DIM, "GET_DIM(model, dimension, , cell|REG:name)", "Reads a model dimension into a cell or a Register variable" },
		{ SET_DIM, "SET_DIM( , value|REG:name, model, dimension)", "Sets a model dimension" },
		{ SET_REG, "SET_REG( , value|REG:name, , REG:name)", "Sets a Register variable" },
		{ OPEN_MODEL, "OPEN_MODEL( , file, , )", "Opens a model file of the working directory; it becomes the active model" },
		{ SET_ACTIVE, "SET_ACTIVE(model, , , )", "Makes the model the active model of the run" },
		{ SET_WORKDIR, "SET_WORKDIR( , directory, , )", "Sets the working directory (relative to the current one)" },
		{ SAVE_MODEL, "SAVE_MODEL(model, , , )", "Regenerates the model and saves it into the working directory, deleting what the settings delete and KEEP does not keep" },
		{ CLOSE_MODEL, "CLOSE_MODEL(model, , , )", "Closes a model opened by OPEN_MODEL" },
		{ KEEP, "KEEP(model, feature, component, relations)", "Keeps suppressed features, components (names or patterns) and relations (YES) of the models when saving" },
	};

	/**
	 * Engine that gives this run its workbook access, CAD session, handlers and message channel.
	 */
	private final NitroCell cell;
	/**
	 * One JobData for the whole run, shared by every nested sheet; execAutomation builds a new
	 * CellAutomation for each run, so each run starts from a fresh one.
	 */
	private final JobData job = new JobData();
	/**
	 * Set by run; every other method reads and writes through it, so none may be called before run
	 * has opened the workbook.
	 */
	private ISpreadsheetAccess port;
	/** the worksheet whose rows are running */
	private String sheet = null;
	/** how many Batch worksheets are running: errors then skip the batch row */
	private int batchDepth = 0;

	CellAutomation(NitroCell cell)
	{
		this.cell = cell;
	}

	static Vector<NitroFunctionInfo> listFunctions()
	{
		Vector<NitroFunctionInfo> list = new Vector<NitroFunctionInfo>();
		for (String[] f : FUNCTIONS)
			list.add(new NitroFunctionInfo(f[0], f[1], f[2]));
		return list;
	}

	/**
	 * Runs NitroCELL_MAIN against the CAD session and saves the workbook with the results.
	 * @return ERROR_NON_NITROCELL for a workbook without NitroCELL_MAIN, else ERROR_NONE
	 */
	int run(String file) throws Exception
	{
		// Removes a stop file left over from earlier, so an old stop request cannot end this run
		// at its first row.
		KillFile.delete();
		port = cell.openWorkbook(file);
		try {
			// Checked before connecting, so a workbook that is not a Nitro-CELL workbook never
			// opens a CAD session.
			if (!port.worksheetExists(INitroCell.MAIN_SHEET_NAME)) {
				cell.sendWarning("The workbook has no " + INitroCell.MAIN_SHEET_NAME + " worksheet");
				return INitroCell.ERROR_NON_NITROCELL;
			}
			// A licence or connection failure throws from here, and only the outer finally runs:
			// the workbook is closed without being saved.
			cell.connect();
			try {
				// The workbook's own directory becomes the base for relative OPEN_MODEL and
				// SET_WORKDIR paths and the save target of SAVE_MODEL.
				job.setWorkingDir(new File(file).getAbsoluteFile().getParent());
				job.setActiveModel(cell.getActiveModel());
				cell.sendInfo("Executing " + file);
				runSheet(INitroCell.MAIN_SHEET_NAME);
			} finally {
				// Disconnect and save also run when an exception escapes runSheet, so the RESULT
				// cells written so far are kept.
				cell.disconnect();
				port.save();
			}
		} finally {
			port.close(false);
		}
		// runBatch resets STOP_SKIP after every batch row, so by this point only STOP or ERROR can
		// remain to report.
		if (job.getStopStatus() == NitroCellUtilities.STOP_STOP) {
			cell.sendWarning(NitroCellUtilities.MSG_STOP_AUTOMATION);
		}
		else if (job.getStopStatus() == NitroCellUtilities.STOP_ERROR) {
			cell.sendError("Automation ended on an error, see the RESULT column");
		}
		// Reached after a stop or an error as well: the outcome is carried by the messages and the
		// RESULT cells, not by the return code.
		cell.sendEnd("Automation finished");
		return INitroCell.ERROR_NONE;
	}

	/**
	 * @return true once the run is to end: stopped by the stop file, or by an error
	 */
	private boolean stopped() throws NitroException
	{
		// The stop file is consulted only while no status is set, so a recorded ERROR or SKIP is
		// never replaced by STOP; once set, every later check returns true.
		if (job.getStopStatus() == NitroCellUtilities.STOP_NONE && KillFile.exists())
			job.setStopStatus(NitroCellUtilities.STOP_STOP);
		return job.getStopStatus() != NitroCellUtilities.STOP_NONE;
	}

	/**
	 * Runs the rows of NitroCELL_MAIN or an Execute sheet, from the second on, in order or as GOTO
	 * directs.
	 */
	private void runSheet(String name) throws Exception
	{
		// NitroCELL_MAIN is accepted by its name; any other sheet needs the Execute header.
		if (!name.equals(INitroCell.MAIN_SHEET_NAME) && cell.getSheetType(port, name) != NitroCell.SHEET_EXECUTE)
			throw new NitroException("'" + name + "' is not an Execute Worksheet");
		// A sheet already on the stack, reached directly or through other sheets, would recurse
		// without end, so that EXECTAB fails as its row's error instead.
		if (job.isOnStack(name))
			throw new NitroException("Worksheet '" + name + "' is already running");
		job.stackPush(name);
		// The caller's sheet is saved here and restored in finally, so that after a nested EXECTAB
		// returns, readArgs and put again resolve the caller's cell references.
		String caller = sheet;
		sheet = name;
		long start = System.currentTimeMillis();
		try {
			int row = 2;
			// The used range is read again before every row, so rows that put writes below the
			// current end are still run. A GOTO past the end stops the sheet.
			while (row <= port.getUsedRange(name).rowlimit && !stopped()) {
				// Reads columns 1 to 5 of this row only; values are looked up by (row, column).
				RawRowCollection rr = port.readRange(port.sheetrangeref(name, 1, row, 5, row));
				String function = trim(rr.getValue(row, 1));
				// Cleared before each row so that only this row's GOTO can redirect. A nested
				// runSheet also clears it in its finally, so a GOTO inside a called sheet never
				// moves the caller.
				job.setGotoRow(0);
				// Rows with a blank FUNCTION cell are skipped, and their RESULT cell is left as it
				// is.
				if (function != null) {
					// readArgs runs outside the try. A failing argument, such as an unset Register
					// variable, leaves RESULT unwritten and throws out of this sheet, to the
					// calling row's handler or, from NitroCELL_MAIN, out of run.
					NitroCellFunctionArgs args = readArgs(rr, row);
					cell.sendInfo(name + " row " + row + ": " + function);
					long t = System.currentTimeMillis();
					String result;
					try {
						// Only the function name is upper-cased; argument values keep their case.
						result = call(function.toUpperCase(), args);
					} catch (Exception e) {
						// Any exception, including one from a nested sheet, becomes this row's
						// result. Inside a batch the status becomes STOP_SKIP, so runBatch
						// abandons only the current batch row; otherwise STOP_ERROR ends the whole
						// run at the next stopped check.
						result = "ERROR: " + e.getMessage();
						cell.sendError(name + " row " + row + ": " + function + ": " + e.getMessage());
						if (job.getStopStatus() == NitroCellUtilities.STOP_NONE)
							job.setStopStatus(batchDepth > 0 ? NitroCellUtilities.STOP_SKIP : NitroCellUtilities.STOP_ERROR);
					}
					// The timing covers everything the row did, nested sheets included.
					DebugHandler.getInstance().sendPerformance(NitroCellUtilities.DEBUG_FUNCTION_KEY, function + "(" + args + ")", System.currentTimeMillis() - t);
					// Column 6 is RESULT.
					port.writeRange(port.sheetrangeref(name, 6, row, 6, row), result);
				}
				// Example: GOTO 2 on row 7 runs row 2 next. A GOTO back to an earlier row repeats
				// until the stop file or an error ends the run.
				row = job.getGotoRow() > 0 ? job.getGotoRow() : row + 1;
			}
		} finally {
			sheet = caller;
			job.setGotoRow(0);
			job.stackPop();
			DebugHandler.getInstance().sendPerformance(NitroCellUtilities.DEBUG_SHEET_KEY, name, System.currentTimeMillis() - start);
		}
	}

	/**
	 * Keeps each raw cell (the Orig values) next to its resolved form, because value() needs the
	 * raw source object to recognise a REG: name. The target object is only trimmed, since it
	 * names where a result goes.
	 */
	private NitroCellFunctionArgs readArgs(RawRowCollection rr, int row) throws Exception
	{
		NitroCellFunctionArgs args = new NitroCellFunctionArgs();
		args.setRowid(row);
		args.setOrigSourceModel(rr.getValue(row, 2));
		args.setOrigSourceObject(rr.getValue(row, 3));
		args.setOrigTargetModel(rr.getValue(row, 4));
		args.setOrigTargetObject(rr.getValue(row, 5));
		args.setSourceModel(resolve(args.getOrigSourceModel()));
		args.setSourceObject(resolve(args.getOrigSourceObject()));
		args.setTargetModel(resolve(args.getOrigTargetModel()));
		args.setTargetObject(trim(args.getOrigTargetObject()));
		// When the SOURCE OBJECT cell holds a formula, its text is passed along next to the
		// computed value read with the row; sheet equals the running sheet at this point.
		String formula = port.readRangeFormulas(port.sheetrangeref(sheet, 3, row, 3, row)).getValue(row, 3);
		if (formula != null && formula.startsWith("="))
			args.setSourceObjectFormula(formula);
		return args;
	}

	/**
	 * @return the argument, a Register variable's value in its place; null for a blank one
	 */
	private String resolve(String arg) throws Exception
	{
		arg = trim(arg);
		// A Register value is turned into text here; value() reads the raw cell again when the
		// typed value is needed.
		return Register.isRegName(arg) ? Register.getStringValue(register(arg)) : arg;
	}

	private Object register(String name) throws NitroException
	{
		// An unset variable throws rather than yielding null, so a misspelled name fails the row.
		if (!job.getRegister().exists(name))
			throw new NitroException("The Register variable " + name + " is not set");
		return job.getRegister().getValue(name);
	}

	private String call(String function, NitroCellFunctionArgs a) throws Exception
	{
		switch (function) {
		case EXECTAB:
			runSheet(required(a.getSourceObject(), "worksheet"));
			return "OK";
		case BATCH_START:
			runBatch(required(a.getSourceObject(), "worksheet"));
			return "OK";
		case SEND_RESULTS:
			return sendResults(required(a.getSourceObject(), "worksheet"), a.getTargetModel()) + " values sent";
		case GOTO: {
			// The row number is the resolved source object, so it may come from a Register
			// variable. Row 1 is the header and is refused.
			int row = Register.getIntValue(required(a.getSourceObject(), "row"));
			if (row < 2)
				throw new NitroException("GOTO row " + row + " is the header or outside the worksheet");
			job.setGotoRow(row);
			return "OK";
		}
		case GET_PARAM:
			// Uses the first parameter whose name matches.
			return put(a, param(model(a.getSourceModel()), required(a.getSourceObject(), "parameter")).getValue());
		case SET_PARAM: {
			String model = model(a.getTargetModel());
			ParameterData p = param(model, required(a.getTargetObject(), "parameter"));
			// The value follows the parameter's type. Example: the text "3.5" for a DOUBLE
			// parameter is set as 3.5, and the result shows the converted value.
			Object value = convert(p.getType(), value(a));
			cell.getParamHandler().set(model, p.getName(), value, cell.getSession());
			return String.valueOf(value);
		}
		case GET_DIM: {
			String model = model(a.getSourceModel());
			String name = required(a.getSourceObject(), "dimension");
			// The dimension handler is asked with the name as filter; only the first match is
			// read.
			List<DimData> dims = cell.getDimHandler().list(model, name, null, false, cell.getSession());
			if (dims.isEmpty())
				throw new NitroException("Dimension " + name + " is not in model " + model);
			return put(a, dims.get(0).getValue());
		}
		case SET_DIM: {
			// Dimensions always take a number, whatever the source holds.
			double value = Register.getDoubleValue(value(a));
			cell.getDimHandler().set(model(a.getTargetModel()), required(a.getTargetObject(), "dimension"), value, cell.getSession());
			return String.valueOf(value);
		}
		case SET_REG: {
			// The target must name a variable, because put would otherwise write the value into a
			// cell.
			if (!Register.isRegName(a.getTargetObject()))
				throw new NitroException("The target must be a Register variable (REG:name)");
			return put(a, value(a));
		}
		case OPEN_MODEL: {
			File file = file(required(a.getSourceObject(), "model file"));
			// The model name the handler returns is recorded as opened by this run, so CLOSE_MODEL
			// accepts it; it also becomes the active model.
			String model = cell.getFileHandler().open(file.getParent(), file.getName(), cell.getSession());
			job.addOpenFile(model);
			job.setActiveModel(model);
			return model;
		}
		case SET_ACTIVE: {
			String model = required(a.getSourceModel(), "model");
			// The listing's result is discarded: only an exception from it stops the model from
			// becoming active.
			cell.getParamHandler().list(model, null, null, null, false, cell.getSession());
			job.setActiveModel(model);
			return model;
		}
		case SET_WORKDIR: {
			// Example: with working directory /w, the argument out gives /w/out. The directory
			// must already exist.
			File dir = file(required(a.getSourceObject(), "directory"));
			if (!dir.isDirectory())
				throw new NitroException("No directory " + dir);
			job.setWorkingDir(dir.getPath());
			return dir.getPath();
		}
		case SAVE_MODEL: {
			String model = model(a.getSourceModel());
			// Deletions come before the regenerate and the save, so the saved file is without
			// them.
			applyDeleteOptions(model);
			cell.getFileHandler().regenerate(model, null, false, cell.getSession());
			cell.getFileHandler().save(model, job.getWorkingDir(), cell.getSession());
			return "Saved in " + job.getWorkingDir();
		}
		case CLOSE_MODEL: {
			String model = model(a.getSourceModel());
			// Only models that OPEN_MODEL opened in this run may be closed.
			if (!job.isFileOpen(model))
				throw new NitroException("Model " + model + " was not opened by " + OPEN_MODEL);
			cell.getFileHandler().erase(model, cell.getSession());
			job.removeOpenFile(model);
			// When the closed model was the active one, the session's active model takes over;
			// that may be null, and then calls without a model fail in model().
			if (model.equalsIgnoreCase(job.getActiveModel()))
				job.setActiveModel(cell.getActiveModel());
			return "OK";
		}
		case KEEP: {
			// A blank model gives the rule key "*". Rows with the same key add to one KeepData, so
			// features and components accumulate, and the relations flag follows the last row that
			// sets it.
			String file = a.getSourceModel() != null ? a.getSourceModel() : "*";
			KeepData keep = job.findKeep(file);
			if (keep == null) {
				keep = new KeepData(file);
				job.addKeep(keep);
			}
			if (a.getSourceObject() != null)
				keep.addFeature(a.getSourceObject());
			if (a.getTargetModel() != null)
				keep.addComponent(a.getTargetModel());
			if (a.getTargetObject() != null)
				keep.setKeepRelations(NitroUtilities.getBooleanValue(a.getTargetObject()));
			return "OK";
		}
		}
		throw new NitroException("Unknown function " + function);
	}

	/**
	 * Runs a Batch sheet: for each row, its columns from the third on set the Register variables their
	 * header names, then the Execute sheet of the first column runs. An error skips the rest of that
	 * batch row only.
	 */
	private void runBatch(String name) throws Exception
	{
		// Only a sheet with the Batch header is accepted.
		if (cell.getSheetType(port, name) != NitroCell.SHEET_BATCH)
			throw new NitroException("'" + name + "' is not a Batch Worksheet");
		// At least columns 1 and 2 are read, even when the used range is narrower.
		int cols = Math.max(2, port.getUsedRange(name).collimit);
		// The header row is read once; its names are used for every batch row.
		RawRowCollection header = port.readRange(port.sheetrangeref(name, 1, 1, cols, 1));
		// While batchDepth is above zero, runSheet records a row error as STOP_SKIP instead of
		// STOP_ERROR. The finally restores the count even when the sheet throws.
		batchDepth++;
		try {
			// stopped is checked before every batch row, so the stop file and a real STOP_ERROR
			// end the batch.
			for (int row = 2; row <= port.getUsedRange(name).rowlimit && !stopped(); row++) {
				RawRowCollection rr = port.readRange(port.sheetrangeref(name, 1, row, cols, row));
				String execute = trim(rr.getValue(row, 1));
				if (execute == null)
					continue;
				String result = "OK";
				try {
					for (int col = 3; col <= cols; col++) {
						// Columns with a blank header are not copied into the Register.
						if (trim(header.getValue(1, col)) != null)
							job.getRegister().set(header.getValue(1, col), rr.getValue(row, col));
					}
					runSheet(execute);
				} catch (Exception e) {
					result = NitroCellUtilities.MSG_SKIP_BATCH + ": " + e.getMessage();
				}
				// A row error inside the Execute sheet left STOP_SKIP. It becomes this row's
				// result and is reset so the next batch row runs; a STOP from the stop file stays
				// and ends the loop.
				if (job.getStopStatus() == NitroCellUtilities.STOP_SKIP) {
					result = NitroCellUtilities.MSG_SKIP_BATCH;
					job.setStopStatus(NitroCellUtilities.STOP_NONE);
				}
				// Column 2 is the Batch sheet's RESULT.
				port.writeRange(port.sheetrangeref(name, 2, row, 2, row), result);
			}
		} finally {
			batchDepth--;
		}
	}

	/**
	 * Sends each row of a Data sheet to its model: dimensions by DIMENSION rows, parameters else.
	 * @return the number of values sent
	 */
	private int sendResults(String name, String model) throws Exception
	{
		if (cell.getSheetType(port, name) != NitroCell.SHEET_DATA)
			throw new NitroException("'" + name + "' is not a Data Worksheet");
		int last = port.getUsedRange(name).rowlimit;
		// A sheet with only its header row sends nothing.
		if (last < 2)
			return 0;
		// Reads columns 1 to 4 of all data rows in one call.
		RawRowCollection rows = port.readRange(port.sheetrangeref(name, 1, 2, 4, last));
		int count = 0;
		for (RawRowData r : rows.getData()) {
			// The model is worked out before the NAME check. A row with blank MODEL and NAME
			// therefore still throws when no model is given and none is active.
			String target = trim(rows.getValue(r.rowid, 1)) != null ? trim(rows.getValue(r.rowid, 1)) : model(model);
			String valueName = trim(rows.getValue(r.rowid, 3));
			if (valueName == null)
				continue;
			String value = rows.getValue(r.rowid, 4);
			// A TYPE of DIMENSION, in any case, sets a dimension. Any other TYPE is ignored, and
			// the parameter's own type drives the conversion.
			if (NitroCell.TYPE_DIMENSION.equalsIgnoreCase(trim(rows.getValue(r.rowid, 2)))) {
				cell.getDimHandler().set(target, valueName, Register.getDoubleValue(value), cell.getSession());
			}
			else {
				ParameterData p = param(target, valueName);
				// A blank VALUE becomes "" before conversion.
				cell.getParamHandler().set(target, p.getName(), convert(p.getType(), value == null ? "" : value), cell.getSession());
			}
			// Only rows with a NAME are counted. Example: five rows, one with a blank NAME, gives
			// 4.
			count++;
		}
		return count;
	}

	/**
	 * Before a save, deletes the model's suppressed features and components and its relations, as
	 * the settings ask, but those the KEEP rules for the model keep.
	 */
	private void applyDeleteOptions(String model) throws Exception
	{
		CellConfig config = cell.getConfig();
		// A null result means no KEEP rule applies, and every suppressed item listed is deleted.
		KeepCollection keeps = job.getKeepsForFile(model);
		// The first pass handles features and the second handles components, each only when its
		// setting asks for deletion.
		for (boolean components : new boolean[] { false, true }) {
			if (!(components ? config.isDeleteSuppressedComponents() : config.isDeleteSuppressedFeatures()))
				continue;
			for (String name : cell.getFeatureHandler().listSuppressed(model, components, cell.getSession())) {
				if (keeps == null || !(components ? keeps.matchComponent(name) : keeps.matchFeature(name)))
					cell.getFeatureHandler().delete(model, name, components, cell.getSession());
			}
		}
		// Relations are deleted only when the setting asks and no KEEP rule for the model keeps
		// them.
		if (config.isDeleteModelRelations() && (keeps == null || !keeps.isKeepRels()))
			cell.getFileHandler().deleteRelations(model, cell.getSession());
	}

	/**
	 * Writes a value to the target object: a Register variable (REG:name) or a cell (of this sheet
	 * unless the reference names one).
	 * @return the value as text
	 */
	private String put(NitroCellFunctionArgs a, Object value) throws Exception
	{
		// A reference containing '!' already names its sheet and is used as given; anything else
		// is qualified with the running sheet.
		String target = required(a.getTargetObject(), "target cell or Register variable");
		if (Register.isRegName(target))
			job.getRegister().set(target, value);
		else
			port.writeRange(target.indexOf('!') >= 0 ? target : port.sheetrangeref(sheet, target), value);
		return String.valueOf(value);
	}

	/**
	 * @return the source value: a Register variable's value with its type, else the source object (a
	 * formula's result)
	 */
	private Object value(NitroCellFunctionArgs a) throws Exception
	{
		// The raw cell is checked, not the resolved one, so a Register value keeps its type (a
		// number stays a number) instead of the text form that resolve produced.
		String source = trim(a.getOrigSourceObject());
		return required(Register.isRegName(source) ? register(source) : a.getSourceObject(), "value");
	}

	private ParameterData param(String model, String name) throws Exception
	{
		List<ParameterData> params = cell.getParamHandler().list(model, name, null, null, false, cell.getSession());
		if (params.isEmpty())
			throw new NitroException("Parameter " + name + " is not in model " + model);
		return params.get(0);
	}

	/**
	 * @return the value as the parameter type takes it
	 */
	private static Object convert(String type, Object value) throws Exception
	{
		// Any type other than these three, such as STRING, is set as text.
		if ("DOUBLE".equals(type))
			return Register.getDoubleValue(value);
		if ("INTEGER".equals(type))
			return Register.getIntValue(value);
		if ("BOOL".equals(type))
			return Register.getBooleanValue(value);
		return Register.getStringValue(value);
	}

	/**
	 * @return the model, or the active model for a blank one
	 */
	private String model(String model) throws NitroException
	{
		// An explicit model is returned as given, without checking that it exists.
		if (model != null)
			return model;
		if (job.getActiveModel() == null)
			throw new NitroException("No model given and no active model");
		return job.getActiveModel();
	}

	private File file(String name)
	{
		// Relative names are resolved against the run's working directory, not the process's.
		return NitroUtilities.isRelativePath(name) ? new File(job.getWorkingDir(), name) : new File(name);
	}

	private static <T> T required(T value, String what) throws NitroException
	{
		if (value == null)
			throw new NitroException("Missing " + what);
		return value;
	}

	private static String trim(String s)
	{
		// Whitespace-only and null both become null, so blank cells and missing arguments reach
		// required() and model() as one case.
		return s == null || s.trim().isEmpty() ? null : s.trim();
	}
}
