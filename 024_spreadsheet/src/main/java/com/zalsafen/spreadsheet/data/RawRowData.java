package com.zalsafen.spreadsheet.data;

import java.util.ArrayList;

/**
 * A representation of the raw data from a row in the Excel spreadsheet.
 *
 */
public class RawRowData
{
	/**
	 * Boolean cells are stored as these strings. getBooleanValue compares against BOOL_TRUE only.
	 */
	public static final String BOOL_TRUE = "true";
	public static final String BOOL_FALSE = "false";
	
	/**
	 * The offset of the row for this data (1 = first row)
	 */
	public int rowid;
	
	/**
	 * Indexed directly by column, so slot 0 is never a cell. Reads skip it, and growth fills it
	 * with null.
	 */
	private ArrayList<String> values = new ArrayList<String>();
	/**
	 * Created on the first boolean write. It lists the columns whose current value came from
	 * setValue(int, boolean).
	 */
	private ArrayList<Integer> bcells = null;

	/**
	 * Creates an empty row with the given row offset.
	 */
	public RawRowData(int rowid)
	{
		this.rowid = rowid;
	}
	
	/**
	 * Returns a string version of the row values
	 */
	public String toString()
	{
		return "row " + this.rowid + " = " + this.values.toString();
	}
	
	/**
	 * Returns the offset of the last column in this row.
	 */
	public int size()
	{
		// Example: after setValue(3, ...) the list has 4 entries, so this returns 3. An empty row
		// returns -1.
		return this.values.size() - 1;
	}
	
	/**
	 * Gets the offset of the first column of a populated cell in this row.
	 */
	public int getFirstColumn()
	{
		int size = this.values.size();
		for (int i=1; i < size; i++)
		{
			if (this.values.get(i) != null)
				return i;
		}
		
		// The same result as a row whose first cell is column 1. Use countValues to tell an empty
		// row apart.
		return 1;
	}

	/**
	 * Gets the offset of the last column of a populated cell in this row.
	 */
	public int getLastColumn()
	{
		int size = this.values.size();
		for (int i=size - 1; i > 0; i--)
		{
			if (this.values.get(i) != null)
				return i;
		}
		
		return 1;
	}

	/**
	 * Returns the number of columns with values in this row 
	 * @return The number of non-null cells.
	 */
	public int countValues() {
		int count = 0;
		
		int size = this.values.size();
		for (int i=size - 1; i > 0; i--)
		{
			if (this.values.get(i) != null)
				count++;
		}
		
		return count;
	}
	
	/**
	 * Sets the value for the cell at (column). Cell indexes are one-based.
	 * @param col The column index of the data.
	 * @param value The value to store in the cell.
	 */
	public void setValue(int col, int value)
	{
		this.setValue(col, String.valueOf(value));
	}

	/**
	 * Sets the value for the cell at (column). Cell indexes are one-based.
	 * @param col The column index of the data.
	 * @param value The value to store in the cell.
	 */
	public void setValue(int col, boolean value)
	{
		// Order matters: the string write clears the marker, so the marker must be added
		// afterwards.
		this.setValue(col, value?BOOL_TRUE:BOOL_FALSE);
		this.addBooleanId(col);
	}

	/**
	 * Sets the value for the cell at (column). Cell indexes are one-based.
	 * @param col The column index of the data.
	 * @param value The value to store in the cell.
	 */
	public void setValue(int col, String value)
	{
		if (col >= this.values.size())
		{
			// Pads with nulls up to col. Example: an empty list with col 3 gets four nulls, at
			// indices 0 through 3. A negative col makes set throw IndexOutOfBoundsException.
			int i = this.values.size();
			while (i < col+1)
			{
				this.values.add(null);
				i++;
			}
		}
		
		this.values.set(col, value);
		// Any string write, including null, clears the boolean marker. Writing null empties the
		// cell but does not shrink the list.
		this.removeBooleanId(col);
	}
	
	/**
	 * Inserts empty cells at the specified columns.
	 * @param col The index of the first column to start adding the values.
	 * @param count The number of values to add.
	 */
	public void insertColumns(int col, int count)
	{
		// Past the end of the list every cell is already empty, so nothing has to shift there. The
		// markers are still offset.
		if (col < this.values.size())
		{
			for (int i=0; i < count; i++)
				this.values.add(col, null);
		}
		
		this.offsetBooleanIds(col, count);
	}
	
	/**
	 * Returns the value for the specified column.
	 * @param col The column index to query. Cell indexes are one-based.
	 * @return The value at the column or null.
	 */
	public String getValue(int col)
	{
		// Column 0 and below are never cells, so slot 0 is never returned.
		if (col < 1)
			return null;
		
		if (col >= this.values.size())
			return null;
		
		return this.values.get(col);
	}
	
	/**
	 * Returns the offset of the first cell with the specified string in this row.
	 * @param value The value to search for.
	 * @return The offset of the first cell with the value, or -1 if not found.
	 */
	public int indexOf(String value)
	{
		// The list index equals the column, since columns are one-based. Slot 0 is included in the
		// search.
		return this.values.indexOf(value);
	}

	/**
	 * Clears all of the stored data from the row.
	 */
	public void clearData()
	{
		this.values.clear();
		this.values = new ArrayList<String>();
	}
	
	/**
	 * Returns whether a cell contains a boolean value.
	 * @param col The column index of the data to get.
	 * @return True if the cell contains a boolean value, false if not or if it does not contain a value.
	 */
	public boolean isBoolean(int col)
	{
		if (this.bcells == null || !this.bcells.contains(Integer.valueOf(col)))
			return false;

		return true;
	}

	/**
	 * Gets the value for this cell, if it is a boolean value.
	 * @param col The column index to get.
	 * @return The boolean value of the cell, or null for invalid cells and non-boolean cells.
	 */
	public Boolean getBooleanValue(int col)
	{
		if (this.bcells == null)
			return null;
		
		if (!this.isBoolean(col))
			return null;
		
		String value = this.getValue(col);
		if (value == null)
			return null;
		
		// The marker is cleared on every string write, so a marked value is always one of the two
		// constants.
		return BOOL_TRUE.equals(value);
	}
	
	/**
	 * Marks a cell as a boolean value.
	 * @param col The column index of the cell.
	 */
	private void addBooleanId(int col)
	{
		if (this.bcells == null)
			this.bcells = new ArrayList<Integer>();
		
		Integer id = Integer.valueOf(col);
		// Each column is kept at most once, so the single removal in removeBooleanId clears the
		// mark fully.
		if (!this.bcells.contains(id))
			this.bcells.add(id);
	}
	
	/**
	 * Unmarks a cell as a boolean value.
	 * @param col The column index of the cell.
	 */
	private void removeBooleanId(int col)
	{
		if (this.bcells == null)
			return;

		Integer id = Integer.valueOf(col);
		int index = this.bcells.indexOf(id);
		if (index >= 0)
			this.bcells.remove(index);
	}

	/**
	 * Updates the locations of the column ids for the boolean cells.
	 */
	private void offsetBooleanIds(int min_col, int offset)
	{
		if (this.bcells == null)
			return;
		
		int size = this.bcells.size();
		for (int i=0; i < size; i++)
		{
			int id = this.bcells.get(i).intValue();
			// This shifts the markers the same way insertColumns shifts values. Example: inserting
			// 2 at column 3 moves a marker from 5 to 7.
			if (min_col <= id)
				this.bcells.set(i, id+offset);
		}
	}

	/**
	 * Converts the row data to an array. The array index for a value
	 * is obtained by (cell_column - mincol). <i>mincol</i> is the index
	 * of the first cell with data in the row.
	 * @param return_string If true, returned string's will have a leading, 
	 * single quote. If false, values will not have the additional quote.
	 * @return An array of this row's data.
	 */
	public String[] toStringArray(boolean return_string)
	{
		int min_col = this.getFirstColumn();
		int max_col = this.getLastColumn();
		
		// An empty row gives a one-element array holding null, since both first and last column
		// report 1.
		String[] results = new String[max_col - min_col + 1];
		
		int col = min_col;
		while (col <= max_col)
		{
			String value = this.getValue(col);
			if (value != null)
			{
				if (return_string)
					value = "'" + value; 

				results[col - min_col] = value;
			}
			col++;
		}
		
		return results;
	}
}
