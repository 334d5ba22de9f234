/*
 * Declares everything a caller can do with one spreadsheet session: plain session settings with
 * getters and setters, workbook lifecycle calls, worksheet, range, comment, formula and formatting
 * operations, pivot tables, tables, queries, row and column grouping, macros and add-ins, and
 * reference helpers that turn column and row numbers into A1-style strings and back. Cell data
 * crosses the interface as RawRowCollection, or as RawRowData for a single table header row, so
 * reads and writes share one type. The file and directory must be set before open(boolean),
 * because open works on the workbook named by getFile() and a bare name is resolved against
 * getDirectory(). Nearly every workbook operation declares NitroException, while the reference
 * helpers declare SpreadsheetException or no checked exception.
 */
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
 * Access to one spreadsheet session (the "port"). SpreadsheetAccessObject implements it and hands every
 * operation to the ISpreadsheetFunctions handler, which reads the session state (file, directory, flags and
 * sheet data) back through the getters below.
 */
public interface ISpreadsheetAccess {
	/**
	 * The workbook file, either a full path or a name resolved against getDirectory().
	 */
	public void setFile(String file);
	/**
	 * Records the flag, then passes it on to the handler (ISpreadsheetFunctions.appVisible).
	 */
	public void setVisible(boolean visible) throws NitroException;
	/**
	 * Accepts 0 or 1 only; any other value throws NitroException.
	 */
	public void setCutCopyMode(int mode) throws NitroException;
	/**
	 * Paste codes 2 to 8; an unknown code becomes 7 ("ALL").
	 */
	public void setPasteMode(int mode);
	public void setWindowState(String state);
	public String getDirectory();
	public void setDirectory(String name);
	public boolean isDisplayAlerts();
	public void setDisplayAlerts(boolean mode);
	public boolean isExitConfirm();
	public void setExitConfirm(boolean set);
	public boolean isForceText();
	public void setForceText(boolean set);
	public boolean isConnected();
	public void setConnected(boolean flag);
	public String getFile();
	public boolean isVisible();
	/**
	 * Reflects setCutCopyMode(int), which lets only 0 and 1 through, so a value set that way is
	 * always one of those two.
	 */
	public int getCutCopyMode();
	/**
	 * Read together with getPasteModeCode: after setPasteMode(99), which is outside 2 to 8, the
	 * code reads 7 and, going by that setter, the mode is "ALL".
	 */
	public String getPasteMode();
	public int getPasteModeCode();
	public String getWindowState();
	/**
	 * The handler's working storage for this port, made by ISpreadsheetFunctions.makeDataObject().
	 */
	public Object getSheetData();
	/**
	 * Stores the handler's storage object; because it is typed Object, every read through
	 * getSheetData has to be cast back to the type that makeDataObject() produced.
	 */
	public void setSheetData(Object data);

	public void release() throws NitroException;
	public void resetConnection(boolean keepExcelOpen) throws NitroException;
	/**
	 * Opens the workbook named by getFile() (ISpreadsheetFunctions.openExcel).
	 */
	public void open(boolean visible) throws NitroException;
	public void newExcelFile(boolean visible) throws NitroException;
	public boolean isFileOpen() throws NitroException;
	public void activateWorkbook() throws NitroException;
	public String getWorkbookName() throws NitroException;
	/**
	 * Saves the workbook under its own name (ISpreadsheetFunctions.saveFileAs(port)).
	 */
	public void save() throws NitroException;
	/**
	 * The path and the file name go separately, then a format code (see ISpreadsheetFunctions.saveFileAs).
	 */
	public void saveFileAs(String path, String title, int type) throws NitroException;
	public void quit() throws NitroException;
	public void setWorkbookSaved(boolean flag) throws NitroException;
	public void close(boolean save) throws NitroException;
	public void closeForce(boolean save) throws NitroException;
	public void clearAllContent() throws NitroException;
	public void refreshAll() throws NitroException;
	/**
	 * Returns a map of exactly the type onConnBackgroundQuery takes, a Boolean for each String
	 * key, so the result can be handed straight back to that method.
	 */
	public Map<String, Boolean> offConnBackgroundQuery() throws NitroException;
	public void onConnBackgroundQuery(Map<String, Boolean> conns) throws NitroException;
	public void rangeNumberFormat(String cellName, String format) throws NitroException;
	public String getCellNumberFormat(String cellName) throws NitroException;
	/**
	 * Takes no range argument; readRange and readSelectedRange return the same RawRowCollection
	 * type for a given range string or for the selection.
	 */
	public RawRowCollection readWorksheet() throws NitroException;
	public void writeToWorksheet(RawRowCollection rows) throws NitroException;
	/**
	 * Takes the same RawRowCollection type as writeToWorksheet, so a collection built for one can
	 * be passed to the other unchanged.
	 */
	public void writeToWorksheetBatch(RawRowCollection rows) throws NitroException;
	public void writeColumnToWorksheet(RawRowCollection rows, int column) throws NitroException;
	public RawRowCollection readRange(String range) throws NitroException;
	public void writeRange(String cellName, Object value) throws NitroException;
	public RawRowCollection readSelectedRange() throws NitroException;
	public String getSelectedRange() throws NitroException;
	public String getErrorRange(String startRange) throws NitroException;
	public String getRangeWorksheet(String rangeName) throws NitroException;
	public List<String> getWorkbookNames() throws NitroException;
	public void copyWorksheet(String wsname, int position) throws NitroException;
	public void moveWorksheet(int position) throws NitroException;
	public void setWorksheetVisible(boolean visible, boolean hidden) throws NitroException;
	public int getNumWorksheets() throws NitroException;
	public List<String> getWorksheetNames(String workbookName) throws NitroException;
	public String getActiveWorksheetName() throws NitroException;
	public void addWorksheet(String name, int position) throws NitroException;
	/**
	 * Takes no worksheet name, so the sheet it deletes is fixed by session state, not by an
	 * argument; the same holds for renameWorksheet and moveWorksheet.
	 */
	public void deleteWorksheet() throws NitroException;
	public void renameWorksheet(String name) throws NitroException;
	/**
	 * Same as selectWorksheet(sheet, true).
	 */
	public boolean selectWorksheet(String sheet) throws NitroException;
	/**
	 * The flag goes to the handler's create argument: true creates the worksheet when it is missing.
	 */
	public boolean selectWorksheet(String sheet, boolean makeActive) throws NitroException;
	public void selectRange(String range) throws NitroException;
	public boolean worksheetExists(String sheet) throws NitroException;
	public void writeWorksheetComments(RawRowCollection rows) throws NitroException;
	public RawRowCollection readWorksheetComments() throws NitroException;
	public RawRowCollection readWorksheetComments(String range) throws NitroException;
	public void clearAllWorksheetComments() throws NitroException;
	public void clearRangeComments(String range) throws NitroException;
	public void clearRangeContent(String range) throws NitroException;
	public void writeWorksheetFormulas(RawRowCollection rr) throws NitroException;
	public void writeFormula(String cellName, String formula) throws NitroException;
	public RawRowCollection readRangeFormulas(String range) throws NitroException;
	public void setCellColors(RawRowCollection rr) throws NitroException;
	/**
	 * The flag goes to the handler's isFont argument: true colours the font, false the fill.
	 */
	public void setCellColors(RawRowCollection rr, boolean reverse) throws NitroException;
	/**
	 * The colour is a colour id from the allowed colours (SpreadsheetColorList).
	 */
	public void setRangeColors(String range, int color) throws NitroException;
	/**
	 * The colour is packed as by RGB(r, g, b).
	 */
	public void setRangeColorsRGB(String range, int rgb) throws NitroException;
	/**
	 * Takes the components unpacked; RGB(r, g, b) turns them into the single int that the
	 * two-argument overload expects.
	 */
	public void setRangeColorsRGB(String range, int r, int g, int b) throws NitroException;
	/**
	 * Fill, font and borders arrive as separate objects, with the borders as a list so one
	 * condition can carry several SpreadsheetBorder entries.
	 */
	public void addFormatCondition(String range, String condition, SpreadsheetFill fill, SpreadsheetFont font, List<SpreadsheetBorder> borders, boolean stopIfTrue) throws NitroException;
	public void clearRange(String range) throws NitroException;
	public void clearRangeFormat(String range) throws NitroException;
	public void clearUsedRangeFormat() throws NitroException;
	public void setRangeFontSize(String range, int size) throws NitroException;
	public void setRangeFontColor(String range, int color) throws NitroException;
	public void setRangeFont(String range, SpreadsheetFont font) throws NitroException;
	public void setRangeOrientation(String range, int degrees) throws NitroException;
	public void setRangeHorizAlign(String range, String align) throws NitroException;
	public void setCutCopyMode() throws NitroException;
	public void copyRange(String range) throws NitroException;
	public void cutRange(String range) throws NitroException;
	/**
	 * The paste overloads differ only in how the destination is given: an A1 cell here, a row and
	 * column, a rectangle by two corners, or whole rows or columns.
	 */
	public void pasteRange(String uprLeftCell) throws NitroException;
	/**
	 * Row comes before column here, the reverse of cellref(col, row), so pasteRange(3, 2) is not
	 * the same order as cellref(2, 3).
	 */
	public void pasteRange(int row, int col) throws NitroException;
	/**
	 * Corners are given row first (tRow, tCol, then bRow, bCol), unlike rangeref, which takes the
	 * column first in each corner.
	 */
	public void pasteRange(int tRow, int tCol, int bRow, int bCol) throws NitroException;
	public void pasteRangeRows(int row) throws NitroException;
	public void pasteRangeCols(int col) throws NitroException;
	public void autoFit() throws NitroException;
	public void autoFit(String range) throws NitroException;
	/**
	 * Columns are addressed by number, not letter; letterToColNum turns a letter into a number,
	 * counting as cellref does, where 2 is column B.
	 */
	public double getColumnSize(int column) throws NitroException;
	public void columnSize(int column, double size) throws NitroException;
	public void hideColumn(int column) throws NitroException;
	public double getRowSize(int row) throws NitroException;
	public void rowSize(int row, double size) throws NitroException;
	public void mergeRange(String rangeName) throws NitroException;
	public void setRangeBorder(String range, String border, int type, int weight) throws NitroException;
	public void setRangeBorders(String range, String params) throws NitroException;
	/**
	 * Rows and columns go in as strings for insert and delete, unlike the int indices taken by
	 * groupRows, getRowSize and columnSize.
	 */
	public void insertRows(String startRow) throws NitroException;
	public void insertColumns(String startCol) throws NitroException;
	public void deleteRows(String startRow) throws NitroException;
	public void deleteColumns(String startCol) throws NitroException;
	public void sortRange(String range, String sortCol, boolean ascend, boolean header) throws NitroException;
	public void freezePanes(String cellName) throws NitroException;
	public void thawPanes() throws NitroException;
	public void setSplitCell(String cellName) throws NitroException;
	public String getSplitCell() throws NitroException;
	public void addNamedRanges(String worksheet, Map<String, String> namedRanges) throws NitroException;
	/**
	 * The flag goes to the handler's withValues argument.
	 */
	public Map<String, String> getNamedRanges(String worksheet, boolean local) throws NitroException;
	public String getNamedRange(String rangeName, String worksheet) throws NitroException;
	/**
	 * The flag goes to the handler's workbook argument: true deletes the workbook-level name.
	 */
	public void deleteNamedRange(String rangeName, String worksheet, boolean isLocal) throws NitroException;
	public void fillDown(String range) throws NitroException;
	public void fillRight(String range) throws NitroException;
	public HyperlinkData readCellHyperlink(String cellName) throws NitroException;
	public void addCellHyperlink(String cellName, HyperlinkData data) throws NitroException;
	/**
	 * Unlike getActiveWorksheetName, declares no NitroException.
	 */
	public String getCurSheetName();
	public void insertPicture(String path) throws NitroException;
	public void clearPictures() throws NitroException;
	public void setScreenUpdating(boolean flag) throws NitroException;
	/**
	 * Source and target are each a worksheet plus a range or cell, so the pivot table's data and
	 * its placement are named independently.
	 */
	public void createPivotTable(String pivotName, String sourceWorksheet, String sourceRange, String targetWorksheet, String targetCell) throws NitroException;
	public void updateAllPivotTables() throws NitroException;
	public void updateSheetPivotTables(String worksheet, String pivot) throws NitroException;
	public void updatePivotTable(String pivot) throws NitroException;
	public boolean deletePivotTable(String pivot) throws NitroException;
	public boolean pivotTableExists(String pivot) throws NitroException;
	public void addPivotField(String pivot, String fields) throws NitroException;
	public void addPivotValueField(String pivot, String field, String label, int axis) throws NitroException;
	public void deletePivotField(String pivot, String field) throws NitroException;
	public void formatPivotDataField(String pivot, String field, String numberFormat) throws NitroException;
	public List<String> getPivotFields(String pivot) throws NitroException;
	public List<String> getPivotVisibleFields(String pivot) throws NitroException;
	public List<String> getObjectNames(String worksheet) throws NitroException;
	public boolean objectExists(String objectName) throws NitroException;
	public void deleteTableColumns(String table) throws NitroException;
	public void deleteTableRows(String table) throws NitroException;
	public void deleteTableRowsColumns(String table) throws NitroException;
	public void clearTableData(String table) throws NitroException;
	public void clearTableFilter(String table, boolean clearform) throws NitroException;
	/**
	 * Uses the same TableStyleFlags type that setTableStyleFlags takes, so one flags object can
	 * serve both creation and a later change.
	 */
	public void createTable(String table, String range, TableStyleFlags flags) throws NitroException;
	public void deleteTable(String table) throws NitroException;
	public boolean tableExists(String table) throws NitroException;
	/**
	 * Returns RangeLimits rather than a string; rangeLimitsToRange converts it to a range
	 * reference, while the header, body, row and column getters below already return strings.
	 */
	public RangeLimits getTableRange(String table) throws NitroException;
	public String getTableHeaderRange(String table) throws NitroException;
	public List<String> getTableHeaderText(String table) throws NitroException;
	public String getTableBodyRange(String table) throws NitroException;
	public String getTableRowRange(String table, int row) throws NitroException;
	public int getTableRowCount(String table) throws NitroException;
	/**
	 * Picks the column by number here and by its header text in the next overload; both take the
	 * same body flag.
	 */
	public String getTableColumnRange(String table, int col, boolean body) throws NitroException;
	public String getTableColumnRange(String table, String header, boolean body) throws NitroException;
	public String getTableWorksheet(String table) throws NitroException;
	public void writeTableHeader(String table, RawRowData header) throws NitroException;
	public void appendTableBody(String table, RawRowCollection body) throws NitroException;
	public void writeTableComments(String table, RawRowCollection rows) throws NitroException;
	public void setTableCellColor(String table, int row, int col, int color) throws NitroException;
	public void setTableCellColors(String table, RawRowCollection rr) throws NitroException;
	public List<String> getTableStyles(String table) throws NitroException;
	public void addTableStyle(String style) throws NitroException;
	public String getDefaultTableStyle() throws NitroException;
	public boolean tableStyleExists(String style) throws NitroException;
	public void setTableStyle(String table, String style) throws NitroException;
	public void setTableStyleFlags(String table, TableStyleFlags flags) throws NitroException;
	public String getTableStyleName(String table) throws NitroException;
	public void moveTableColumn(String table, int index, int newIndex) throws NitroException;
	public void addTableCellHyperlink(String table, String cellRef, HyperlinkData data) throws NitroException;
	public List<String> getQueries() throws NitroException;
	public boolean queriesSupported() throws NitroException;
	public void deleteQuery(String name) throws NitroException;
	public boolean queryExists(String name) throws NitroException;
	public void createTableQuery(String name, String worksheet, String table) throws NitroException;
	public void setRangeValidation(String range, String[] options) throws NitroException;
	public void deleteRangeValidation(String range) throws NitroException;
	public void groupRows(int min, int max) throws NitroException;
	public void groupColumns(int min, int max) throws NitroException;
	public void ungroupRows(int min, int max) throws NitroException;
	public void ungroupColumns(int min, int max) throws NitroException;
	public void expandCollapseRowGroup(int index, boolean expand) throws NitroException;
	public void expandCollapseColumnGroup(int index, boolean expand) throws NitroException;
	public void runAppMacro(String name) throws NitroException;
	public void runWorkbookMacro(String name) throws NitroException;
	public void runWorksheetMacro(String name, String sheetname) throws NitroException;
	public void runWorksheetMacro(String name) throws NitroException;
	/**
	 * Each AddinData carries a full path, which is the String form openAddin(path) takes.
	 */
	public List<AddinData> listAddins(String filter) throws NitroException;
	public void openAddin(String path) throws NitroException;
	public int getNumRows() throws NitroException;
	public int getNumCols() throws NitroException;
	public int getMaxRow() throws NitroException;
	public int getMaxRow(String range) throws NitroException;
	public int getMinRow() throws NitroException;
	public int getMinRow(String range) throws NitroException;
	public int getMaxCol() throws NitroException;
	public int getMaxCol(String range) throws NitroException;
	public int getMinCol() throws NitroException;
	public int getMinCol(String range) throws NitroException;
	/**
	 * Returns RangeLimits, the type that rangeLimitsToRange accepts and partialRangerefToRangeref
	 * takes as its sheet size.
	 */
	public RangeLimits getUsedRange() throws NitroException;
	public RangeLimits getUsedRange(String sheet) throws NitroException;
	public boolean useNonEnglishFunctions() throws NitroException;
	public String getListSeparator() throws NitroException;
	public String getDecimalSeparator() throws NitroException;
	/**
	 * Column first, then row, as in ISpreadsheetFunctions.cellref(X, Y): cellref(2, 3) is "B3".
	 */
	public String cellref(int col, int row) throws SpreadsheetException;
	public String cellref(int col, int row, boolean rowAbsolute) throws SpreadsheetException;
	public String cellref(int col, int row, boolean rowAbsolute, boolean colAbsolute) throws SpreadsheetException;
	/**
	 * Column first in each corner, as in ISpreadsheetFunctions.rangeref: rangeref(1, 2, 3, 4) is "A2:C4".
	 */
	public String rangeref(int leftCol, int topRow, int rightCol, int bottomRow) throws SpreadsheetException;
	public String rangeref(String topLeft, String bottomRight) throws SpreadsheetException;
	/**
	 * Column first in each corner, as in ISpreadsheetFunctions.sheetrangeref.
	 */
	public String sheetrangeref(String worksheet, int col, int row, int endCol, int endRow) throws SpreadsheetException;
	/**
	 * Unlike the numeric overload, declares no SpreadsheetException.
	 */
	public String sheetrangeref(String worksheet, String range);
	public String rowrangeref(int row, int endRow) throws SpreadsheetException;
	public String colrangeref(int col, int endCol) throws SpreadsheetException;
	public String addRange(String range1, String range2) throws NitroException;
	/**
	 * Works in the opposite direction from cellref and declares no checked exception; the array
	 * holds the numbers parsed from the reference.
	 */
	public int[] cellrefToColRow(String cell);
	public int[] rangerefToColRow(String range);
	/**
	 * Takes the sheet's size as RangeLimits, the same type getUsedRange returns.
	 */
	public String partialRangerefToRangeref(String range, RangeLimits sheetSize) throws SpreadsheetException;
	/**
	 * This and sheetRangerefToRange take apart a reference of the kind sheetrangeref builds,
	 * returning the worksheet part and the range part respectively.
	 */
	public String sheetRangerefToSheet(String range);
	public String sheetRangerefToRange(String range);
	public boolean rangesIntersect(String range1, String range2);
	/**
	 * Convert between column letters and the column numbers that cellref takes, where 2 stands for
	 * B.
	 */
	public int letterToColNum(String letter);
	public String colNumToLetter(int num);
	public int getAllowedColumns();
	/**
	 * Return a boolean instead of throwing, so a reference can be tested before it goes to a
	 * method that declares SpreadsheetException.
	 */
	public boolean validateRangeRef(String register);
	public boolean validateCellRef(String register);
	public boolean isRowRangeRef(String range);
	public boolean isColRangeRef(String range);
	public boolean equalRangeNames(String range1, String range2);
	public String rangeLimitsToRange(RangeLimits limits) throws SpreadsheetException;
	/**
	 * Packs three components into the single int that setRangeColorsRGB(String, int) takes.
	 */
	public int RGB(int r, int g, int b);
	public int RGB(int[] rgb);
	public String formatDecimal(DecimalFormat decFormat, double val);
	public String formatDecimal(String pattern);
}
