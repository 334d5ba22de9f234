/*
 * Holds application settings as typed fields and converts them to and from string key/value pairs
 * for its ConfigFile base class. setValue stores one pair in the matching field, parsing numbers
 * and booleans, and writeValues passes every field back out as a string through writeValue.
 * writeFileValues is a narrower save that emits only the last directory and file, then flushes
 * through PropertyHandler. Numeric settings start at the DEFAULT_ constants and keep them until a
 * stored value arrives.
 */
package com.zalsafen.nitro.common;

// ----------------------------------------------------------------------------

/**
 * Application settings (directories, window position, batch options) kept
 * in a ConfigFile.
 */
public class AppConfig2 extends ConfigFile {
	
	private static final long serialVersionUID = 1L;
	
	// Keys
    private final static String DIRNAME = "nitro.dirname";
    private final static String FILE = "nitro.file";
    private final static String NAME = "nitro.name";
    private final static String VERSION = "nitro.version";
    private final static String MINNITRO = "nitro.minnitro";
    private final static String LASTDIR = "nitro.lastdir";
    private final static String LASTFILE = "nitro.lastfile";
    private final static String NOGETTINGSTARTED = "nitro.noGettingStarted";
    private final static String NOGETTINGSTARTEDV10 = "nitro.noGettingStartedV10";
    private final static String LASTXPOS = "app.lastxpos";
    private final static String LASTYPOS = "app.lastypos";
    private final static String LASTSTATE = "app.laststate";
    /**
     * The batch keys carry numbers and the noGettingStarted keys carry booleans as text; setValue
     * parses them and writeValues formats them with String.valueOf.
     */
    private final static String BATCH_RETRIES = "batch.retries";
    private final static String BATCH_TIMEOUT = "batch.inner_timeout";
    
    // Defaults
    public final static int DEFAULT_MAX_RETRIES = 3;
    /**
     * Computes to 600000 (10 × 60 × 1000) and is the initial batchTimeout.
     */
    public final static long DEFAULT_INNER_TIMEOUT = 10 * 60L * 1000L;
	
	private String appname = null;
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
	 * Initialised to the defaults, so a batch key absent from storage still leaves a usable value.
	 */
	private int batchRetries = DEFAULT_MAX_RETRIES;
	private long batchTimeout = DEFAULT_INNER_TIMEOUT;
	private boolean noGettingStarted;
    private boolean noGettingStartedV10;

	public AppConfig2(String appname)
	{
		// Hands only the name and the fixed value 3 to ConfigFile; every field starts at its
		// declared default.
		super(appname, 3);
	}
	
    @Override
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
    	} else if (key.equals(BATCH_RETRIES)) {
    		// Integer.parseInt and Long.parseLong throw NumberFormatException on non-numeric text,
    		// which propagates out of setValue and leaves the field unchanged.
    		setBatchRetries(Integer.parseInt(value));
    	} else if (key.equals(BATCH_TIMEOUT)) {
    		setBatchTimeout(Long.parseLong(value));
    	} else if (key.equals(NOGETTINGSTARTED)) {
            // Boolean.parseBoolean gives true only for "true" in any letter case; any other text,
            // including null, yields false.
            setNoGettingStarted(Boolean.parseBoolean(value));
    	} else if (key.equals(NOGETTINGSTARTEDV10)) {
            setNoGettingStartedV10(Boolean.parseBoolean(value));
    	} else {
    		return false;
    	}
    	
    	return true;
    }
    
    @Override
    protected void writeValues() {
		writeValue(DIRNAME, getDirname());
		writeValue(FILE, getFile());
		writeValue(NAME, getName());
		writeValue(VERSION, getVersion());
		writeValue(MINNITRO, getMinnitro());
		writeValue(LASTDIR, getLastdir());
		writeValue(LASTFILE, getLastfile());
		writeValue(LASTXPOS, getLastxpos());
		writeValue(LASTYPOS, getLastypos());
		writeValue(LASTSTATE, getLaststate());
		writeValue(BATCH_RETRIES, String.valueOf(getBatchRetries()));
		writeValue(BATCH_TIMEOUT, String.valueOf(getBatchTimeout()));
		writeValue(NOGETTINGSTARTED, String.valueOf(noGettingStarted));
		writeValue(NOGETTINGSTARTEDV10, String.valueOf(noGettingStartedV10));
    }

    /**
     * Convenience method for writing (and flushing) only the file-related values
     */
    public void writeFileValues() throws Exception {
		// Emits only these two values; writeValues is not called here.
		writeValue(LASTDIR, getLastdir());
		writeValue(LASTFILE, getLastfile());
		
		// Flushes through PropertyHandler, keyed by the application name and the file type held by
		// ConfigFile.
		PropertyHandler.flush(getAppname(), getFiletype());
    }
    
    
    // ===========================================================================
	// Accessors
    // ===========================================================================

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

	/**
	 * Retry count and timeout have no range check; zero or negative numbers from storage are kept
	 * as given.
	 */
	public int getBatchRetries() {
		return batchRetries;
	}

	public void setBatchRetries(int batchRetries) {
		this.batchRetries = batchRetries;
	}

	public long getBatchTimeout() {
		return batchTimeout;
	}

	public void setBatchTimeout(long batchTimeout) {
		this.batchTimeout = batchTimeout;
	}

    /**
     * Whether the Getting Started panel is suppressed
     */
    public boolean isNoGettingStarted() {
        return noGettingStarted;
    }

    public void setNoGettingStarted(boolean noGettingStarted) {
        this.noGettingStarted = noGettingStarted;
    }

    /**
     * Whether the V10 Getting Started panel is suppressed
     */
    public boolean isNoGettingStartedV10() {
        return noGettingStartedV10;
    }

    public void setNoGettingStartedV10(boolean noGettingStartedV10) {
        this.noGettingStartedV10 = noGettingStartedV10;
    }

}
