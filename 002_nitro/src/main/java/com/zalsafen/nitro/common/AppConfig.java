/*
 * Keeps a fixed set of application settings as string fields, and saves them to or loads them from
 * one file in a settings directory. Writing turns each non-null field into a "key=value" line,
 * joins the lines with newlines and stores the whole text Base64-encoded. Reading decodes the file
 * and sends each line through setValue back into the fields. setFile must be called before read or
 * write, because both throw while the file name is null. setValue and writeValues must list the
 * same keys.
 */
package com.zalsafen.nitro.common;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

import org.apache.commons.codec.binary.Base64;

// ----------------------------------------------------------------------------

/**
 * Some shared helper methods to write/retrieve the application settings to/from a
 * Base64-encoded file.
 */
public class AppConfig {

    /**
     * Keys as they appear in the decoded file; setValue compares them with equals and no trimming,
     * so each must match exactly.
     */
    private final static String DIRNAME = "nitro.dirname";
    private final static String FILE = "nitro.file";
    private final static String NAME = "nitro.name";
    private final static String VERSION = "nitro.version";
    private final static String MINNITRO = "nitro.minnitro";
    private final static String LASTDIR = "nitro.lastdir";
    private final static String LASTFILE = "nitro.lastfile";
    private final static String LASTXPOS = "app.lastxpos";
    private final static String LASTYPOS = "app.lastypos";
    private final static String LASTSTATE = "app.laststate";
	
	private String dirname;
	private String file;
	private String name;
	private String version;
	private String minnitro;
	private String lastdir;
	private String lastfile;
	private String lastxpos;
	private String lastypos;
	private String laststate;
	
	/**
	 * Falls back to the user temp directory when locating the user area throws, so dirname is
	 * normally non-null after construction; file stays null until set.
	 */
	public AppConfig()
	{
		try {
			dirname = NitroUtilities.getUserAreaAsFile().getAbsolutePath();
		} catch (Exception ignore) {
			ignore.printStackTrace();
			dirname = NitroUtilities.getUserTempDir();
		}
	}
	
    /**
     * Write the configuration to a file
     */
    public void write() throws Exception
    {
		writeAppSettings(this);
    }
    
    /**
     * Read the configuration from a file
     */
    public void read() throws Exception
    {
    	// A missing file is not an error here: the fields keep whatever they already hold, so
    	// values set before read survive a first run.
    	if (settingsFileExists(this))
    		getAppSettings(this);
    }
    
    public void purge() throws Exception
    {
    	purgeAppSettings(this);
    }
    
    /**
     * Purge the settings file.
     */
    public static void purgeAppSettings(AppConfig config)
    	throws Exception 
    {
		File dir = new File(config.getDirname());
		File settingsFile = new File(dir, config.getFile());
		
    	// Purging when no file exists does nothing; only a failed delete of an existing file
    	// raises NitroException.
    	if (settingsFile.exists()) {
            if (!settingsFile.delete())
                throw new NitroException("purgeAppSettings: " + "Failed to Purge file: " + config.getFile());
        }
    }

    /**
     * Read the settings from the encoded file into the config
     */
    private static void getAppSettings(AppConfig config) 
    	throws Exception 
    {        
		if (config.getFile() == null)
			throw new NitroException("You must define a file name for this config");
		
		File dir = new File(config.getDirname());
		File settingsFile = new File(dir, config.getFile());
		
    	if (!settingsFile.exists())
    		throw new NitroException("Settings file " + settingsFile.getAbsolutePath() + " does not exist");

    	// Read the file into memory
    	FileInputStream fis = new FileInputStream(settingsFile);

    	// Reads 2048-byte chunks into memory until read returns -1, because decoding needs the
    	// whole text at once.
    	byte[] buf = new byte[2048];
    	ByteArrayOutputStream baos = new ByteArrayOutputStream();
    	int bytesread = 0;
    	
    	while ((bytesread = fis.read(buf)) >= 0) {
    		baos.write(buf, 0, bytesread);
    	}
    	fis.close();
    	
    	// Decode the memory buffer
    	byte[] encoded = baos.toByteArray();	
    	byte[] decoded = Base64.decodeBase64(encoded);	    	
    	String decodedString = new String(decoded);
    	String[] lines = decodedString.split("\n");
    	
    	// Now split each line into tokens, left is key, right is value
    	for (String s : lines) {
    		// Splits on every '=': "nitro.name=a=b" gives [nitro.name, a, b] and only "a" is
    		// stored. "nitro.name=" gives one token, since split drops trailing empties, so that
    		// line is skipped and the field keeps its prior value. The key is passed on untrimmed,
    		// so a leading space makes it unknown to setValue.
    		String[] tokens = s.split("=");
    		if (tokens.length >= 2 && tokens[0].trim().length() > 0) {
    			config.setValue(tokens[0], tokens[1]);
    		}
    	}
    }

    /**
     * Maps one key to its field and reports whether the key was known; null or unknown keys return
     * false and change nothing, so unrecognised lines in the file are ignored.
     */
    protected boolean setValue(String key, String value) {
    	if (key == null)
    		return false;
    	
    	if (key.equals(DIRNAME)) {
    		setDirname(value);
    	} else if (key.equals(FILE)) {
    		setFile(value);
    	} else if (key.equals(NAME)) {
    		setName(value);
    	} else if (key.equals(VERSION)) {
    		setVersion(value);
    	} else if (key.equals(MINNITRO)) {
    		setMinnitro(value);
    	} else if (key.equals(LASTDIR)) {
    		setLastdir(value);
    	} else if (key.equals(LASTFILE)) {
    		setLastfile(value);
    	} else if (key.equals(LASTXPOS)) {
    		setLastxpos(value);
    	} else if (key.equals(LASTYPOS)) {
    		setLastypos(value);
    	} else if (key.equals(LASTSTATE)) {
    		setLaststate(value);
    	} else {
    		return false;
    	}
    	
    	return true;
    }
    
    /**
     * Write the settings to the encoded file
     */
    private static void writeAppSettings(AppConfig config) 
    	throws Exception 
    {
		if (config.getFile() == null)
			throw new NitroException("You must define a file name for this config");

		StringBuffer buffer = new StringBuffer();
		config.writeValues(buffer);
    	
    	// getBytes uses the platform default charset, as the String constructor does when reading;
    	// the FileOutputStream replaces any existing file rather than appending.
    	byte[] values = Base64.encodeBase64(buffer.toString().getBytes());
    	
		File dir = new File(config.getDirname());
		File settingsFile = new File(dir, config.getFile());
		
    	FileOutputStream fos = new FileOutputStream(settingsFile);
    	fos.write(values);
    	fos.flush();
    	fos.close();
    }
    
    /**
     * Emits every setting in a fixed order; a key missing from setValue would be written here but
     * dropped on the next read.
     */
    protected void writeValues(StringBuffer buffer) {
		writeValue(buffer, DIRNAME, getDirname());
		writeValue(buffer, FILE, getFile());
		writeValue(buffer, NAME, getName());
		writeValue(buffer, VERSION, getVersion());
		writeValue(buffer, MINNITRO, getMinnitro());
		writeValue(buffer, LASTDIR, getLastdir());
		writeValue(buffer, LASTFILE, getLastfile());
		writeValue(buffer, LASTXPOS, getLastxpos());
		writeValue(buffer, LASTYPOS, getLastypos());
		writeValue(buffer, LASTSTATE, getLaststate());
    }

    protected void writeValue(StringBuffer buffer, String key, String value) {
    	// Null values are left out entirely, so after a read the field keeps what it held instead
    	// of becoming null. For example, key nitro.name with value Demo appends
    	// "nitro.name=Demo\n".
    	if (key == null || value == null)
    		return;
    	
    	buffer.append(key);
    	buffer.append("=");
    	buffer.append(value);
    	buffer.append("\n");
    }
    
    /**
     * Throws rather than returning false when no file name is set, so read fails at once on an
     * instance without a file name.
     */
    private static boolean settingsFileExists(AppConfig config) throws Exception
    {
		if (config.getFile() == null)
			throw new NitroException("You must define a file name for this config");
		
		File dir = new File(config.getDirname());
		File settingsFile = new File(dir, config.getFile());
    	
    	return(settingsFile.exists());
    }

	public String getDirname() {
		return dirname;
	}

	public void setDirname(String dirname) {
		this.dirname = dirname;
	}

	public String getFile() {
		return file;
	}

	public void setFile(String file) {
		this.file = file;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getMinnitro() {
		return minnitro;
	}

	public void setMinnitro(String minnitro) {
		this.minnitro = minnitro;
	}

	public String getLastdir() {
		return lastdir;
	}

	public void setLastdir(String lastdir) {
		this.lastdir = lastdir;
	}

	public String getLastfile() {
		return lastfile;
	}

	public void setLastfile(String lastfile) {
		this.lastfile = lastfile;
	}

	public String getLastxpos() {
		return lastxpos;
	}

	public void setLastxpos(String lastxpos) {
		this.lastxpos = lastxpos;
	}

	public String getLastypos() {
		return lastypos;
	}

	public void setLastypos(String lastypos) {
		this.lastypos = lastypos;
	}

	public String getLaststate() {
		return laststate;
	}

	public void setLaststate(String laststate) {
		this.laststate = laststate;
	}
}
