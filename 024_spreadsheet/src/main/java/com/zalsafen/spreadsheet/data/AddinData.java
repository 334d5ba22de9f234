/*
 * Mutable holder filled in field by field through its setters. It has no constructor arguments, so
 * all three fields stay null until set. Instances are what ISpreadsheetAccess.listAddins returns,
 * and their path is the String form openAddin takes.
 */
package com.zalsafen.spreadsheet.data;

/**
 * Describes one add-in of the spreadsheet program: its displayed name, its full path and its
 * registry key name.
 */
public class AddinData {
	private String name;
	private String path;
	private String key;

	/**
	 * @return the displayed name
	 */
	public String getName() {
		return name;
	}
	/**
	 * @param name the displayed name to set
	 */
	public void setName(String name) {
		this.name = name;
	}
	/**
	 * @return the full path of the add-in file
	 */
	public String getPath() {
		return path;
	}
	/**
	 * @param path the full path to set
	 */
	public void setPath(String path) {
		this.path = path;
	}
	/**
	 * @return the registry key name
	 */
	public String getKey() {
		return key;
	}
	/**
	 * @param key the registry key name to set
	 */
	public void setKey(String key) {
		this.key = key;
	}
}
