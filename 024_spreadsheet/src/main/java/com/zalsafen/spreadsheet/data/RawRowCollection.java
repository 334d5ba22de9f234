package com.zalsafen.spreadsheet.data;

import com.zalsafen.nitro.common.NitroException;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * A Collection of the row data for a specific Excel range.
 *
 */
public class RawRowCollection
{
	/**
	 * Rows are kept in insertion order, not sorted by rowid, and every lookup scans the list. The
	 * addRow methods keep each rowid unique in this list.
	 */
	private List<RawRowData> data = new ArrayList<RawRowData>();
	
	/**
	 * The offset of the first row, if not the first row.
	 */
	public int minrow;

	/**
	 * The offset of the first column, if not the first column.
	 */
	public int mincol;

	/**
	 * The offset of the last row.
	 */
	public int maxrow;

	/**
	 * The offset of the last column.
	 */
	public int maxcol;

	/**
	 * The row of the first cell in the collection.
	 */
	public int startrow;
	
	/**
	 * The column of the first cell in the collection.
	 */
	public int startcol;
	
	/**
	 * The bottom limit row of the collection.
	 */
	public int rowlimit;

	/**
	 * The right limit column of the collection.
	 */
	public int collimit;

	/**
	 * Default constructor.
	 */
	public RawRowCollection()
	{
	}
	
	/**
	 * Returns the number of rows in the collection.
	 * @return The number of rows.
	 */
	public int size() {
		return data.size();
	}
	
	/**
	 * Returns an iterator to go over the rows.
	 * @return An iterator over the rows.
	 */
	public Iterator<RawRowData> iterator() {
		return data.iterator();
	}
	
	/**
	 * Empties the collection.
	 */
	public void clear() {
		data.clear();
	}

	/**
	 * Calculates the offsets for the first and last rows and columns of the collection.
	 */
	public void calcLimits()
	{
		// Zero means "not yet set" because row and column offsets are one-based. An empty
		// collection leaves all four limits at 0.
		this.minrow = 0;
		this.mincol = 0;
		this.maxrow = 0;;
		this.maxcol = 0;

		int size = this.data.size();
		for (int i=0; i < size; i++)
		{
			RawRowData row = this.data.get(i);
			
			if (this.minrow == 0 || this.minrow > row.rowid)
				this.minrow = row.rowid;
			
			if (this.maxrow < row.rowid)
				this.maxrow = row.rowid;
			
			// A row with no populated cell reports 1 as both its first and last column. Such a row
			// still pulls mincol down to 1.
			int mincol = row.getFirstColumn();
			if (this.mincol == 0 || this.mincol > mincol)
				this.mincol = mincol;
			
			int maxcol = row.getLastColumn();
			
			if (this.maxcol < maxcol)
				this.maxcol = maxcol;
		}
	}

	/**
	 * Adds a row to the end of the collection. Throws an exception if the row already exists.
	 * @param row The row object to add.
	 * @throws NitroException
	 */
	public void addRow(RawRowData row) throws NitroException
	{
		// The duplicate check is a linear scan, so building a collection of n rows this way costs
		// about n squared comparisons.
		int rownum = this.findRow(row.rowid);
		if (rownum >= 0)
			throw new NitroException("Row " + row.rowid + " already exists in list.");
		
		this.data.add(row);
	}
	
	/**
	 * Adds a row to the requested position. Throws an exception if the row already exists.
	 * @param pos The position to insert the row.
	 * @param row The row object to add.
	 * @throws NitroException
	 */
	public void addRow(int pos, RawRowData row) throws NitroException
	{
		int rownum = this.findRow(row.rowid);
		if (rownum >= 0)
			throw new NitroException("Row " + row.rowid + " already exists in list.");

		// pos is a list position, not a rowid. It must be between 0 and size(), or List.add throws
		// IndexOutOfBoundsException.
		this.data.add(pos, row);
	}

	/**
	 * Adds a row or updates the row if the row ID already exists. If the row already exists, any non-null
	 * values in the new row overwrite the column value of the current row at that index. Blank values
	 * in the new row do not replace existing values.
	 * @param newrow The new row to add or update with.
	 * @throws NitroException
	 */
	public void addOrUpdateRow(RawRowData newrow) throws NitroException
	{
		int rownum = this.findRow(newrow.rowid);
		if (rownum >= 0)
		{
			RawRowData old_row = this.data.get(rownum);
			// Only the new row's columns are visited, and its null cells are skipped, so old
			// values stay there. Each write goes through setValue(int, String), which drops any
			// boolean marker on the old cell. Markers from newrow are not copied.
			int col = newrow.getFirstColumn();
			int col_limit = newrow.getLastColumn();
			while (col <= col_limit)
			{
				String value = newrow.getValue(col);
				if (value != null)
				{
					old_row.setValue(col, value);
				}

				col++;
			}
		}
		else
			this.data.add(newrow);
	}
	
	/**
	 * Removes the requested row from the collection.
	 * @param rowid The offset of the row to remove.
	 */
	public void deleteRow(int rowid)
	{
		int rownum = this.findRow(rowid);
		if (rownum >= 0)
			this.data.remove(rownum);
	}
	
	/**
	 * Returns the requested row from the collection, or null.
	 * @param rowid The offset of the row to get.
	 * @return The requested row object, or null.
	 */
	public RawRowData getRow(int rowid)
	{
		int rownum = this.findRow(rowid);
		if (rownum >= 0)
			return this.data.get(rownum);
		
		return null;
	}

	/**
	 * Gets or creates a row object for the requested row offset.
	 * @param rowid The offset of the row to get or create.
	 * @return The requested row object.
	 */
	public RawRowData getOrMakeRow(int rowid)
	{
		RawRowData row = this.getRow(rowid);
		if (row == null)
		{
			row = new RawRowData(rowid);
			// getRow just returned null for this rowid, so the duplicate exception cannot occur
			// here.
			try {
				this.addRow(row);
			} catch (NitroException e) {
			}
		}
		
		return row;
	}

	/**
	 * Adds columns to each row in the collection.
	 * @param col The offset of the first column to add.
	 * @param count The number of columns to add.
	 */
	public void insertColumns(int col, int count)
	{
		int size = this.data.size();
		for (int i=0; i < size; i++)
		{
			RawRowData row = this.data.get(i);
			row.insertColumns(col, count);
		}
	}

	/**
	 * Adds rows to the collection.
	 * @param rowid The row number to insert the new rows.
	 * @param count The number of rows to add.
	 */
	public void insertRows(int rowid, int count)
	{
		int size = this.data.size();
		for (int i=0; i < size; i++)
		{
			RawRowData row = this.data.get(i);
			// Only renumbers rows; no empty rows are created, and list order is unchanged.
			// Example: insertRows(5, 2) turns rows 5 and 6 into 7 and 8, while row 4 stays.
			if (row.rowid >= rowid)
				row.rowid += count;
		}
	}
	
	/**
	 * Sets the value for the cell at (row,column). Cell indexes are one-based. Creates 
	 * the row object if necessary.
	 * @param row The row index of the data.
	 * @param col The column index of the data.
	 * @param value The value to store in the cell.
	 */
	public void setValue(int row, int col, int value)
	{
		// The int is stored as its decimal string. Unlike the boolean overload, it gets no boolean
		// marker.
		this.setValue(row, col, String.valueOf(value));
	}

	/**
	 * Sets the value for the cell at (row,column). Cell indexes are one-based. Creates 
	 * the row object if necessary.
	 * @param row The row index of the data.
	 * @param col The column index of the data.
	 * @param value The value to store in the cell.
	 */
	public void setValue(int row, int col, String value)
	{
		RawRowData row_data = this.getOrMakeRow(row);
		row_data.setValue(col, value);
	}
	
	/**
	 * Sets the value for the cell at (row,column). Cell indexes are one-based. Creates 
	 * the row object if necessary.
	 * @param row The row index of the data.
	 * @param col The column index of the data.
	 * @param value The value to store in the cell.
	 */
	public void setValue(int row, int col, boolean value)
	{
		RawRowData row_data = this.getOrMakeRow(row);
		row_data.setValue(col, value);
	}
	
	/**
	 * Returns the value of a cell. Cell indexes are one-based.
	 * @param row The row index of the data.
	 * @param col The column index of the data.
	 * @return The data at the cell coordinates.
	 */
	public String getValue(int row, int col)
	{
		RawRowData row_data = this.getRow(row);
		if (row_data == null)
			return null;
		
		return row_data.getValue(col);
	}

	/**
	 * Gets the value for this cell, if it is a boolean value.
	 * @param row The row index to get.
	 * @param col The column index to get.
	 * @return The boolean value of the cell, or null for invalid cells and non-boolean cells.
	 */
	public Boolean getBooleanValue(int row, int col)
	{
		RawRowData row_data = this.getRow(row);
		if (row_data == null)
			return null;
		
		return row_data.getBooleanValue(col);
	}

	/**
	 * Returns whether a cell contains a boolean value.
	 * @param row The row index of the data to get.
	 * @param col The column index of the data to get.
	 * @return True if the cell contains a boolean value, false if not or if it does not contain a value.
	 */
	public boolean isBoolean(int row, int col)
	{
		RawRowData row_data = this.getRow(row);
		if (row_data == null)
			return false;
		
		return row_data.isBoolean(col);
	}

	/**
	 * Returns the index of the row with the specified row ID, or -1.
	 * @param rowid The row offset to find.
	 * @return The index of the row, or -1 if not found.
	 */
	private int findRow(int rowid)
	{
		int size = this.data.size();
		for (int i=0; i < size; i++)
		{
			RawRowData row = this.data.get(i);
			if (row.rowid == rowid)
				return i;
		}
		
		return -1;
	}

	/**
	 * Returns the list of row data objects.
	 * @return The list of row data objects.
	 */
	public List<RawRowData> getData()
	{
		// The internal list itself is returned. Rows added through it skip the duplicate-rowid
		// check.
		return this.data;
	}

	/**
	 * Converts the data collection to a multi-dimensional array. The array index for a value
	 * is obtained by (cell_row - minrow, cell_col - mincol). <i>minrow</i> and <i>mincol</i> are properties
	 * of this object and can be set automatically by calling {@link #calcLimits()}.
	 * @param return_string If true, returned string's will have a leading, single quote.
	 * If false, values will not have the additional quote.
	 * @return A multi-dimensional array of the data.
	 */
	public String[][] toStringArray(boolean return_string)
	{
		// This overwrites minrow, mincol, maxrow and maxcol, so any values set on them beforehand
		// are discarded.
		this.calcLimits();
		
		// Example: rows 3 to 5 with columns 2 to 4 give a 3x3 array, and cell (4,3) lands at
		// [1][1]. An empty collection gives a 1x1 array holding null.
		String[][] results = new String[this.maxrow - this.minrow + 1][this.maxcol - this.mincol + 1];
		
		int size = this.data.size();
		for (int i=0; i < size; i++)
		{
			RawRowData row = this.data.get(i);
			int index = row.rowid;
			int col = this.mincol;
			while (col <= this.maxcol)
			{
				String value = row.getValue(col);
				if (value != null)
				{
					if (return_string)
						value = "'" + value; 

					results[index - this.minrow][col - this.mincol] = value;
				}
				col++;
			}
		}
		
		return results;
	}
}
