package com.zalsafen.nitro.common;

import java.io.Serializable;
import java.util.Iterator;

/**
 * 
 * This class is used as a super class for Nitro configuration files.  Objects
 * of this type can be saved using the PropertyHandler class to write the
 * object to a configuration file and read it back.
 *
 */
public abstract class ConfigFile implements Serializable {
	
	/**
	 * Changing this value makes previously serialized instances unreadable.
	 */
	private static final long serialVersionUID = 2L;
	
	private String appname = null;
	private int filetype = 3;
	
	/**
	 * Setter for the configuration values from the subclasses
	 * @param key Configuration file variable key
	 * @param value Value to be set
	 * @return True if it is a valid key and the value is set
	 */
	protected abstract boolean setValue(String key, String value);
	
	/**
	 * A function to write the values before writing to the configuration file
	 */
	protected abstract void writeValues();
	
	public ConfigFile(String appname) {
		this(appname, 3);
	}
	
	/**
	 * appname and filetype together select the PropertyHandler settings that every read, write and
	 * clear uses. Changing either through its setter redirects later calls.
	 */
	public ConfigFile(String appname, int filetype) {
		this.appname = appname;
		this.filetype = filetype;
	}
	
	/**
	 * Writes all configuration file values to the configuration file
	 * @throws Exception
	 */
	public void write() throws Exception {
		writeAppSettings(this);
	}
	
	/**
	 * Reads all configuration file values from the configuration file
	 * @throws Exception
	 */
	public void read() throws Exception {
		getAppSettings(this);
	}
	
	/**
	 * Reloads all configuration file values in PropertyHandler (so as to pick
	 * up changes that have been made in a different instance of the PropertyHandler
	 * class) and reads them into the current object
	 * @throws Exception
	 */
	public void reload() throws Exception {
		// Forces the shared handler to re-read its file first. read() alone copies only what the
		// handler currently holds.
		PropertyHandler.getInstance(getAppname(), getFiletype()).read();
		getAppSettings(this);
	}
	
	/**
	 * Gets the application settings from the configuration file and stores them in the configuration file object
	 * @param settings Configuration file object
	 * @throws Exception
	 */
	private static void getAppSettings(ConfigFile settings) throws Exception {
		Iterator it = PropertyHandler.keyIterator(settings.getAppname(), settings.getFiletype());
		// With no keys available, the object's fields are left unchanged.
		if (it == null) {
			return;
		}
		while (it.hasNext()) {
			String key = (String) it.next();
			// The result of setValue is ignored, so keys the subclass does not recognise are
			// skipped. Fields with no key in the file keep their current values.
			settings.setValue(key, PropertyHandler.getValue(settings.getAppname(), settings.getFiletype(), key));
		}
	}
	
	/**
	 * Writes the application settings in the configuration file object to the configuration file
	 * @param settings Configuration file object
	 * @throws Exception
	 */
	private static void writeAppSettings(ConfigFile settings) throws Exception {
		// writeValues must run first so the subclass pushes its fields into the handler before
		// flush persists them.
		settings.writeValues();
		PropertyHandler.flush(settings.getAppname(), settings.getFiletype());
	}

	/**
	 * Writes a value to the configuration file
	 * @param key Configuration file name of the variable being written
	 * @param value Value to be written
	 */
	public void writeValue(String key, String value) {
		if (key == null) {
			return;
		}
		PropertyHandler.setValue(getAppname(), getFiletype(), key, value);
	}
	
	/**
	 * Clears the value from the property file
	 * @param key Configuration file name of the property to clear
	 */
	protected void clearValue(String key) {
		if (key == null) {
			return;
		}
		PropertyHandler.setValue(getAppname(), getFiletype(), key, null);
	}
	
	/**
	 * Clears all values from the property file that begin with the specified pattern
	 * @param matchString Prefix of the configuration file names to be deleted
	 */
	public void clearPrefixValue(String matchString) {
		if (matchString == null) {
			return;
		}
		PropertyHandler.clearPrefixValue(getAppname(), getFiletype(), matchString);
	}
	
	/**
	 * Determines whether the configuration file exists
	 * @return True if the configuration file exists
	 */
	public boolean fileExists() {
		// Any failure to obtain the handler or to check the file is reported as the file not
		// existing.
		try {
			return PropertyHandler.getInstance(getAppname(), getFiletype()).settingsFileExists();
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * @return the appname
	 */
	public String getAppname() {
		return appname;
	}

	/**
	 * @param appname the appname to set
	 */
	public void setAppname(String appname) {
		this.appname = appname;
	}

	/**
	 * @return the filetype
	 */
	public int getFiletype() {
		return filetype;
	}

	/**
	 * @param filetype the filetype to set
	 */
	public void setFiletype(int filetype) {
		this.filetype = filetype;
	}
}
