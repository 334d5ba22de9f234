package com.zalsafen.nitro.common;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;

import org.apache.commons.codec.binary.Base64;

// begin class PropertyHandler
/**
 * A class to handle reading and writing properties and settings
 */
public class PropertyHandler {

	/**
	 * Replacements for '\n' and '\r' inside values. Each file line holds one key=value pair, so
	 * line breaks are swapped for U+0001 and U+0002 on write and swapped back on read. A value
	 * that already contains these characters comes back with line breaks in their place.
	 */
	public static final char NEWLINE_REPLACE1 = '\1';
	public static final char NEWLINE_REPLACE2 = '\2';

	/**
	 * The type code picks both the directory and the file extension in the constructor.
	 */
	public static final int TYPE_INI = 0;
	public static final int TYPE_SUP = 1;
	public static final int TYPE_BUC = 2;
	public static final int TYPE_SETTINGS = 3;

	// private extensions for known file types
	private static final String EXT_INI = ".ini";
	private static final String EXT_SUP = ".sup";
	private static final String EXT_BUC = ".buc";
	private static final String EXT_SETTINGS = ".settings";

	/**
	 * A collection of existing PropertyHandlers that have been allocated. This static
	 * collection helps make sure multiple PropertyInstances do not exist for the same
	 * config name, which could cause discrepancies in the data.
	 */
	private static Map<String,PropertyHandler> instances = new HashMap<String,PropertyHandler>();

	/**
	 * The name of the file containing the properties
	 */
	protected String file;

	/**
	 * The legacy (*.ini) name of the file, read if the current settings file does not exist.
	 * This is only set for TYPE_SETTINGS configs; otherwise, it stays null.
	 */
	protected String oldFile;

	/**
	 * The directory where the file is located
	 */
	protected String dirname;

	/**
	 * Null until a value is set or a file is read. Getters and iterators treat null as empty
	 * instead of creating the map.
	 */
	Map<String,String> values;

	/**
	 * Get the PropertyHandler associated to the specified config, and
	 * allocate it if it does not already exist.
	 * @param configName The name of the config
	 * @param configType The type of config file -- TYPE_INI, TYPE_SUP, TYPE_BUC, or TYPE_SETTINGS
	 * @return The PropertyHandler associated to the given config
	 */
	public static PropertyHandler getInstance(String configName, int configType) {
		// The cache key joins name and type as text. Example: "Nitro" with TYPE_SETTINGS gives
		// "Nitro3", and a null name gives "null3". Later calls get the same handler, so they see
		// changes that have not been flushed yet.
		PropertyHandler handler = instances.get(configName + configType);
		if (handler == null) {
			handler = new PropertyHandler(configName, configType);
			instances.put(configName + configType, handler);
		}
		return handler;
	}

	/**
	 * Constructor for manual setup.
	 */
	protected PropertyHandler(String configName, int configType) {
		try
		{
			// TYPE_SUP files live in the install area. TYPE_BUC has no directory, so the
			// constructor never reads it from disk. All other types use the user area. If locating
			// an area throws, the user temp directory is used instead.
			if (configType == TYPE_SUP) {
				this.dirname = NitroUtilities.getInstallAreaAsFile().getAbsolutePath();
			} else if (configType == TYPE_BUC) {
				this.dirname = null;
			} else {
				this.dirname = NitroUtilities.getUserAreaAsFile().getAbsolutePath();
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			this.dirname = NitroUtilities.getUserTempDir();
		}

		String suffix = "";
		// An unknown type code leaves the suffix empty, so the file name is the bare config name.
		switch(configType) {
			case TYPE_INI:
				suffix = EXT_INI;
				break;
			case TYPE_SUP:
				suffix = EXT_SUP;
				break;
			case TYPE_BUC:
				suffix = EXT_BUC;
				break;
			case TYPE_SETTINGS:
				suffix = EXT_SETTINGS;
				break;
		}

		// Spaces become hyphens. Example: "My Config" with TYPE_SETTINGS gives
		// "My-Config.settings", with legacy file "My-Config.ini". A null name uses "Nitromation"
		// as the base.
		if (configName == null) {
			this.file = "Nitromation" + suffix;
			if (configType == TYPE_SETTINGS) {
				this.oldFile = "Nitromation.ini";
			}
		} else {
			if (configName.indexOf(' ') >= 0) configName = configName.replace(' ', '-');
			this.file = configName + suffix;
			if (configType == TYPE_SETTINGS) {
				this.oldFile = configName + EXT_INI;
			}
		}

		// Read failures are swallowed. A missing or unreadable file leaves the handler empty, and
		// values set later are still written on flush.
		if (dirname != null) {
			try {
				read();
			}
			catch (Exception e) {
				// can't read the settings right now because the file does not exist yet or because of some other problem
			}
		}
	}

	/**
	 * Write all changes to the settings file. Changes will not be
	 * written incrementally as they are made.
	 * @param programName The name of the program to flush the config for
	 * @throws Exception if an error occurs while flushing the config
	 */
	public static void flush(String programName) throws Exception {
		flush(programName, TYPE_SETTINGS);
	}

	/**
	 * Write all changes to the settings file. Changes will not be
	 * written incrementally as they are made.
	 * @param configName The name of the config to flush
	 * @param configType The type of config file -- TYPE_INI, TYPE_SUP, TYPE_BUC, or TYPE_SETTINGS
	 * @throws Exception if an error occurs while flushing the config
	 */
	public static void flush(String configName, int configType) throws Exception {
		PropertyHandler handler = getInstance(configName, configType);
		handler.writeAppSettings();
	}

	/**
	 * Read the settings from disk.
	 * @throws Exception if an error occurs while reading the config
	 */
	public void read() throws Exception {
		// Does nothing when neither the current nor the legacy file exists, so values already held
		// stay as they are.
		if (settingsFileExists()) {
			getAppSettings();
		}
	}

	/**
	 * Delete the config file. The config file will be deleted and the
	 * current settings will be cleared.
	 * @param configName The name of the config to purge
	 * @param configType The type of config file -- TYPE_INI, TYPE_SUP, TYPE_BUC, or TYPE_SETTINGS
	 * @throws Exception if an error occurs
	 */
	public static void purge(String configName, int configType) throws Exception {
		PropertyHandler handler = getInstance(configName, configType);
		handler.purgeAppSettings();
	}

	/**
	 * Delete the settings file and clears the current settings.
	 */
	public void purgeAppSettings() throws Exception {

		// Only the current file is deleted. A legacy .ini file stays on disk and is read again by
		// a later read(). Values are cleared only after a successful delete; if the delete fails,
		// the exception leaves them intact.
		File dirPath = new File(getDirname());
		File settingsFile = new File(dirPath, getFile());

		if (settingsFile.exists()) {
			boolean deleted = settingsFile.delete();

			if (!deleted)
				throw new NitroException("purgeAppSettings: Failed to Purge file: " + getFile());
		}

		// remove the data
		values = null;
	}


	/**
	 * Read the settings from the current settings file, or from the
	 * legacy file if the current one does not exist.
	 * @exception	Exception is thrown if the read fails
	 */
	protected void getAppSettings() throws Exception {

		// The current file takes priority, and the legacy .ini is read only when the current one
		// is missing. writeAppSettings always writes the current name, so after the first flush
		// the legacy file is no longer read.
		if (getFile() == null) {
			throw new NitroException("You must define a file name for this config");
		}

		// Check to see if the file exists
		if(settingsFileExists(getFile())) {
			getAppSettings(getFile());
		}
		else if (oldFile != null) {
			// the current setting file does not exist -- check for the legacy file (*.ini)
			getAppSettings(oldFile);
		}
	}

	/**
	 * Get the application settings from the specified file.
	 * @param filename
	 * @exception	Exception is thrown if the read fails
	 */
	protected void getAppSettings(String filename) throws Exception {

		File dirPath = new File(getDirname());
		File settingsFile = new File(dirPath, filename);

		// throw an exception if the file does not exist
		if (!settingsFile.exists()) {
			throw new NitroException("Settings file " + settingsFile.getAbsolutePath() + " does not exist");
		}

		// read in the config data

		FileInputStream fin = new FileInputStream(settingsFile);
		byte[] buffer = new byte[2048];
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		int bytesRead = 0;
		// read the file to the buffer, then copy to the ByteArrayOutputStream
		while ((bytesRead = fin.read(buffer)) >= 0) {
			baos.write(buffer, 0, bytesRead);
		}
		fin.close();
		// parse the data from the ByteArrayOutputStream
		byte[] data = baos.toByteArray();
		// The file body is a single Base64 block. The decoded bytes become text with the platform
		// default charset, the same one writeAppSettings uses when encoding.
		data = Base64.decodeBase64(data);

		// Reset the table
		values = null;

		// Now read from the file
		String temp = new String(data);
		// Held values are dropped before parsing, so the file replaces what was held instead of
		// merging with it. Each line splits at its first '=', so values may contain '='. Keys are
		// trimmed but values are not: " a = b" gives key "a" and value " b".
		String[] lines = temp.split("\n");
		for (String line : lines) {
			int i = line.indexOf("=");

			// Skips lines with no '=' and lines that start with '='.
			if(i>0) // skip lines with no key
			{
				String key = line.substring(0, i);
				key = key.trim();

				// Only proceed if you have a legit key.
				if (key.length() > 0) {
					String value = line.substring(i+1);
					value = value.replace(NEWLINE_REPLACE1, '\n').replace(NEWLINE_REPLACE2, '\r');

					setInnerValue(key, value);
				}
			}
		}
	}

	/**
	 * Get a value from the specified config
	 * @param configName The name of the config to get the value from
	 * @param key The name of the field that corresponds to the value to be returned
	 */
	public static String getValue(String configName, String key) {
		return getValue(configName, TYPE_SETTINGS, key);
	}

	/**
	 * Get a value from the specified config
	 * @param configName The name of the config to get the value from
	 * @param configType The type of config file -- TYPE_INI, TYPE_SUP, TYPE_BUC, or TYPE_SETTINGS
	 * @param key The name of the field that corresponds to the value to be returned
	 */
	public static String getValue(String configName, int configType, String key) {
		PropertyHandler handler = getInstance(configName, configType);
		return handler.getInnerValue(key);
	}

	protected String getInnerValue(String field) {
		if (values == null || field == null) return null;
		return values.get(field);
	}

	/**
	 * Set a value to the specified config.
	 * @param programName The name of the program to set the value for
	 * @param key The name of the field that corresponds to the value to be set
	 * @param value The new value to be set
	 */
	public static void setValue(String programName, String key, String value) {
		setValue(programName, TYPE_SETTINGS, key, value);
	}

	/**
	 * Set a value to the specified config.
	 * @param configName The name of the config to set the value for
	 * @param configType The type of config file -- TYPE_INI, TYPE_SUP, TYPE_BUC, or TYPE_SETTINGS
	 * @param key The name of the field that corresponds to the value to be set
	 * @param value The new value to be set
	 */
	public static void setValue(String configName, int configType, String key, String value) {
		PropertyHandler handler = getInstance(configName, configType);
		handler.setInnerValue(key, value);
	}

	/**
	 * Set a value; a null value removes the field.
	 * @param field
	 * @param value
	 */
	protected void setInnerValue(String field, String value) {
		// A null field is ignored. A null value removes the key instead of storing it, since
		// Hashtable does not accept null values.
		if (field == null) return;

		if (value != null) {
			if (values == null)
			{
				values = new Hashtable<String, String>();
			}

			values.put(field, value);
		}
		else {
			if (values != null) values.remove(field);
		}
	}

	/**
	 * Clear the values whose keys start with the prefix.
	 */
	public static void clearPrefixValue(String programName, int type, String prefix) {
		PropertyHandler handler = getInstance(programName, type);
		handler.clearInnerPrefixValue(prefix);
	}

	/**
	 * Clear the values whose keys start with the prefix
	 * @param prefix
	 */
	protected void clearInnerPrefixValue(String prefix) {
		Iterator<String> iterator = keyInnerIterator();

		if (iterator == null) return;

		// Matching keys are collected first and removed afterwards; removing while iterating the
		// Hashtable key set would make the iterator throw ConcurrentModificationException.
		ArrayList<String> list = new ArrayList<String>();
		while(iterator.hasNext()) {
			String value = iterator.next();

			if(value.startsWith(prefix)) {
				list.add(value);
			}
		}

		for (String value : list) {
			setInnerValue(value,null);
		}
	}

	/**
	 * Return an iterator over the known config keys
	 * @param programName The name of the program to get keys for
	 * @param type The type of config file -- TYPE_INI, TYPE_SUP, TYPE_BUC, or TYPE_SETTINGS
	 */
	public static Iterator<String> keyIterator(String programName, int type) {
		PropertyHandler handler = getInstance(programName, type);
		return handler.keyInnerIterator();
	}

	/**
	 * Return an iterator over the known keys.  If no values are
	 * loaded, this will return null
	 */
	public Iterator<String> keyInnerIterator() {
		// This is a live view of the keys. Changing values on the same handler while iterating can
		// make the iteration fail.
		if (values == null) return null;
		return values.keySet().iterator();
	}

	/**
	 * Overwrites the current file with every held value; with no values, an empty file is written.
	 * Key order in the file follows Hashtable iteration order, not insertion order.
	 */
	protected void writeAppSettings() throws Exception {
		if (getFile() == null) {
			throw new NitroException("You must define a file name for this config");
		}

		// compile the data into a StringBuffer, then write it to disk
		StringBuffer buffer = new StringBuffer();
		writeValues(buffer);

		// Write out the data now

		// encode the data (will be decoded in the getAppSettings() method, above)
		byte[] data = buffer.toString().getBytes();
		data = Base64.encodeBase64(data);

		// construct a file path
		File dirPath = new File(getDirname());
		File settingsFile = new File(dirPath, getFile());

		// write the data to disk
		FileOutputStream fout = new FileOutputStream(settingsFile);
		fout.write(data);
		fout.flush();
		fout.close();
	}

	/**
	 * Write the values out to the buffer
	 * @param buffer
	 */
	private void writeValues(StringBuffer buffer) {

		if (values == null) return;

		for (String key : values.keySet())
		{
			Object objValue = values.get(key);

			if (objValue == null) return;

			String value = objValue.toString();
			// Line breaks inside a value are replaced so each entry stays on one line;
			// getAppSettings reverses this.
			value = value.replace('\n', NEWLINE_REPLACE1).toString().replace('\r', NEWLINE_REPLACE2);

			buffer.append(key);
			buffer.append("=");
			buffer.append(value);
			buffer.append("\n");
		}
	}

	/**
	 * Test to see if the settings file exists.
	 * @exception	Exception is thrown if no file name is defined
	 */
	public boolean settingsFileExists() throws Exception {
		if (getFile() == null) {
			throw new NitroException("You must define a file name for this config");
		}

		// Check to see if the current settings file exists
		boolean result = settingsFileExists(getFile());

		// if the result is false, then check for the legacy settings file, if any
		if (!result && oldFile != null) {
			result = settingsFileExists(oldFile);
		}

		return result;
	}

	/**
	 * Test to see if the settings file exists.
	 * @param filename
	 * @exception	Exception is thrown if the directory is not set
	 */
	protected boolean settingsFileExists(String filename) throws Exception {
		// Check to see if the file exists
		File dirPath = new File(getDirname());
		File settingsFile = new File(dirPath, filename);
		return settingsFile.exists();
	}

	//////////////////////////////////////////////////////////////////////

	/**
	 * Get the directory where the properties are read from and written to
	 */
	public String getDirname() {
		return dirname;
	}

	/**
	 * Set the directory where the properties are read from and written to. If this
	 * string is null, properties will not be read from disk.
	 */
	public void setDirname(String dirname) {
		// Reloads from the new directory. If no file exists there, the values already held remain.
		this.dirname = dirname;
		if (dirname != null) {
			try {
				read();
			}
			catch (Exception e) {
				// can't read the settings right now because the file does not exist yet or because of some other problem
			}
		}
	}

	/**
	 * Get the file name where the properties are read from and written to
	 */
	public String getFile() {
		return file;
	}
}
// ends class PropertyHandler
