/*
 * Writes exception traces to the stream a caller passes in; if there is none, to a file
 * hooks_out.txt in a "hooks" folder under the OSGi configuration area; if that file can't be
 * opened, to standard error. The configuration area is read from a system property, parsed as a
 * URI and created on disk; getTmpdir turns any failure there into null. logInfo has an empty body,
 * so informational messages are dropped.
 */
package com.zalsafen.lm.loaders;

import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.net.URI;
import java.net.URISyntaxException;

public class LoaderLogging {

	/** System property naming the OSGi configuration area */
	public static final String OSGI_CONFIG_DIR_PROP = "osgi.configuration.area";        //$NON-NLS-1$
	
	public static final boolean debug = false;
	
	protected static PrintStream defaultpso = null;

	public static synchronized void logInfo(PrintStream pso, String msg)
	{
	}

	/**
	 * Opens the default file only once; if opening fails, defaultpso stays null, traces go to
	 * standard error, and the next trace tries again.
	 */
	public static synchronized void createOut()
	{
		if (defaultpso!=null)
			return;
		
		try {
			File tmpdir = LoaderLogging.getTmpdir("hooks");
			if (tmpdir!=null) {
				File outFile = new File(tmpdir, "hooks_out.txt");
				defaultpso = new PrintStream(outFile);
			}
		}
		catch (Throwable e) {
			e.printStackTrace();
		}
	}
	
	public static synchronized void logTrace(PrintStream pso, Throwable e)
	{
		logTrace(pso, e, null);
	}

	/**
	 * Synchronized on the class, so two traces never interleave in the shared file.
	 */
	public static synchronized void logTrace(PrintStream pso, Throwable e, String msg)
	{
		createOut();
		
		if (pso != null) {
			if (msg != null)
				pso.println(msg);
			e.printStackTrace(pso);
			pso.flush();
		}
		else if (defaultpso != null) {
			if (msg != null)
				defaultpso.println(msg);
			e.printStackTrace(defaultpso);
			defaultpso.flush();
		}
		else {
			if (msg != null)
				System.err.println(msg);
			e.printStackTrace();
		}
	}
	
	public static String getConfigArea() {
		return System.getProperty(OSGI_CONFIG_DIR_PROP);
	}
	
	public static File getConfigAreaAsFile() throws IOException, URISyntaxException {
		String instArea = getConfigArea();
		// The property value is parsed as a URI, so new File(URI) accepts it only as an absolute
		// file: URI; a missing or other value throws, and getTmpdir returns null.
		URI instUri = new URI(null, instArea, null);
		File instDir = new File(instUri);
		instDir.mkdirs();
		return instDir;
	}
	
	/**
	 * Returns a temp directory in the current configuration area
	 * @param folderName name of the temp directory, can be null
	 * @return File representing the temp directory as a file object
	 */
	public static File getTmpdir(String folderName) {
		File inst;
		try {
			inst = getConfigAreaAsFile();
		}
		catch (Throwable e) {
			return null;
		}
		// A null or empty name returns the configuration area itself; otherwise the trimmed name
		// becomes a subfolder, which is created if absent.
		if (folderName != null && folderName.length() > 0) {
			inst = new File(inst, folderName.trim());
			inst.mkdirs();
		}
		return inst;
	}

}
