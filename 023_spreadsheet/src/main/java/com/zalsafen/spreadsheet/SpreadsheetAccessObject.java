package com.zalsafen.spreadsheet;

import com.zalsafen.nitro.common.NitroException;
import com.zalsafen.nitro.common.SpreadsheetException;
import com.zalsafen.spreadsheet.data.AddinData;
import com.zalsafen.spreadsheet.data.HyperlinkData;
import com.zalsafen.spreadsheet.data.RangeLimits;
import com.zalsafen.spreadsheet.data.RawRowCollection;
import com.zalsafen.spreadsheet.data.RawRowData;
import com.zalsafen.spreadsheet.data.SpreadsheetBorder;
import com.zalsafen.spreadsheet.data.SpreadsheetFill;
import com.zalsafen.spreadsheet.data.SpreadsheetFont;
import com.zalsafen.spreadsheet.data.TableStyleFlags;

import java.text.DecimalFormat;
import java.util.List;
import java.util.Map;

/**
 * <h2>Classname: SpreadsheetAccessObject</h2>
 * <P>
 * This object enables a class to access the functions implemented
 * in the ISpreadsheetFunctions interface. All spreadsheet operations
 * are delegated to the function handler set via setFuncHandler().
 * <P>
 * This class implements the ISpreadsheetAccess interface.
 */
public class SpreadsheetAccessObject implements ISpreadsheetAccess {

	/**
	 * This is null until setFuncHandler() is called. Every spreadsheet operation in this class
	 * dereferences it, so a handler must be set first.
	 */
	private ISpreadsheetFunctions funcs = null;
	
	/**
	 * The default file name has no directory part. The folder is kept separately in directory.
	 */
	private String file = "PS_XLSTEMP_FILE.xls";
	private String directory = null;
    @SuppressWarnings("unused")
	private boolean displayAlerts = false; // display warnings
    @SuppressWarnings("unused")
	private boolean exitConfirm = true;
    @SuppressWarnings("unused")
	private boolean forceText = true;
    /**
     * This is only changed through setConnected(). Nothing in this class sets it on its own, so
     * the flag reflects only what callers report.
     */
    private boolean connected = false;
    @SuppressWarnings("unused")
	private boolean visible = true;
    @SuppressWarnings("unused")
	private int cutCopyMode = 0;
    @SuppressWarnings("unused")
	private String pasteMode = "ALL";
    /**
     * This must stay consistent with pasteMode. setPasteMode() changes both together, and the
     * defaults name the same mode.
     */
    @SuppressWarnings("unused")
	private int pasteModeCode = 7; // default to "ALL"
    @SuppressWarnings("unused")
	private String windowState = "normal"; // default to normal state
	/**
	 * This is working storage created by the handler. It is replaced or cleared every time
	 * setFuncHandler() runs, so data set through setSheetData() lasts only until the next handler
	 * change.
	 */
	private Object sheetData = null;
    
    /**
     * Objects exchanged within this object's functions
     */
    protected Object copyrangevar = null;

    /**
     * The constructor sets only the default file and directory. No handler is set, so every
     * spreadsheet operation fails until setFuncHandler() is called.
     */
    public SpreadsheetAccessObject() {
        file = "PS_XLSTEMP_FILE.xls";
        // The working directory is read once at construction, so later changes to the user.dir
        // property are not picked up. setDirectory() can replace it.
        directory = System.getProperty("user.dir");
    }    
    
    /**
     * Method: setFuncHandler
     * This method sets the implementation that will handle the
     * execution of the functions defined in the ISpreadsheetFunctions
     * interface. When a handler is given, a new data object is
     * created by it; otherwise the data object is cleared.
     * @param funcs The ISpreadsheetFunctions implementation to be used for this object
     */
    public void setFuncHandler(ISpreadsheetFunctions funcs) {
    	// The handler is stored before the data object is made. A non-null handler always builds a
    	// fresh data object, so whatever setSheetData() stored earlier is replaced on every call,
    	// even when the same handler is set again.
    	this.funcs = funcs;
    	if (funcs != null) {
    		sheetData = funcs.makeDataObject();
    	}
    	else {
    		// With no handler the data object is dropped as well, so sheetData never outlives the
    		// handler that created it. Every delegating method dereferences funcs, so after this
    		// branch they throw NullPointerException until a handler is set again.
    		sheetData = null;
    	}
    }

    /**
     * Method: setFile
     * This method sets the path for the file to
     * be used by the methods. Example: "C:\TEST FILE.xlsx"
     * @param file The path to the workbook file to be accessed.
     */
    public void setFile(String file) {
        // The path is stored as given, with no check. Null or empty values are accepted here.
        this.file = file;
    }
    
    /**
     * Method: setVisible
     * This method sets whether or not the application window
     * will be made visible, and passes the setting on to the
     * function handler.
     * @param visible True if the application window should be made visible.
     * @throws NitroException If the application cannot be made visible.
     */
    public void setVisible(boolean visible) throws NitroException {
    	// The field is recorded before the handler call, so any isVisible() read the handler makes
    	// on this object during appVisible() sees the new value. If the handler throws, the field
    	// still holds the new value.
    	this.visible = visible;
    	funcs.appVisible(this);
    }
    
    /**
     * Method: setCutCopyMode
     * This method sets the "cut" or "copy" mode for the
     * copy and paste functions.
     * @param mode The parameter indicating the "cut" or "copy" mode for
     * copy and paste functions.
     * @throws NitroException If the mode is neither "cut" nor "copy".
     */
    public void setCutCopyMode(int mode) throws NitroException {
    	// only the cut and copy modes are accepted
    	if ((mode != 0) && (mode != 1)) {
    		throw new NitroException("cutCopyMode must be MODE_CUT or MODE_COPY");
    	}
    	// This line is reached only for 0 or 1. The field starts at 0 and only this line changes
    	// it within this class, so cutCopyMode is always 0 or 1.
    	cutCopyMode = mode;
    }
    
    /**
     * Method: setPasteMode
     * This method sets the "paste" mode for the
     * copy and paste functions. Unknown codes fall back to "ALL".
     * @param mode The "paste" mode the copy and paste functions should use.
     */
    public void setPasteMode(int mode) {
    	// The code is stored first and may be overwritten by the default branch. After this method
    	// returns, pasteModeCode and pasteMode always describe the same mode.
    	pasteModeCode = mode;
    	switch(mode) {
		case 7:
			pasteMode = "ALL";
			break;
		case 3:
			pasteMode = "Comments";
			break;
		case 2:
			pasteMode = "ExceptBorders-All";
			break;
		case 4:
			pasteMode = "Formats";
			break;
		case 5:
			pasteMode = "Formulas";
			break;
		case 6:
			pasteMode = "Values";
			break;
		case 8:
			pasteMode = "Validations";
			break;
		default:
			pasteMode = "ALL";
			// Unknown codes, such as 0, 1 or 9, are normalised to 7 along with the name.
			// getPasteModeCode() therefore never returns a code without a name. For example,
			// setPasteMode(1) leaves code 7 and name "ALL".
			pasteModeCode = 7;
			break;
    	}
    }
    
    /**
     * Method: setWindowState
     * This method is meant to set the application window state.
     * It currently only checks the connection state and does not
     * change the window state.
     * @param state The application window state.
     */
    public void setWindowState(String state) {
    	if (!isConnected()) {
        	return;
        }
    }
    
    /**
     * Method: getDirectory
     * This method returns the path to the current directory.
     * @return The path to the current directory.
     */
    public String getDirectory() {
        return directory;
    }

    /**
     * Method: setDirectory
     * This method sets the path to the current directory.
     * @param name The path to the current directory.
     */
    public void setDirectory(String name) {
        directory = name;
    }


    /**
     * Method: isDisplayAlerts
     * This method returns whether the "display alerts" flag is set or not.
     * @return True if "display alerts" flag is set.
     */
    public boolean isDisplayAlerts() {
        return displayAlerts;
    }

    /**
     * Method: setDisplayAlerts
     * This method sets the "display alerts" flag.
     * @param mode True turns on alerts. False turns them off.
     */
    public void setDisplayAlerts(boolean mode) {
        displayAlerts = mode;
    }
    
    /**
     * Method: isExitConfirm
     * This method returns the status of the exit confirmation flag.
     * @return True if the exit confirmation flag is set.
     */
    public boolean isExitConfirm() {
        return exitConfirm;
    }

    /**
     * Method: setExitConfirm
     * This method sets the exit confirmation flag.
     * @param set True if exit should be confirmed.
     */
    public void setExitConfirm(boolean set) {
        exitConfirm = set;
    }
    
    /**
     * Method: isForceText
     * This method returns the status of the force
     * text mode flag.
     * @return True if data should be treated as text.
     */
    public boolean isForceText() {
        return forceText;
    }

    /**
     * Method: setForceText
     * This method sets the status of the force text mode flag.
     * @param set True to force data to text format.
     */
    public void setForceText(boolean set) {
        forceText = set;
    }
    
    /**
     * Method: isConnected
     * This method returns whether the interface to the
     * spreadsheet application is active or not.
     * @return True if the interface is active.
     */
    public boolean isConnected() {
        return connected;
    }

    /**
     * Method: setConnected
     * This method sets whether the interface to the
     * spreadsheet application is active or not.
     * @param flag True if the interface is connected.
     */
    public void setConnected(boolean flag) {
        connected = flag;
    }
    
    /**
     * Method: getFile
     * This method returns the path to the current workbook file.
     * @return The path to the current workbook file.
     */
    public String getFile() {
        return file;
    }

    /**
     * Method: isVisible
     * This method returns whether the application window is
     * visible or not. See also the setVisible() method.
     * @return True if the application window is visible.
     */
    public boolean isVisible() {
    	return visible;
    }
    
    /**
     * Method: getCutCopyMode
     * This method returns the cut/copy mode for
     * the copy and paste functions.
     * @return The cut/copy mode for the copy and paste functions.
     */
    public int getCutCopyMode() {
    	return cutCopyMode;
    }
    
    /**
     * Method: getPasteMode
     * This method returns the paste mode name for
     * the copy and paste functions.
     * @return The paste mode for the copy and paste functions
     */
    public String getPasteMode() {
    	return pasteMode;
    }
    
    /**
     * Method: getPasteModeCode
     * This method returns the integer paste mode code
     * for the copy and paste functions.
     * @return The paste mode for the copy and paste functions
     */
    public int getPasteModeCode() {
    	return pasteModeCode;
    }
    
    /**
     * Method: getWindowState
     * This method returns the stored window state, "normal" by default.
     * @return The window state.
     */
    public String getWindowState() {
    	return windowState;
    }
    
    /**
     * Method: getSheetData
     * This method returns the data object for the spreadsheet, as
     * created by the function handler or set via setSheetData().
     * It is intended as working storage for the ISpreadsheetFunctions
     * implementation.
     * @return The data object stored in this class.
     */
    public Object getSheetData() {
    	return this.sheetData;
    }
    
    /**
     * Method: setSheetData
     * This method sets the data object used as working storage for the
     * ISpreadsheetFunctions implementation.
     * @param data A data object to be stored in this class.
     */
    public void setSheetData(Object data) {
    	this.sheetData = data;
    }


	@Override
	public void release() throws NitroException {
		// Like every delegating method here, this passes this object to the handler. The handler
		// thereby has access to the file, flags and sheetData held here.
		funcs.release(this);
	}

	@Override
	public void resetConnection(boolean keepExcelOpen) throws NitroException {
		funcs.resetConnection(this, keepExcelOpen);
	}

	@Override
	public void open(boolean visible) throws NitroException {
		funcs.openExcel(this, visible);
	}

	@Override
	public void newExcelFile(boolean visible) throws NitroException {
		funcs.newExcelFile(this, visible);
	}

	@Override
	public boolean isFileOpen() throws NitroException {
		return funcs.isFileOpen(this);
	}

	@Override
	public void activateWorkbook() throws NitroException {
		funcs.activateWorkbook(this);
	}

	@Override
	public String getWorkbookName() throws NitroException {
		return funcs.getWorkbookName(this);
	}

	@Override
	public void save() throws NitroException {
		// There is no separate save call on the handler. The single-argument saveFileAs overload
		// is used, so the handler works from this object's own settings.
		funcs.saveFileAs(this);
	}

	@Override
	public void saveFileAs(String path, String title, int type)
			throws NitroException {
		funcs.saveFileAs(this, path, title, type);
	}

	@Override
	public void quit() throws NitroException {
		funcs.quitExcel(this);
	}

	@Override
	public void setWorkbookSaved(boolean flag) throws NitroException {
		funcs.setWorkbookSaved(this, flag);
	}

	@Override
	public void close(boolean save) throws NitroException {
		funcs.close(this, save);
	}

	@Override
	public void closeForce(boolean save) throws NitroException {
		funcs.closeForce(this, save);
	}

	@Override
	public void clearAllContent() throws NitroException {
		funcs.clearAllContent(this);
	}

	@Override
	public void refreshAll() throws NitroException {
		funcs.refreshAll(this);
	}

	@Override
	public Map<String, Boolean> offConnBackgroundQuery() throws NitroException {
		// The returned map has the same type that onConnBackgroundQuery() accepts, so it can be
		// passed back to that method unchanged.
		return funcs.offConnBackgroundQuery(this);
	}

	@Override
	public void onConnBackgroundQuery(Map<String, Boolean> conns)
			throws NitroException {
		funcs.onConnBackgroundQuery(this, conns);
	}

	@Override
	public void rangeNumberFormat(String cellName, String format)
			throws NitroException {
		funcs.rangeNumberFormat(this, cellName, format);
	}

	@Override
	public String getCellNumberFormat(String cellName)
			throws NitroException {
		return funcs.getCellNumberFormat(this, cellName);
	}

	@Override
	public RawRowCollection readWorksheet() throws NitroException {
		// The handler method has a different name, readFromWorksheet.
		return funcs.readFromWorksheet(this);
	}

	@Override
	public void writeToWorksheet(RawRowCollection rows)
			throws NitroException {
		funcs.writeToWorksheet(this, rows);
	}

	@Override
	public void writeToWorksheetBatch(RawRowCollection rows)
			throws NitroException {
		funcs.writeToWorksheetBatch(this, rows);
	}

	@Override
	public void writeColumnToWorksheet(RawRowCollection rows, int column)
			throws NitroException {
		funcs.writeColumnToWorksheet(this, rows, column);
	}

	@Override
	public RawRowCollection readRange(String range) throws NitroException {
		return funcs.readRange(this, range);
	}

	@Override
	public void writeRange(String cellName, Object value)
			throws NitroException {
		funcs.writeRange(this, cellName, value);
	}

	@Override
	public RawRowCollection readSelectedRange() throws NitroException {
		return funcs.readSelectedRange(this);
	}

	@Override
	public String getSelectedRange() throws NitroException {
		return funcs.getSelectedRange(this);
	}

	@Override
	public String getErrorRange(String startRange) throws NitroException {
		return funcs.getErrorRange(this, startRange);
	}

	@Override
	public String getRangeWorksheet(String rangeName) throws NitroException {
		return funcs.getRangeWorksheet(this, rangeName);
	}

	@Override
	public List<String> getWorkbookNames() throws NitroException {
		// The handler is called without this object. Nothing from this object's file, directory or
		// data object is passed along.
		return funcs.getWorkbookNames();
	}

	@Override
	public void copyWorksheet(String wsname, int position)
			throws NitroException {
		funcs.copyWorksheet(this, wsname, position);
	}

	@Override
	public void moveWorksheet(int position) throws NitroException {
		funcs.moveWorksheet(this, position);
	}

	@Override
	public void setWorksheetVisible(boolean visible, boolean hidden)
			throws NitroException {
		funcs.setWorksheetVisible(this, visible, hidden);
	}

	@Override
	public int getNumWorksheets() throws NitroException {
		// The handler method has a different name, getNumberOfWorksheets.
		return funcs.getNumberOfWorksheets(this);
	}

	@Override
	public List<String> getWorksheetNames(String workbookName)
			throws NitroException {
		// The handler method is getNames. The workbook name is passed through unchanged.
		return funcs.getNames(this, workbookName);
	}

	@Override
	public String getActiveWorksheetName() throws NitroException {
		return funcs.getActiveWorksheetName(this);
	}

	@Override
	public void addWorksheet(String name, int position)
			throws NitroException {
		funcs.addWorksheet(this, name, position);
	}

	@Override
	public void deleteWorksheet() throws NitroException {
		funcs.deleteWorksheet(this);
	}

	@Override
	public void renameWorksheet(String name) throws NitroException {
		funcs.renameWorksheet(this, name);
	}

	@Override
	public boolean selectWorksheet(String sheet) throws NitroException {
		// This overload always passes true, so the selected worksheet is also made active.
		return funcs.selectWorksheet(this, sheet, true);
	}

	@Override
	public boolean selectWorksheet(String sheet, boolean makeActive)
			throws NitroException {
		return funcs.selectWorksheet(this, sheet, makeActive);
	}

	@Override
	public void selectRange(String range) throws NitroException {
		funcs.selectRange(this, range);
	}

	@Override
	public boolean worksheetExists(String sheet) throws NitroException {
		return funcs.worksheetExists(this, sheet);
	}

	@Override
	public void writeWorksheetComments(RawRowCollection rows)
			throws NitroException {
		funcs.writeComments(this, rows);
	}

	@Override
	public RawRowCollection readWorksheetComments() throws NitroException {
		return funcs.readComments(this);
	}

	@Override
	public RawRowCollection readWorksheetComments(String range)
			throws NitroException {
		return funcs.readComments(this, range);
	}

	@Override
	public void clearAllWorksheetComments() throws NitroException {
		funcs.clearAllComments(this);
	}

	@Override
	public void clearRangeComments(String range) throws NitroException {
		funcs.clearRangeComments(this, range);
	}

	@Override
	public void clearRangeContent(String range) throws NitroException {
		funcs.clearRangeContent(this, range);
	}

	@Override
	public void writeWorksheetFormulas(RawRowCollection rr)
			throws NitroException {
		funcs.writeFormulas(this, rr);
	}

	@Override
	public void writeFormula(String cellName, String formula)
			throws NitroException {
		funcs.writeFormula(this, cellName, formula);
	}

	@Override
	public RawRowCollection readRangeFormulas(String range)
			throws NitroException {
		return funcs.readRangeFormulas(this, range);
	}

	@Override
	public void setCellColors(RawRowCollection rr) throws NitroException {
		funcs.setCellColors(this, rr);
	}

	@Override
	public void setCellColors(RawRowCollection rr, boolean reverse)
			throws NitroException {
		funcs.setCellColors(this, rr, reverse);
	}

	@Override
	public void setRangeColors(String range, int color)
			throws NitroException {
		// This maps to the singular setRangeColor on the handler.
		funcs.setRangeColor(this, range, color);
	}

	@Override
	public void setRangeColorsRGB(String range, int rgb)
			throws NitroException {
		funcs.setRangeColorRGB(this, range, rgb);
	}

	@Override
	public void setRangeColorsRGB(String range, int r, int g, int b)
			throws NitroException {
		funcs.setRangeColorRGB(this, range, r, g, b);
	}

	@Override
	public void addFormatCondition(String range, String condition,
			SpreadsheetFill fill, SpreadsheetFont font, List<SpreadsheetBorder> borders,
			boolean stopIfTrue) throws NitroException {
		funcs.addFormatCondition(this, range, condition, fill, font, borders, stopIfTrue);
	}

	@Override
	public void clearRange(String range) throws NitroException {
		funcs.clearRange(this, range);
	}

	@Override
	public void clearRangeFormat(String range) throws NitroException {
		funcs.clearRangeFormat(this, range);
	}

	@Override
	public void clearUsedRangeFormat() throws NitroException {
		funcs.clearUsedRangeFormat(this);
	}

	@Override
	public void setRangeFontSize(String range, int size)
			throws NitroException {
		funcs.rangeFontSize(this, range, size);
	}

	@Override
	public void setRangeFontColor(String range, int color)
			throws NitroException {
		funcs.rangeFontColor(this, range, color);
	}

	@Override
	public void setRangeFont(String range, SpreadsheetFont font)
			throws NitroException {
		funcs.setRangeFont(this, range, font);
	}

	@Override
	public void setRangeOrientation(String range, int degrees)
			throws NitroException {
		funcs.rangeOrientation(this, range, degrees);
	}

	@Override
	public void setRangeHorizAlign(String range, String align)
			throws NitroException {
		funcs.rangeHAlignment(this, range, align);
	}

	@Override
	public void setCutCopyMode() throws NitroException {
		// Unlike setCutCopyMode(int), which only records the mode locally, this overload hands the
		// object to the handler.
		funcs.setCutCopyMode(this);
	}

	@Override
	public void copyRange(String range) throws NitroException {
		funcs.copyRange(this, range);
	}

	@Override
	public void cutRange(String range) throws NitroException {
		funcs.cutRange(this, range);
	}

	@Override
	public void pasteRange(String uprLeftCell) throws NitroException {
		funcs.pasteRange(this, uprLeftCell);
	}

	@Override
	public void pasteRange(int row, int col) throws NitroException {
		funcs.pasteRange(this, row, col);
	}

	@Override
	public void pasteRange(int tRow, int tCol, int bRow, int bCol)
			throws NitroException {
		funcs.pasteRange(this, tRow, tCol, bRow, bCol);
	}

	@Override
	public void pasteRangeRows(int row) throws NitroException {
		funcs.pasteRangeRows(this, row);
	}

	@Override
	public void pasteRangeCols(int col) throws NitroException {
		funcs.pasteRangeCols(this, col);
	}

	@Override
	public void autoFit() throws NitroException {
		// Without a range, the handler's range-less autoFitColumns is used.
		funcs.autoFitColumns(this);
	}

	@Override
	public void autoFit(String range) throws NitroException {
		funcs.autoFitColumns(this, range);
	}

	@Override
	public double getColumnSize(int column) throws NitroException {
		return funcs.getColumnSize(this, column);
	}

	@Override
	public void columnSize(int column, double size) throws NitroException {
		funcs.columnSize(this, column, size);
	}

	@Override
	public void hideColumn(int column) throws NitroException {
		funcs.hideColumn(this, column);
	}

	@Override
	public double getRowSize(int row) throws NitroException {
		return funcs.getRowSize(this, row);
	}

	@Override
	public void rowSize(int row, double size) throws NitroException {
		funcs.rowSize(this, row, size);
	}

	@Override
	public void mergeRange(String rangeName) throws NitroException {
		funcs.mergeRange(this, rangeName);
	}

	@Override
	public void setRangeBorder(String range, String border, int type,
			int weight) throws NitroException {
		funcs.rangeBorder(this, range, border, type, weight);
	}

	@Override
	public void setRangeBorders(String range, String params)
			throws NitroException {
		funcs.rangeBorders(this, range, params);
	}

	@Override
	public void insertRows(String startRow) throws NitroException {
		funcs.insertRows(this, startRow);
	}

	@Override
	public void insertColumns(String startCol) throws NitroException {
		funcs.insertColumns(this, startCol);
	}

	@Override
	public void deleteRows(String startRow) throws NitroException {
		funcs.deleteRows(this, startRow);
	}

	@Override
	public void deleteColumns(String startCol) throws NitroException {
		funcs.deleteColumns(this, startCol);
	}

	@Override
	public void sortRange(String range, String sortCol, boolean ascend,
			boolean header) throws NitroException {
		funcs.sortRange(this, range, sortCol, ascend, header);
	}

	@Override
	public void freezePanes(String cellName) throws NitroException {
		funcs.freezePanes(this, cellName);
	}

	@Override
	public void thawPanes() throws NitroException {
		funcs.thawPanes(this);
	}

	@Override
	public void setSplitCell(String cellName) throws NitroException {
		funcs.setSplitCell(this, cellName);
	}

	@Override
	public String getSplitCell() throws NitroException {
		return funcs.getSplitCell(this);
	}

	@Override
	public void addNamedRanges(String worksheet,
			Map<String, String> namedRanges) throws NitroException {
		funcs.addNamedRanges(this, worksheet, namedRanges);
	}

	@Override
	public Map<String, String> getNamedRanges(String worksheet,
			boolean local) throws NitroException {
		return funcs.getNamedRanges(this, worksheet, local);
	}

	@Override
	public String getNamedRange(String rangeName, String worksheet)
			throws NitroException {
		return funcs.getNamedRange(this, rangeName, worksheet);
	}

	@Override
	public void deleteNamedRange(String rangeName, String worksheet,
			boolean isLocal) throws NitroException {
		funcs.deleteNamedRange(this, rangeName, worksheet, isLocal);
	}

	@Override
	public void fillDown(String range) throws NitroException {
		funcs.fillDown(this, range);
	}

	@Override
	public void fillRight(String range) throws NitroException {
		funcs.fillRight(this, range);
	}

	@Override
	public HyperlinkData readCellHyperlink(String cellName)
			throws NitroException {
		return funcs.readCellHyperlink(this, cellName);
	}

	@Override
	public void addCellHyperlink(String cellName, HyperlinkData data)
			throws NitroException {
		funcs.addCellHyperlink(this, cellName, data);
	}

	@Override
	public String getCurSheetName() {
		// This method declares no checked exception, unlike the other worksheet calls. A handler
		// failure can surface here only as an unchecked exception.
		return funcs.getCurSheetName(this);
	}

	@Override
	public void insertPicture(String path) throws NitroException {
		funcs.insertPicture(this, path);
	}

	@Override
	public void clearPictures() throws NitroException {
		funcs.clearPictures(this);
	}

	@Override
	public void setScreenUpdating(boolean flag) throws NitroException {
		funcs.setScreenUpdating(this, flag);
	}

	@Override
	public void createPivotTable(String pivotName, String sourceWorksheet,
			String sourceRange, String targetWorksheet, String targetCell)
			throws NitroException {
		funcs.createPivotTable(this, pivotName, sourceWorksheet, sourceRange, targetWorksheet, targetCell);
	}

	@Override
	public void updateAllPivotTables() throws NitroException {
		funcs.updateAllPivotTables(this);
	}

	@Override
	public void updateSheetPivotTables(String worksheet, String pivot)
			throws NitroException {
		funcs.updateSheetPivotTables(this, worksheet, pivot);
	}

	@Override
	public void updatePivotTable(String pivot) throws NitroException {
		funcs.updatePivotTable(this, pivot);
	}

	@Override
	public boolean deletePivotTable(String pivot) throws NitroException {
		return funcs.deletePivotTable(this, pivot);
	}

	@Override
	public boolean pivotTableExists(String pivot) throws NitroException {
		return funcs.pivotTableExists(this, pivot);
	}

	@Override
	public void addPivotField(String pivot, String fields)
			throws NitroException {
		funcs.addPivotField(this, pivot, fields);
	}

	@Override
	public void addPivotValueField(String pivot, String field,
			String label, int axis) throws NitroException {
		funcs.addPivotValueField(this, pivot, field, label, axis);
	}

	@Override
	public void deletePivotField(String pivot, String field)
			throws NitroException {
		funcs.deletePivotField(this, pivot, field);
	}

	@Override
	public void formatPivotDataField(String pivot, String field,
			String numberFormat) throws NitroException {
		funcs.formatPivotDataField(this, pivot, field, numberFormat);
	}

	@Override
	public List<String> getPivotFields(String pivot)
			throws NitroException {
		return funcs.getPivotFields(this, pivot);
	}

	@Override
	public List<String> getPivotVisibleFields(String pivot)
			throws NitroException {
		return funcs.getPivotVisibleFields(this, pivot);
	}

	@Override
	public List<String> getObjectNames(String worksheet)
			throws NitroException {
		return funcs.getObjectNames(this, worksheet);
	}

	@Override
	public boolean objectExists(String objectName) throws NitroException {
		return funcs.objectExists(this, objectName);
	}

	@Override
	public void deleteTableColumns(String table) throws NitroException {
		funcs.deleteTableColumns(this, table);
	}

	@Override
	public void deleteTableRows(String table) throws NitroException {
		funcs.deleteTableRows(this, table);
	}

	@Override
	public void deleteTableRowsColumns(String table) throws NitroException {
		funcs.deleteTableRowsColumns(this, table);
	}

	@Override
	public void clearTableData(String table) throws NitroException {
		funcs.clearTableData(this, table);
	}

	@Override
	public void clearTableFilter(String table, boolean clearform)
			throws NitroException {
		funcs.clearTableFilter(this, table, clearform);
	}

	@Override
	public void createTable(String table, String range, TableStyleFlags flags)
			throws NitroException {
		funcs.createTable(this, table, range, flags);
	}

	@Override
	public void deleteTable(String table) throws NitroException {
		funcs.deleteTable(this, table);
	}

	@Override
	public boolean tableExists(String table) throws NitroException {
		return funcs.tableExists(this, table);
	}

	@Override
	public RangeLimits getTableRange(String table) throws NitroException {
		return funcs.getTableRange(this, table);
	}

	@Override
	public String getTableHeaderRange(String table) throws NitroException {
		return funcs.getTableHeaderRange(this, table);
	}

	@Override
	public List<String> getTableHeaderText(String table) throws NitroException {
		return funcs.getTableHeaderText(this, table);
	}

	@Override
	public String getTableBodyRange(String table) throws NitroException {
		return funcs.getTableBodyRange(this, table);
	}

	@Override
	public String getTableRowRange(String table, int row)
			throws NitroException {
		return funcs.getTableRowRange(this, table, row);
	}

	@Override
	public int getTableRowCount(String table) throws NitroException {
		return funcs.getTableRowCount(this, table);
	}

	@Override
	public String getTableColumnRange(String table, int col, boolean body)
			throws NitroException {
		return funcs.getTableColumnRange(this, table, col, body);
	}

	@Override
	public String getTableColumnRange(String table, String header, boolean body)
			throws NitroException {
		return funcs.getTableColumnRange(this, table, header, body);
	}

	@Override
	public String getTableWorksheet(String table) throws NitroException {
		return funcs.getTableWorksheet(this, table);
	}

	@Override
	public void writeTableHeader(String table, RawRowData header)
			throws NitroException {
		funcs.writeTableHeader(this, table, header);
	}

	@Override
	public void appendTableBody(String table, RawRowCollection body)
			throws NitroException {
		funcs.appendTableBody(this, table, body);
	}

	@Override
	public void writeTableComments(String table, RawRowCollection rows)
			throws NitroException {
		funcs.writeTableComments(this, table, rows);
	}

	@Override
	public void setTableCellColor(String table, int row, int col, int color)
			throws NitroException {
		funcs.setTableCellColor(this, table, row, col, color);
	}

	@Override
	public void setTableCellColors(String table, RawRowCollection rr)
			throws NitroException {
		funcs.setTableCellColors(this, table, rr);
	}

	@Override
	public List<String> getTableStyles(String table) throws NitroException {
		return funcs.getTableStyles(this, table);
	}

	@Override
	public void addTableStyle(String style) throws NitroException {
		funcs.addTableStyle(this, style);
	}

	@Override
	public String getDefaultTableStyle() throws NitroException {
		return funcs.getDefaultTableStyle(this);
	}

	@Override
	public boolean tableStyleExists(String style) throws NitroException {
		return funcs.tableStyleExists(this, style);
	}

	@Override
	public void setTableStyle(String table, String style)
			throws NitroException {
		funcs.setTableStyle(this, table, style);
	}

	@Override
	public void setTableStyleFlags(String table, TableStyleFlags flags)
			throws NitroException {
		funcs.setTableStyleFlags(this, table, flags);
	}

	@Override
	public String getTableStyleName(String table) throws NitroException {
		return funcs.getTableStyleName(this, table);
	}

	@Override
	public void moveTableColumn(String table, int index, int newIndex)
			throws NitroException {
		funcs.moveTableColumn(this, table, index, newIndex);
	}

	@Override
	public void addTableCellHyperlink(String table, String cellRef,
			HyperlinkData data) throws NitroException {
		funcs.addTableCellHyperlink(this, table, cellRef, data);
	}

	@Override
	public List<String> getQueries() throws NitroException {
		return funcs.getQueries(this);
	}

	@Override
	public boolean queriesSupported() throws NitroException {
		return funcs.queriesSupported(this);
	}

	@Override
	public void deleteQuery(String name) throws NitroException {
		funcs.deleteQuery(this, name);
	}

	@Override
	public boolean queryExists(String name) throws NitroException {
		return funcs.queryExists(this, name);
	}

	@Override
	public void createTableQuery(String name, String worksheet,
			String table) throws NitroException {
		funcs.createTableQuery(this, name, worksheet, table);
	}

	@Override
	public void setRangeValidation(String range, String[] options)
			throws NitroException {
		funcs.setRangeValidation(this, range, options);
	}

	@Override
	public void deleteRangeValidation(String range) throws NitroException {
		funcs.deleteRangeValidation(this, range);
	}

	@Override
	public void groupRows(int min, int max) throws NitroException {
		funcs.groupRows(this, min, max);
	}

	@Override
	public void groupColumns(int min, int max) throws NitroException {
		funcs.groupColumns(this, min, max);
	}

	@Override
	public void ungroupRows(int min, int max) throws NitroException {
		funcs.ungroupRows(this, min, max);
	}

	@Override
	public void ungroupColumns(int min, int max) throws NitroException {
		funcs.ungroupColumns(this, min, max);
	}

	@Override
	public void expandCollapseRowGroup(int index, boolean expand)
			throws NitroException {
		funcs.expandCollapseRowGroup(this, index, expand);
	}

	@Override
	public void expandCollapseColumnGroup(int index, boolean expand)
			throws NitroException {
		funcs.expandCollapseColumnGroup(this, index, expand);
	}

	@Override
	public void runAppMacro(String name) throws NitroException {
		funcs.runAppMacro(this, name);
	}

	@Override
	public void runWorkbookMacro(String name) throws NitroException {
		funcs.runWorkbookMacro(this, name);
	}

	@Override
	public void runWorksheetMacro(String name, String sheetname)
			throws NitroException {
		funcs.runWorksheetMacro(this, name, sheetname);
	}

	@Override
	public void runWorksheetMacro(String name) throws NitroException {
		// Without a sheet name, the handler's single-argument overload is used.
		funcs.runWorksheetMacro(this, name);
	}

	@Override
	public List<AddinData> listAddins(String filter) throws NitroException {
		return funcs.listAddins(this, filter);
	}

	@Override
	public void openAddin(String path) throws NitroException {
		funcs.openAddin(this, path);
	}

	@Override
	public int getNumRows() throws NitroException {
		return funcs.getNumRows(this);
	}

	@Override
	public int getNumCols() throws NitroException {
		return funcs.getNumCols(this);
	}

	@Override
	public int getMaxRow() throws NitroException {
		return funcs.getMaxRow(this);
	}

	@Override
	public int getMaxRow(String range) throws NitroException {
		return funcs.getMaxRow(this, range);
	}

	@Override
	public int getMinRow() throws NitroException {
		return funcs.getMinRow(this);
	}

	@Override
	public int getMinRow(String range) throws NitroException {
		return funcs.getMinRow(this, range);
	}

	@Override
	public int getMaxCol() throws NitroException {
		return funcs.getMaxCol(this);
	}

	@Override
	public int getMaxCol(String range) throws NitroException {
		return funcs.getMaxCol(this, range);
	}

	@Override
	public int getMinCol() throws NitroException {
		return funcs.getMinCol(this);
	}

	@Override
	public int getMinCol(String range) throws NitroException {
		return funcs.getMinCol(this, range);
	}

	@Override
	public RangeLimits getUsedRange() throws NitroException {
		return funcs.getUsedRange(this);
	}

	@Override
	public RangeLimits getUsedRange(String sheet) throws NitroException {
		return funcs.getUsedRange(this, sheet);
	}

	@Override
	public boolean useNonEnglishFunctions() throws NitroException {
		// The locale-related calls here pass no object, so their results cannot come from this
		// object's settings.
		return funcs.useNonEnglishFunctions();
	}

	@Override
	public String getListSeparator() throws NitroException {
		return funcs.getListSeparator();
	}

	@Override
	public String getDecimalSeparator() throws NitroException {
		return funcs.getDecimalSeparator();
	}

	@Override
	public String cellref(int row, int col) throws SpreadsheetException {
		// This is a reference helper. Only the arguments go to the handler, not this object. Like
		// the other cellref and rangeref overloads, it reports bad input as SpreadsheetException.
		return funcs.cellref(row, col);
	}

	@Override
	public String cellref(int row, int col, boolean rowAbsolute)
			throws SpreadsheetException {
		return funcs.cellref(row, col, rowAbsolute);
	}

	@Override
	public String cellref(int row, int col, boolean rowAbsolute,
			boolean colAbsolute) throws SpreadsheetException {
		return funcs.cellref(row, col, rowAbsolute, colAbsolute);
	}

	@Override
	public String rangeref(int topRow, int leftCol, int bottomRow,
			int rightCol) throws SpreadsheetException {
		return funcs.rangeref(topRow, leftCol, bottomRow, rightCol);
	}

	@Override
	public String rangeref(String topLeft, String bottomRight)
			throws SpreadsheetException {
		return funcs.rangeref(topLeft, bottomRight);
	}

	@Override
	public String sheetrangeref(String worksheet, int row, int col,
			int endRow, int endCol) throws SpreadsheetException {
		return funcs.sheetrangeref(worksheet, row, col, endRow, endCol);
	}

	@Override
	public String sheetrangeref(String worksheet, String range) {
		// This overload declares no checked exception, unlike the row and column form above.
		return funcs.sheetrangeref(worksheet, range);
	}

	@Override
	public String rowrangeref(int row, int endRow) throws SpreadsheetException {
		return funcs.rowrangeref(row, endRow);
	}

	@Override
	public String colrangeref(int col, int endCol) throws SpreadsheetException {
		return funcs.colrangeref(col, endCol);
	}

	@Override
	public String addRange(String range1, String range2) throws NitroException {
		return funcs.addRange(range1, range2);
	}

	@Override
	public int[] cellrefToColRow(String cell) {
		// This declares no checked exception. Any failure to parse the cell reference has to come
		// back through the returned array or an unchecked exception.
		return funcs.cellrefToColRow(cell);
	}

	@Override
	public int[] rangerefToColRow(String range) {
		return funcs.rangerefToColRow(range);
	}

	@Override
	public String partialRangerefToRangeref(String range, RangeLimits sheetSize)
			throws SpreadsheetException {
		return funcs.partialRangerefToRangeref(range, sheetSize);
	}

	@Override
	public String sheetRangerefToSheet(String range) {
		return funcs.sheetRangerefToSheet(range);
	}

	@Override
	public String sheetRangerefToRange(String range) {
		return funcs.sheetRangerefToRange(range);
	}

	@Override
	public boolean rangesIntersect(String range1, String range2) {
		return funcs.rangesIntersect(range1, range2);
	}

	@Override
	public int letterToColNum(String letter) {
		return funcs.letterToColNum(letter);
	}

	@Override
	public String colNumToLetter(int num) {
		return funcs.colNumToLetter(num);
	}

	@Override
	public int getAllowedColumns() {
		// Unlike the neighbouring reference helpers, the handler receives this object here.
		return funcs.getAllowedColumns(this);
	}

	@Override
	public boolean validateRangeRef(String register) {
		return funcs.validateRangeRef(register);
	}

	@Override
	public boolean validateCellRef(String register) {
		return funcs.validateCellRef(register);
	}

	@Override
	public boolean isRowRangeRef(String range) {
		return funcs.isRowRangeRef(range);
	}

	@Override
	public boolean isColRangeRef(String range) {
		return funcs.isColRangeRef(range);
	}

	@Override
	public boolean equalRangeNames(String range1, String range2) {
		return funcs.equalRangeNames(range1, range2);
	}

	@Override
	public String rangeLimitsToRange(RangeLimits limits)
			throws SpreadsheetException {
		return funcs.rangeLimitsToRange(limits);
	}

	@Override
	public int RGB(int r, int g, int b) {
		return funcs.RGB(r, g, b);
	}

	@Override
	public int RGB(int[] rgb) {
		return funcs.RGB(rgb);
	}

	@Override
	public String formatDecimal(DecimalFormat decFormat, double val) {
		return funcs.formatDecimal(decFormat, val);
	}

	@Override
	public String formatDecimal(String pattern) {
		return funcs.formatDecimal(pattern);
	}

}
