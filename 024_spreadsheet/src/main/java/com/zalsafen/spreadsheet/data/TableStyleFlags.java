package com.zalsafen.spreadsheet.data;

/**
 * Contains data used to describe the flags for a table style.
 *
 */
public class TableStyleFlags {
	/**
	 * These are Boolean wrappers, so null stands as a third state beside true and false, and every
	 * field starts out null. Callers have to check for null before unboxing a getter's result into
	 * boolean. Otherwise a flag that was never set throws NullPointerException.
	 */
	private Boolean bandRows;
	private Boolean bandColumns;
	private Boolean headerRow;
	private Boolean totalRow;
	private Boolean firstColumn;
	private Boolean lastColumn;
	private Boolean autoFilter;
	private Boolean autoFilterDropdown;
	
	/**
	 * @return the bandRows
	 */
	public Boolean getBandRows() {
		return bandRows;
	}
	/**
	 * @param bandRows the bandRows to set
	 */
	public void setBandRows(Boolean bandRows) {
		this.bandRows = bandRows;
	}
	/**
	 * @return the bandColumns
	 */
	public Boolean getBandColumns() {
		return bandColumns;
	}
	/**
	 * @param bandColumns the bandColumns to set
	 */
	public void setBandColumns(Boolean bandColumns) {
		this.bandColumns = bandColumns;
	}
	/**
	 * @return the headerRow
	 */
	public Boolean getHeaderRow() {
		return headerRow;
	}
	/**
	 * @param headerRow the headerRow to set
	 */
	public void setHeaderRow(Boolean headerRow) {
		this.headerRow = headerRow;
	}
	/**
	 * @return the totalRow
	 */
	public Boolean getTotalRow() {
		return totalRow;
	}
	/**
	 * @param totalRow the totalRow to set
	 */
	public void setTotalRow(Boolean totalRow) {
		this.totalRow = totalRow;
	}
	/**
	 * @return the firstColumn
	 */
	public Boolean getFirstColumn() {
		return firstColumn;
	}
	/**
	 * @param firstColumn the firstColumn to set
	 */
	public void setFirstColumn(Boolean firstColumn) {
		this.firstColumn = firstColumn;
	}
	/**
	 * @return the lastColumn
	 */
	public Boolean getLastColumn() {
		return lastColumn;
	}
	/**
	 * @param lastColumn the lastColumn to set
	 */
	public void setLastColumn(Boolean lastColumn) {
		this.lastColumn = lastColumn;
	}
	/**
	 * @return the autoFilter
	 */
	public Boolean getAutoFilter() {
		return autoFilter;
	}
	/**
	 * @param autoFilter the autoFilter to set
	 */
	public void setAutoFilter(Boolean autoFilter) {
		this.autoFilter = autoFilter;
	}
	/**
	 * @return the autoFilterDropdown
	 */
	public Boolean getAutoFilterDropdown() {
		return autoFilterDropdown;
	}
	/**
	 * @param autoFilterDropdown the autoFilterDropdown to set
	 */
	public void setAutoFilterDropdown(Boolean autoFilterDropdown) {
		this.autoFilterDropdown = autoFilterDropdown;
	}
}
