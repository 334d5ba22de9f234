/*
 * Mutable holder for one cell hyperlink, passed to ISpreadsheetAccess.addCellHyperlink and
 * addTableCellHyperlink and returned by readCellHyperlink. It has only the default constructor and
 * a getter and setter per field, so every field stays null until set, and a reader must expect
 * null for any part the caller left out.
 */
package com.zalsafen.spreadsheet.data;

/**
 * Contains the data of a cell hyperlink: the address (a URL or a file), the sub-address inside
 * the target (for example "Sheet1!A1"), the text to display and the screen tip.
 */
public class HyperlinkData {
	private String address;
	private String subAddress;
	private String textToDisplay;
	private String screenTip;

	/**
	 * @return the address
	 */
	public String getAddress() {
		return address;
	}
	/**
	 * @param address the address to set
	 */
	public void setAddress(String address) {
		this.address = address;
	}
	/**
	 * @return the subAddress
	 */
	public String getSubAddress() {
		return subAddress;
	}
	/**
	 * @param subAddress the subAddress to set
	 */
	public void setSubAddress(String subAddress) {
		this.subAddress = subAddress;
	}
	/**
	 * @return the textToDisplay
	 */
	public String getTextToDisplay() {
		return textToDisplay;
	}
	/**
	 * @param textToDisplay the textToDisplay to set
	 */
	public void setTextToDisplay(String textToDisplay) {
		this.textToDisplay = textToDisplay;
	}
	/**
	 * @return the screenTip
	 */
	public String getScreenTip() {
		return screenTip;
	}
	/**
	 * @param screenTip the screenTip to set
	 */
	public void setScreenTip(String screenTip) {
		this.screenTip = screenTip;
	}
}
