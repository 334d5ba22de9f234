/*
 * Persists the proxy host and port as Java properties. writeProxyFile only writes or deletes the
 * file, and loadProxyFile, called separately, reads it back and passes the values to
 * LicenseClientProvider.setProxy. Both methods print their failures and never throw.
 */
package com.zalsafen.nitro.ui.lm;

import com.zalsafen.lm.loaders.LicenseClientProvider;
import com.zalsafen.nitro.common.NitroUtilities;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

/**
 * Keeps the licence client's proxy host and port in "proxy.properties" in the configuration
 * area, so that they are applied again at the next start. The user name and password are not
 * stored.
 */
public class ProxyFile {

	private static final String FILE_NAME = "proxy.properties";
	private static final String HOST = "host";
	private static final String PORT = "port";

	/**
	 * @return the proxy file in the configuration area
	 */
	private static File getFile() throws Exception {
		return new File(NitroUtilities.getConfigAreaAsFile(), FILE_NAME);
	}

	/**
	 * Read the saved proxy host and port, if any, and hand them to the licence client.
	 */
	public static void loadProxyFile() {
		try {
			File file = getFile();
			if (!file.exists()) {
				return;
			}
			Properties props = new Properties();
			InputStream in = new FileInputStream(file);
			try {
				props.load(in);
			} finally {
				in.close();
			}
			String host = props.getProperty(HOST);
			String port = props.getProperty(PORT);
			// A blank host or a missing port leaves the client unchanged. A port of "" passes this
			// test but fails in parseInt below, and the catch prints that failure.
			if (host == null || host.trim().length() == 0 || port == null) {
				return;
			}
			System.out.println("Loaded proxy from file: host="+host+"  port="+port);
			LicenseClientProvider.setProxy(host.trim(), Integer.parseInt(port.trim()));
		} catch (Exception ex) {
			System.err.println("Unable to load the proxy file: "+ex);
		}
	}

	/**
	 * Save the proxy host and port; a null host removes the saved proxy.
	 * @param host the proxy host
	 * @param port the proxy port
	 */
	public static void writeProxyFile(String host, String port) {
		try {
			File file = getFile();
			if (host == null) {
				// The result of delete is ignored, so a missing file is not an error.
				file.delete();
				return;
			}
			Properties props = new Properties();
			props.setProperty(HOST, host);
			// A null port is stored as "", which loadProxyFile later rejects at parseInt.
			props.setProperty(PORT, port == null ? "" : port);
			OutputStream out = new FileOutputStream(file);
			try {
				props.store(out, "Licence client proxy");
			} finally {
				out.close();
			}
		} catch (Exception ex) {
			System.err.println("Unable to write the proxy file: "+ex);
		}
	}
}
