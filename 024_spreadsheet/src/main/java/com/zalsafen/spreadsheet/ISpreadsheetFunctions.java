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
 * Class template for the spreadsheet functions. Most methods take the port access to the spreadsheet session.
 */
public interface ISpreadsheetFunctions {
	public Object makeDataObject();
	/**
	 * Opens the spreadsheet application, using a new file
	 * @param port
	 * @param visible true to make it visible, false to hide it
	 */
	public void openExcel(ISpreadsheetAccess port, boolean visible) throws NitroException;
	public void openExcelFile(ISpreadsheetAccess port, boolean visible) throws NitroException;
	/**
	 * checks whether a spreadsheet file is open
	 * @param port
	 * @return
	 * @throws NitroException
	 */
	public boolean isFileOpen(ISpreadsheetAccess port) throws NitroException;
	/**
	 * opens a new spreadsheet
	 * @param port
	 * @param visible
	 * @throws NitroException
	 */
	public void newExcelFile(ISpreadsheetAccess port, boolean visible) throws NitroException;
	public void activateWorkbook(ISpreadsheetAccess port) throws NitroException;
	/**
	 * Returns the full name of the application's current workbook file, or null if the workbook has
	 * never been saved.
	 * @param port
	 * @return
	 * @throws NitroException
	 */
	public String getWorkbookName(ISpreadsheetAccess port) throws NitroException;
	public void appVisible(ISpreadsheetAccess port) throws NitroException;
	public void saveFileAs(ISpreadsheetAccess port) throws NitroException;
	/**
	 * The path and file name are passed separately, followed by an int format code. No named
	 * constants for it are declared in this interface.
	 */
	public void saveFileAs(ISpreadsheetAccess port, String fullPath, String filename, int format) throws NitroException;
	public void quitExcel(ISpreadsheetAccess port) throws NitroException;
	/**
	 * Sets the workbook's saved flag directly from the boolean given.
	 */
	public void setWorkbookSaved(ISpreadsheetAccess port, boolean saved) throws NitroException;
	/**
	 * closes the application
	 * @param port
	 * @param save
	 * @throws NitroException
	 */
	public void close(ISpreadsheetAccess port, boolean save) throws NitroException;
	/**
	 * closes the application and does not prompt if the file can't be saved
	 * @param port
	 * @param save
	 * @throws NitroException
	 */
	public void closeForce(ISpreadsheetAccess port, boolean save) throws NitroException;
	/**
	 * Releases the COM interface to the spreadsheet file. Does not close the file itself.
	 * @param port
	 */
	public void release(ISpreadsheetAccess port);
	/**
	 * Resets the control code's connection to the spreadsheet application, to recover from an error. Use this to recover when you
	 * STILL CAN SEE an open spreadsheet application where you didn't use the control code to create it. This does not manage the
	 * spreadsheet file itself; that needs to be done in the application.
	 * @param port
	 * @param force
	 * @throws NitroException
	 */
	public void resetConnection(ISpreadsheetAccess port, boolean force) throws NitroException;
	public void clearAllContent(ISpreadsheetAccess port) throws NitroException;
	public void refreshAll(ISpreadsheetAccess port) throws NitroException;
	/**
	 * Returns a map of String to Boolean. onConnBackgroundQuery accepts that same map type, so
	 * this result can be passed straight back to it.
	 */
	public Map<String,Boolean> offConnBackgroundQuery(ISpreadsheetAccess port) throws NitroException;
	/**
	 * Takes a map of the type offConnBackgroundQuery returns.
	 */
	public void onConnBackgroundQuery(ISpreadsheetAccess port, Map<String,Boolean> states) throws NitroException;
	/**
	 * writeToWorksheetBatch below takes the same RawRowCollection, so the two are interchangeable
	 * at the call site.
	 */
	public void writeToWorksheet(ISpreadsheetAccess port, RawRowCollection rawData) throws NitroException;
	public void writeToWorksheetBatch(ISpreadsheetAccess port, RawRowCollection rawData) throws NitroException;
	/**
	 * Column number is a plain int. Its base is not fixed by this signature.
	 */
	public void writeColumnToWorksheet(ISpreadsheetAccess port, RawRowCollection rawData, int columnNumber) throws NitroException;
	public void rangeNumberFormat(ISpreadsheetAccess port, String rangeName, String format) throws NitroException;
	/**
	 * Takes a single cell name, while rangeNumberFormat above takes a range name.
	 */
	public String getCellNumberFormat(ISpreadsheetAccess port, String cellName) throws NitroException;
	public RawRowCollection readFromWorksheet(ISpreadsheetAccess port) throws NitroException;
	/**
	 * Returns rows in the same RawRowCollection type that writeToWorksheet accepts.
	 */
	public RawRowCollection readRange(ISpreadsheetAccess port, String rangeName) throws NitroException;
	/**
	 * Writes to a range in the spreadsheet, putting the given data into each cell of the range.
	 * @param port
	 * @param rangeName
	 * @param data Either a List or a RawRowCollection of data.
	 * @throws NitroException
	 */
	public void writeRange(ISpreadsheetAccess port, String rangeName, Object data) throws NitroException;
	public RawRowCollection readSelectedRange(ISpreadsheetAccess port) throws NitroException;
	public String getSelectedRange(ISpreadsheetAccess port) throws NitroException;
	public String getErrorRange(ISpreadsheetAccess port, String range) throws NitroException;
	public String getRangeWorksheet(ISpreadsheetAccess port, String range) throws NitroException;
	/**
	 * One of the few session queries that takes no port, so its result is not tied to any
	 * particular ISpreadsheetAccess.
	 */
	public List<String> getWorkbookNames() throws NitroException;
	public void copyWorksheet(ISpreadsheetAccess port, String sheetName, int sheetNumber) throws NitroException;
	public void moveWorksheet(ISpreadsheetAccess port, int sheetNumber) throws NitroException;
	/**
	 * Takes two separate booleans, visible and hide, rather than one state value.
	 */
	public void setWorksheetVisible(ISpreadsheetAccess port, boolean visible, boolean hide) throws NitroException;
	public int getNumberOfWorksheets(ISpreadsheetAccess port) throws NitroException;
	public List<String> getNames(ISpreadsheetAccess port, String sheetName) throws NitroException;
	public String getActiveWorksheetName(ISpreadsheetAccess port) throws NitroException;
	public void addWorksheet(ISpreadsheetAccess port, String sheetName, int index) throws NitroException;
	public void deleteWorksheet(ISpreadsheetAccess port) throws NitroException;
	public void renameWorksheet(ISpreadsheetAccess port, String sheetName) throws NitroException;
	/**
	 * Returns a boolean. The create flag is passed on each call.
	 */
	public boolean selectWorksheet(ISpreadsheetAccess port, String sheetName, boolean create) throws NitroException;
	public void selectRange(ISpreadsheetAccess port, String range) throws NitroException;
	public boolean worksheetExists(ISpreadsheetAccess port, String sheetName) throws NitroException;
	public void writeComments(ISpreadsheetAccess port, RawRowCollection rawComments) throws NitroException;
	public RawRowCollection readComments(ISpreadsheetAccess port) throws NitroException;
	public RawRowCollection readComments(ISpreadsheetAccess port, String range) throws NitroException;
	/**
	 * Takes row before column, whereas rangeref and sheetrangeref take the column first. Swapping
	 * the two ints still compiles.
	 */
	public boolean commentExists(ISpreadsheetAccess port, int row, int column) throws NitroException;
	public void clearAllComments(ISpreadsheetAccess port) throws NitroException;
	public void clearRangeComments(ISpreadsheetAccess port, String range) throws NitroException;
	public void clearRangeContent(ISpreadsheetAccess port, String range) throws NitroException;
	public void writeFormulas(ISpreadsheetAccess port, RawRowCollection formulas) throws NitroException;
	/**
	 * Writes a given formula to a cell or range of cells. Spreadsheet functions should pass localized formula names.
	 * Furthermore, column separators in the formula will be switched if necessary so that they are valid within
	 * the spreadsheet.
	 * @param port The connection to the spreadsheet session.
	 * @param range The range to write to, which should be in English format
	 * @param formula The formula to apply to the range, which should be in English format
	 * @throws NitroException
	 */
	public void writeFormula(ISpreadsheetAccess port, String range, String formula) throws NitroException;
	public RawRowCollection readRangeFormulas(ISpreadsheetAccess port, String range) throws NitroException;
	public void setCellColors(ISpreadsheetAccess port, RawRowCollection colors) throws NitroException;
	public void setCellColors(ISpreadsheetAccess port, RawRowCollection colors, boolean isFont) throws NitroException;
	/**
	 * This and the single-int setRangeColorRGB have the same parameter types. The compiler cannot
	 * catch a colour value handed to the wrong one.
	 */
	public void setRangeColor(ISpreadsheetAccess port, String range, int colorInt) throws NitroException;
	/**
	 * Packed-int form of the three-component overload below. Its int is a separate parameter from
	 * setRangeColor's colorInt, so a value built for one is not checked against the other.
	 */
	public void setRangeColorRGB(ISpreadsheetAccess port, String range, int colorInt) throws NitroException;
	public void setRangeColorRGB(ISpreadsheetAccess port, String range, int red, int green, int blue) throws NitroException;
	/**
	 * Borders are given as a List, while fill and font are single objects.
	 */
	public void addFormatCondition(ISpreadsheetAccess port, String range, String whenText, SpreadsheetFill fill, SpreadsheetFont font,
								   List<SpreadsheetBorder> borders, boolean subsequentSkip) throws NitroException;
	public void clearRange(ISpreadsheetAccess port, String range) throws NitroException;
	public void clearRangeFormat(ISpreadsheetAccess port, String range) throws NitroException;
	/**
	 * Clears all formatting of an entire worksheet that has text in it, including the column width.
	 * It will not be cleared if it contains hyperlinks.
	 * @param port
	 * @throws NitroException
	 */
	public void clearUsedRangeFormat(ISpreadsheetAccess port) throws NitroException;
	public void rangeFontSize(ISpreadsheetAccess port, String range, int size) throws NitroException;
	public void rangeFontColor(ISpreadsheetAccess port, String range, int colorInt) throws NitroException;
	public void setRangeFont(ISpreadsheetAccess port, String range, SpreadsheetFont font) throws NitroException;
	public void rangeOrientation(ISpreadsheetAccess port, String range, int orientation) throws NitroException;
	public void rangeHAlignment(ISpreadsheetAccess port, String range, String alignment) throws NitroException;
	public void setCutCopyMode(ISpreadsheetAccess port) throws NitroException;
	public void copyRange(ISpreadsheetAccess port, String range) throws NitroException;
	public void cutRange(ISpreadsheetAccess port, String range) throws NitroException;
	public void pasteRange(ISpreadsheetAccess port, String range) throws NitroException;
	public void pasteRange(ISpreadsheetAccess port, int row, int column) throws NitroException;
	/**
	 * Arguments run startRow, endRow, startCol, endCol, unlike rangeref, which takes startCol,
	 * startRow, endCol, endRow. All four are ints, so a swapped order still compiles.
	 */
	public void pasteRange(ISpreadsheetAccess port, int startRow, int endRow, int startCol, int endCol) throws NitroException;
	public void pasteRangeRows(ISpreadsheetAccess port, int row) throws NitroException;
	public void pasteRangeCols(ISpreadsheetAccess port, int col) throws NitroException;
	public void autoFitColumns(ISpreadsheetAccess port) throws NitroException;
	public void autoFitColumns(ISpreadsheetAccess port, String range) throws NitroException;
	/**
	 * Sizes are doubles, not ints. getColumnSize and columnSize use the same type, so a read value
	 * can be written back unchanged.
	 */
	public double getColumnSize(ISpreadsheetAccess port, int column) throws NitroException;
	public void columnSize(ISpreadsheetAccess port, int column, double size) throws NitroException;
	/**
	 * Same double type as rowSize, so a read value can be written back unchanged.
	 */
	public double getRowSize(ISpreadsheetAccess port, int row) throws NitroException;
	public void rowSize(ISpreadsheetAccess port, int row, double size) throws NitroException;
	public void hideColumn(ISpreadsheetAccess port, int column) throws NitroException;
	/**
	 * Merge the cells in a range.
	 * @param port The Excel session
	 * @param range Valid cell reference or range that will be used as the merged range
	 * @throws NitroException
	 */
	public void mergeRange(ISpreadsheetAccess port, String range) throws NitroException;
	/**
	 * The side is a String, while line style and weight are ints.
	 */
	public void rangeBorder(ISpreadsheetAccess port, String range, String side, int line_style, int weight) throws NitroException;
	public void rangeBorders(ISpreadsheetAccess port, String range, String style) throws NitroException;
	/**
	 * Inserts rows at the beginning of the given range
	 * @param port The Excel sesion
	 * @param range Valid cell reference or range
	 * @throws NitroException
	 */
	public void insertRows(ISpreadsheetAccess port, String range) throws NitroException;
	/**
	 * Inserts columns at the beginning of the given range
	 * @param port The Excel sesion
	 * @param range Valid cell reference or range
	 * @throws NitroException
	 */
	public void insertColumns(ISpreadsheetAccess port, String range) throws NitroException;
	/**
	 * Deletes the rows in the given range. Multiple narrow ranges will be deleted from bottom to top.
	 * @param port The Excel session
	 * @param range Valid cell reference or range
	 * @throws NitroException
	 */
	public void deleteRows(ISpreadsheetAccess port, String range) throws NitroException;
	/**
	 * Deletes the columns in the given range. Multiple narrow ranges will be deleted from right to left.
	 * @param port The Excel sesion
	 * @param range Valid cell reference or range
	 * @throws NitroException
	 */
	public void deleteColumns(ISpreadsheetAccess port, String range) throws NitroException;

	/**
	 * Sort a range of values in the worksheet. This can be a straightforward one-column sort or a more complex multi-column
	 * sort.
	 * @param port The Excel session
	 * @param range The range of cells to sort, which must be contiguous
	 * @param keyFields One or more field names to sort by, comma-separated. If the names resolve to column numbers, it will be treated as
	 *                  a one-column sort. Otherwise, Nitro will attempt to sort using the given column names at the header row.
	 *                  Use + to sort the column in ascending order, or - for descending order.
	 * @param hasHeader True if the range contains a header row that shouldn't be sorted, false if it can.
	 * @param orientationDown If true then sort in usual order (top to bottom), otherwise sort from left to right.
	 * @throws NitroException
	 */
	public void sortRange(ISpreadsheetAccess port, String range, String keyFields, boolean hasHeader, boolean orientationDown) throws NitroException;

	/**
	 * Freeze the panes in the given range or cell reference.
	 * @param port The Excel session
	 * @param range Either a cell reference, which is the top-left cell of the unfrozen range, or a Nitro-commmand range reference,
	 *              which is an inclusive range. Rows and columns specified in the range will be frozen.
	 * @throws NitroException
	 */
	public void freezePanes(ISpreadsheetAccess port, String range) throws NitroException;
	/**
	 * Thaw or unfreeze any panes in the worksheet.
	 * @param port
	 * @throws NitroException
	 */
	public void thawPanes(ISpreadsheetAccess port) throws NitroException;

	/**
	 * Split the worksheet window into panes so the given cell is in the bottom-right pane.
	 * @param port The Excel session
	 * @param cell Either a cell reference, which is the top-left cell of the bottom-right pane, or "none" to unsplit the worksheet.
	 * @throws NitroException
	 */
	public void setSplitCell(ISpreadsheetAccess port, String cell) throws NitroException;
	/**
	 * Get the cell that splits the worksheet window into four panes, or null if the worksheet is not split.
	 * @param port The Excel session
	 * @throws NitroException
	 */
	public String getSplitCell(ISpreadsheetAccess port) throws NitroException;

	/**
	 * Add a map of named ranges to the workbook or a single worksheet
	 * @param port The Excel sesion
	 * @param sheetName If not null, it will be used as a hint to which worksheet to add the range to, if the map contains a sheet name
	 * @param ranges The map of ranges; the key is the range name and the value is a cell range.
	 * @throws NitroException
	 */
	public void addNamedRanges(ISpreadsheetAccess port, String sheetName, Map<String,String> ranges) throws NitroException;
	/**
	 * Retrieve named ranges from the workbook or from a single worksheet
	 * @param port The Excel sesion
	 * @param sheetName If not null, it will be used as a hint to which worksheet to get ranges from.
	 * @param withValues Set true to include the range's value in the map, or false if it doesn't matter
	 * @return
	 * @throws NitroException
	 */
	public Map<String, String> getNamedRanges(ISpreadsheetAccess port, String sheetName, boolean withValues) throws NitroException;
	/**
	 * Retrieve a named range from the workbook or from a single worksheet
	 * @param port The Excel session
	 * @param name If the name has a prefix of the worksheet name and a period, the worksheet name in the name will be used to find
	 *             the ranges. Otherwise, the sheetName parameter will be used for a hint. If sheetName is null, then the search
	 *             is done only on the worksheet.
	 * @param sheetName If not null, it will be used as a hint to which worksheet to get ranges from. Otherwise, the search is done at the workbook level.
	 * @return A range reference, entered without the sheet name.
	 * @throws NitroException
	 */
	public String getNamedRange(ISpreadsheetAccess port, String name, String sheetName) throws NitroException;
	/**
	 * Delete a named range from the workbook or a worksheet
	 * @param port The Excel sesion
	 * @param name If the name has a prefix of the worksheet name and a period, the worksheet and range names in the name will be used to find
	 *             the ranges. Otherwise, the sheetName parameter will be used for a hint. If sheetName is null, then the search
	 *             on a worksheet must include the sheet name prefix.
	 * @param sheetName If not null, it will be used as a hint to which worksheet to delete ranges from. Otherwise, the search is done at the workbook level.
	 * @throws NitroException
	 */
	public void deleteNamedRange(ISpreadsheetAccess port, String name, String sheetName, boolean workbook) throws NitroException;

	/**
	 * Copies the first row in the range to all other rows.
	 * @param port The Excel sesion
	 * @param range Valid cell reference or range
	 * @throws NitroException
	 */
	public void fillDown(ISpreadsheetAccess port, String range) throws NitroException;

	/**
	 * Copies the first column in the range to all other columns.
	 * @param port The Excel sesion
	 * @param range Valid cell reference or range
	 * @throws NitroException
	 */
	public void fillRight(ISpreadsheetAccess port, String range) throws NitroException;
	/**
	 * Retrieve the hyperlink of a cell, if it exists.
	 * @param port The Excel session
	 * @param cell A valid cell reference
	 * @return The hyperlink data, if it exists, or null if the cell has no hyperlink
	 * @throws NitroException If the cell doesn't exist
	 */
	public HyperlinkData readCellHyperlink(ISpreadsheetAccess port, String cell) throws NitroException;
	/**
	 * Adds a hyperlink to a cell
	 * @param port The Excel session
	 * @param cell A valid cell reference
	 * @param link The hyperlink data to add
	 * @throws NitroException If the cell doesn't exist or the user aborts the operation
	 */
	public void addCellHyperlink(ISpreadsheetAccess port, String cell, HyperlinkData link) throws NitroException;
	/**
	 * Unlike getActiveWorksheetName, declares no checked exception. Callers get no NitroException
	 * to handle here.
	 */
	public String getCurSheetName(ISpreadsheetAccess port);
	public void insertPicture(ISpreadsheetAccess port, String filepath) throws NitroException;
	public void clearPictures(ISpreadsheetAccess port) throws NitroException;
	public void setScreenUpdating(ISpreadsheetAccess port, boolean enabled) throws NitroException;
	/**
	 * Five String arguments in a row. Their order is the only thing telling them apart, so a
	 * mix-up compiles and fails only at run time.
	 */
	public void createPivotTable(ISpreadsheetAccess port, String worksheetName, String dataRange, String destinationRange, String pivotTableName, String destinationTop) throws NitroException;
	public void updateAllPivotTables(ISpreadsheetAccess port) throws NitroException;
	public void updateSheetPivotTables(ISpreadsheetAccess port, String destinationRange, String destinationTop) throws NitroException;
	public void updatePivotTable(ISpreadsheetAccess port, String pivotTableName) throws NitroException;
	public boolean deletePivotTable(ISpreadsheetAccess port, String pivotTableName) throws NitroException;
	public boolean pivotTableExists(ISpreadsheetAccess port, String pivotTableName) throws NitroException;
	public void addPivotField(ISpreadsheetAccess port, String pivotTableName, String field) throws NitroException;
	/**
	 * The aggregation is an int code. No named constants for it are declared in this interface.
	 */
	public void addPivotValueField(ISpreadsheetAccess port, String pivotTableName, String field, String caption, int agg) throws NitroException;
	public void deletePivotField(ISpreadsheetAccess port, String pivotTableName, String field) throws NitroException;
	public void formatPivotDataField(ISpreadsheetAccess port, String pivotTableName, String oldname, String newname) throws NitroException;
	public List<String> getPivotFields(ISpreadsheetAccess port, String pivotTableName) throws NitroException;
	public List<String> getPivotVisibleFields(ISpreadsheetAccess port, String pivotTableName) throws NitroException;
	public List<String> getObjectNames(ISpreadsheetAccess port, String objName) throws NitroException;
	public boolean objectExists(ISpreadsheetAccess port, String objName) throws NitroException;
	/** Deletes the columns of the table */
	public void deleteTableColumns(ISpreadsheetAccess port, String tableName) throws NitroException;
	/** Empties the table of data but leaves the column headers in place */
	public void deleteTableRows(ISpreadsheetAccess port, String tableName) throws NitroException;
	/** Combines deleteTableColumns and deleteTableRows */
	public void deleteTableRowsColumns(ISpreadsheetAccess port, String tableName) throws NitroException;
	/** Deletes all data from a table and removes the headers and table from the worksheet */
	public void clearTableData(ISpreadsheetAccess port, String tableName) throws NitroException;
	/**
	 * The data flag is the only thing that changes what is cleared for the table.
	 */
	public void clearTableFilter(ISpreadsheetAccess port, String tableName, boolean data) throws NitroException;
	public void createTable(ISpreadsheetAccess port, String tableName, String rangeName, TableStyleFlags flags) throws NitroException;
	public void deleteTable(ISpreadsheetAccess port, String tableName) throws NitroException;
	public boolean tableExists(ISpreadsheetAccess port, String tableName) throws NitroException;
	public RangeLimits getTableRange(ISpreadsheetAccess port, String tableName) throws NitroException;
	public String getTableHeaderRange(ISpreadsheetAccess port, String tableName) throws NitroException;
	public List<String> getTableHeaderText(ISpreadsheetAccess port, String tableName) throws NitroException;
	public String getTableBodyRange(ISpreadsheetAccess port, String tableName) throws NitroException;
	public String getTableRowRange(ISpreadsheetAccess port, String tableName, int row) throws NitroException;
	public int getTableRowCount(ISpreadsheetAccess port, String tableName) throws NitroException;
	/**
	 * The zeroBased flag sets the index base on each call. The int column must be counted to match
	 * the flag passed with it.
	 */
	public String getTableColumnRange(ISpreadsheetAccess port, String tableName, int column, boolean zeroBased) throws NitroException;
	/**
	 * Keeps the zeroBased flag even though the column is given as a String, so both overloads
	 * share the same trailing arguments.
	 */
	public String getTableColumnRange(ISpreadsheetAccess port, String tableName, String column, boolean zeroBased) throws NitroException;
	public String getTableWorksheet(ISpreadsheetAccess port, String tableName) throws NitroException;
	public void writeTableHeader(ISpreadsheetAccess port, String tableName, RawRowData rawData) throws NitroException;
	public void appendTableBody(ISpreadsheetAccess port, String tableName, RawRowCollection rawData) throws NitroException;
	public void writeTableComments(ISpreadsheetAccess port, String tableName, RawRowCollection rawComments) throws NitroException;
	public void setTableCellColor(ISpreadsheetAccess port, String tableName, int row, int col, int colorInt) throws NitroException;
	public void setTableCellColors(ISpreadsheetAccess port, String tableName, RawRowCollection colors) throws NitroException;
	/**
	 * Takes an extra String parameter named reserved alongside the port.
	 */
	public List<String> getTableStyles(ISpreadsheetAccess port, String reserved) throws NitroException;
	public void addTableStyle(ISpreadsheetAccess port, String styleName) throws NitroException;
	public String getDefaultTableStyle(ISpreadsheetAccess port) throws NitroException;
	public boolean tableStyleExists(ISpreadsheetAccess port, String styleName) throws NitroException;
	public void setTableStyle(ISpreadsheetAccess port, String tableName, String styleName) throws NitroException;
	public void setTableStyleFlags(ISpreadsheetAccess port, String tableName, TableStyleFlags flags) throws NitroException;
	public String getTableStyleName(ISpreadsheetAccess port, String tableName) throws NitroException;
	/**
	 * Both column and position are ints, with no zeroBased flag as the table column range methods
	 * have.
	 */
	public void moveTableColumn(ISpreadsheetAccess port, String tableName, int column, int position) throws NitroException;

	/**
	 * Takes the worksheet name explicitly, unlike addCellHyperlink, which works from a cell
	 * reference only.
	 */
	public void addTableCellHyperlink(ISpreadsheetAccess port, String worksheetName, String rangeName, HyperlinkData hyperlink) throws NitroException;
	public boolean queriesSupported(ISpreadsheetAccess port) throws NitroException;
	public List<String> getQueries(ISpreadsheetAccess port) throws NitroException;
	public void deleteQuery(ISpreadsheetAccess port, String queryName) throws NitroException;
	public boolean queryExists(ISpreadsheetAccess port, String queryName) throws NitroException;
	public void createTableQuery(ISpreadsheetAccess port, String queryName, String dataSource, String command) throws NitroException;
	/**
	 * Validation values are given as a String array.
	 */
	public void setRangeValidation(ISpreadsheetAccess port, String rangeName, String[] values) throws NitroException;
	public void deleteRangeValidation(ISpreadsheetAccess port, String rangeName) throws NitroException;
	/**
	 * Takes the first and last row as a pair of ints.
	 */
	public void groupRows(ISpreadsheetAccess port, int fromRow, int toRow) throws NitroException;
	/**
	 * Takes the first and last column as a pair of ints.
	 */
	public void groupColumns(ISpreadsheetAccess port, int fromColumn, int toColumn) throws NitroException;
	public void ungroupRows(ISpreadsheetAccess port, int fromRow, int toRow) throws NitroException;
	public void ungroupColumns(ISpreadsheetAccess port, int fromColumn, int toColumn) throws NitroException;
	public void expandCollapseRowGroup(ISpreadsheetAccess port, int row, boolean expand) throws NitroException;
	public void expandCollapseColumnGroup(ISpreadsheetAccess port, int column, boolean expand) throws NitroException;
	public void runAppMacro(ISpreadsheetAccess port, String runString) throws NitroException;
	public void runWorkbookMacro(ISpreadsheetAccess port, String runString) throws NitroException;
	/**
	 * Overload that names the worksheet. The one below takes only the run string.
	 */
	public void runWorksheetMacro(ISpreadsheetAccess port, String runString, String sheetName) throws NitroException;
	public void runWorksheetMacro(ISpreadsheetAccess port, String runString) throws NitroException;

	/**
	 * Retrieve a list of add-in data by full path
	 * @param port Access to Excel
	 * @param filePattern An optional file glob pattern, where the * represents one or more characters.
	 * @return
	 */
	public List<AddinData> listAddins(ISpreadsheetAccess port, String filePattern) throws NitroException;
	/**
	 * Opens a new instance of Excel with an add-in file. It can also be used to launch add-ins for another
	 * associated application.
	 * @param port Access to Excel
	 * @param file Either the file path, displayed name, or registry key name of the add-in
	 * @throws NitroException thrown if the add-in is not valid or if Excel cannot launch it
	 */
	public void openAddin(ISpreadsheetAccess port, String file) throws NitroException;

	/**
	 * No documented -1 return for an empty sheet, unlike getMaxRow.
	 */
	public int getNumRows(ISpreadsheetAccess port) throws NitroException;
	public int getNumCols(ISpreadsheetAccess port) throws NitroException;
	/**
	 * Return the highest row index that contains data, or -1 if there is
	 * no data in the worksheet. Skips rows until there is data or no more.
	 * @param port
	 * @return
	 * @throws NitroException
	 */
	public int getMaxRow(ISpreadsheetAccess port) throws NitroException;
	/**
	 * Return the highest row index that contains data, or -1 if there is
	 * no data in the worksheet. Skips rows until there is data or no more.
	 * Uses a specific column in the given range.
	 * @param port The Excel session
	 * @return
	 * @throws NitroException
	 */
	public int getMaxRow(ISpreadsheetAccess port, String column) throws NitroException;
	/**
	 * Return the lowest row index that contains data, or -1 if there is
	 * no data in the worksheet. Skips rows until there is data or no more.
	 * @param port The Excel session
	 * @return
	 * @throws NitroException
	 */
	public int getMinRow(ISpreadsheetAccess port) throws NitroException;
	/**
	 * Return the lowest row index that contains data, or -1 if there is
	 * no data in the worksheet. Skips rows until there is data or no more.
	 * Uses a specific column in the given range.
	 * @param port The Excel session
	 * @return
	 * @throws NitroException
	 */
	public int getMinRow(ISpreadsheetAccess port, String column) throws NitroException;
	/**
	 * Return the highest column index that contains data, or -1 if there is
	 * no data in the worksheet. Skips columns until there is data or no more.
	 * @param port
	 * @return
	 * @throws NitroException
	 */
	public int getMaxCol(ISpreadsheetAccess port) throws NitroException;
	/**
	 * Return the highest column index that contains data, or -1 if there is
	 * no data in the worksheet. Skips columns until there is data or no more.
	 * Uses a specific row in the given range.
	 * @param port The Excel session
	 * @return
	 * @throws NitroException
	 */
	public int getMaxCol(ISpreadsheetAccess port, String row) throws NitroException;
	/**
	 * Return the lowest column index that contains data, or -1 if there is
	 * no data in the worksheet. Skips columns until there is data or no more.
	 * @param port The Excel session
	 * @return Excel uses the 1-based notation, so the first column will be 1.
	 * @throws NitroException
	 */
	public int getMinCol(ISpreadsheetAccess port) throws NitroException;
	/**
	 * Return the lowest column index that contains data, or -1 if there is
	 * no data in the worksheet. Skips columns until there is data or no more.
	 * Uses a specific row in the given range.
	 * @param port The Excel session
	 * @return Excel uses the 1-based notation, so the first column will be 1.
	 * @throws NitroException
	 */
	public int getMinCol(ISpreadsheetAccess port, String row) throws NitroException;

	/**
	 * Retrieves the used range of the worksheet, or the range with row and column >=1 if there is no data.
	 * @param port The Excel session
	 * @return
	 * @throws NitroException
	 */
	public RangeLimits getUsedRange(ISpreadsheetAccess port) throws NitroException;
	/**
	 * Retrieves the used range of the given worksheet by name, or the range with row and column >=1 if there is no data.
	 * The given worksheet doesn't need to be the currently active worksheet.
	 * @param port The Excel session
	 * @param worksheetName The name of the worksheet to retrieve the range for, which is required
	 * @return
	 * @throws NitroException
	 */
	public RangeLimits getUsedRange(ISpreadsheetAccess port, String worksheetName) throws NitroException;

	/**
	 * Takes no port, so the answer cannot come from an argument naming a session.
	 */
	public boolean useNonEnglishFunctions() throws NitroException;
	/**
	 * Takes no port, like useNonEnglishFunctions and getDecimalSeparator.
	 */
	public String getListSeparator() throws NitroException;
	/**
	 * Retrieves the decimal separator to use in a given locale
	 * @return
	 * @throws NitroException
	 */
	public String getDecimalSeparator() throws NitroException;

	/**
	 * Takes no port and throws SpreadsheetException rather than NitroException, so it works on the
	 * two int coordinates alone.
	 */
	public String cellref(int X, int Y) throws SpreadsheetException;
	/**
	 * Same coordinates as the two-argument form, plus a flag for an absolute row.
	 */
	public String cellref(int X, int Y, boolean absoluteRow) throws SpreadsheetException;
	/**
	 * Adds a second flag for an absolute column. Callers must keep the flag order row then column.
	 */
	public String cellref(int X, int Y, boolean absoluteRow, boolean absoluteColumn) throws SpreadsheetException;

	/**
	 * Column comes before row in each corner, the reverse of commentExists and the int pasteRange
	 * overloads.
	 */
	public String rangeref(int startCol, int startRow, int endCol, int endRow) throws SpreadsheetException;
	/**
	 * Builds a range from two references given as Strings, not from int coordinates.
	 */
	public String rangeref(String start, String end) throws SpreadsheetException;
	/**
	 * Throws SpreadsheetException, while the String overload below declares nothing checked.
	 */
	public String sheetrangeref(String worksheetName, int startCol, int startRow, int endCol, int endRow) throws SpreadsheetException;
	/**
	 * Declares no checked exception, unlike the int overload above.
	 */
	public String sheetrangeref(String worksheetName, String range);

	/**
	 * Whole-row range from two row numbers, with no column part.
	 */
	public String rowrangeref(int startRow, int endRow) throws SpreadsheetException;
	/**
	 * Whole-column range from two column numbers, with no row part.
	 */
	public String colrangeref(int startCol, int endCol) throws SpreadsheetException;

	/**
	 * Merges two valid range references into the smallest possible range reference containing the two ranges.
	 * @param range1
	 * @param range2
	 * @return The merged range, or null if the ranges are not rectangular-block-adjacent (L-shaped)
	 */
	public String addRange(String range1, String range2) throws NitroException;
	/**
	 * Returns an int array and declares no checked exception. Bad input can only show through the
	 * returned value or an unchecked exception.
	 */
	public int[] cellrefToColRow(String ref);
	/**
	 * Same contract shape as cellrefToColRow, but for a range reference.
	 */
	public int[] rangerefToColRow(String ref);
	/**
	 * The RangeLimits argument supplies the extents used to complete a partial reference.
	 */
	public String partialRangerefToRangeref(String partialRange, RangeLimits extents) throws SpreadsheetException;
	public String sheetRangerefToSheet(String sheetRange);
	public String sheetRangerefToRange(String sheetRange);
	public boolean rangesIntersect(String range1, String range2);
	/**
	 * No checked exception is declared, so a letter that doesn't convert must be signalled through
	 * the int result or an unchecked exception.
	 */
	public int letterToColNum(String letter);
	/**
	 * The inverse direction of letterToColNum, also with no checked exception.
	 */
	public String colNumToLetter(int column);
	/**
	 * Returns the maximum allowed number of columns in a worksheet. Excel 2003 allows
	 * 256 columns, but later versions allow 16384.
	 * @param port Access to the Excel session
	 * @return The number of columns, from 1 to 16384
	 */
	public int getAllowedColumns(ISpreadsheetAccess port);
	/**
	 * Returns a boolean instead of throwing, so it can be used as a pre-check before the throwing
	 * ref builders.
	 */
	public boolean validateRangeRef(String range);
	public boolean validateCellRef(String cell);
	public boolean isRowRangeRef(String range);
	public boolean isColRangeRef(String range);
	public boolean equalRangeNames(String range1, String range2);
	/**
	 * Throws SpreadsheetException, like the other ref builders that start from coordinates.
	 */
	public String rangeLimitsToRange(RangeLimits rl) throws SpreadsheetException;

	public int RGB(int red, int green, int blue);
	/**
	 * Array form of RGB. It takes one int array instead of three separate components.
	 */
	public int RGB(int rgb[]);

	/**
	 * Formatting depends on the DecimalFormat passed in.
	 */
	public String formatDecimal(DecimalFormat format, double number);
	/**
	 * Takes the number already as a String, with no DecimalFormat argument.
	 */
	public String formatDecimal(String number);
}
