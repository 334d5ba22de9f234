package com.zalsafen.spreadsheet.data;

/**
 * Details about the range data in the spreadsheet.
 *
 */
public class RangeLimits {
	/**
	 * The first row in the range
	 */
	public int startrow;
	
	/**
	 * The first column in the range
	 */
	public int startcol;
	
	/**
	 * The last row in the range
	 */
	public int rowlimit;
	
	/**
	 * The last column in the range
	 */
	public int collimit;
}
