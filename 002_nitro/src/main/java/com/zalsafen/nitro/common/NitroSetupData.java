package com.zalsafen.nitro.common;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

/**
 * The CAD (Creo/Pro-E) setup: install directory, its platform folder, the batch mode
 * executable and run directory, the version and the WindChill login. Stored as a properties
 * file (see NitroUtilities.getSettingsFile()).
 */
public class NitroSetupData {

	/**
	 * Platform folders of a CAD install directory. getProeOsDir() and deriveOsFromJVM() return
	 * these very String objects, so callers may compare them with ==.
	 */
	public static final String OS_WIN64 = "x86e_win64";
	public static final String OS_WIN32 = "i486_nt";
	public static final String OS_LINUX64 = "x86e_linux64";
	private static final String[] OS_DIRS = { OS_WIN64, OS_WIN32, OS_LINUX64 };

	/** property keys of the setup file */
	private static final String KEY_PROE_DIR = "proe.dir";
	private static final String KEY_PROE_OS_DIR = "proe.osdir";
	private static final String KEY_PROE_EXE = "proe.exe";
	private static final String KEY_PROE_RUN_DIR = "proe.rundir";
	private static final String KEY_PROE_VERSION = "proe.version";
	private static final String KEY_PORT_NMS = "proe.portnms";
	private static final String KEY_WC_LOGIN = "windchill.login";
	private static final String KEY_WC_PASSWORD = "windchill.password";

	private String proeDir = null;
	private String proeOsDir = null;
	private String proeExe = null;
	private String proeRunDir = null;
	private int proeVersion = 0;
	private int portNMS = 0;
	private String windChillLogin = null;
	private String windChillPassword = null;

	public NitroSetupData() {
	}

	/**
	 * @return the platform folder matching this JVM: OS_WIN64 or OS_WIN32 on Windows, OS_LINUX64
	 * elsewhere
	 */
	public static String deriveOsFromJVM() {
		String os = System.getProperty("os.name", "").toLowerCase();
		if (os.startsWith("windows")) {
			String model = System.getProperty("sun.arch.data.model", "");
			return model.equals("32") ? OS_WIN32 : OS_WIN64;
		}
		return OS_LINUX64;
	}

	/**
	 * @return the constant equal to dir, or null
	 */
	private static String toOsConstant(String dir) {
		for (String os : OS_DIRS) {
			if (os.equals(dir))
				return os;
		}
		return null;
	}

	/**
	 * Check the CAD install directory: it must exist and hold a platform folder
	 * (&lt;dir&gt;/x86e_win64, i486_nt or x86e_linux64). The one matching this JVM is preferred;
	 * the folder found becomes getProeOsDir().
	 * @return error text, or null when valid
	 */
	public String validateProe() {
		if (proeDir == null || proeDir.trim().length() == 0) {
			return "The Creo installation directory must be set";
		}
		File dir = new File(proeDir);
		if (!dir.isDirectory()) {
			return "The Creo installation directory does not exist: " + proeDir;
		}
		String jvmOs = deriveOsFromJVM();
		if (new File(dir, jvmOs).isDirectory()) {
			proeOsDir = jvmOs;
			return null;
		}
		for (String os : OS_DIRS) {
			if (new File(dir, os).isDirectory()) {
				proeOsDir = os;
				return null;
			}
		}
		return "Not a Creo installation directory (no " + jvmOs + " folder): " + proeDir;
	}

	/**
	 * Check the batch mode Creo executable: it must be an existing file.
	 * @return error text, or null when valid
	 */
	public String validateProeExe() {
		if (proeExe == null || proeExe.trim().length() == 0) {
			return "The Creo executable must be set";
		}
		if (!new File(proeExe).isFile()) {
			return "The Creo executable does not exist: " + proeExe;
		}
		return null;
	}

	/**
	 * Check the batch mode Creo run directory: it must be an existing directory.
	 * @return error text, or null when valid
	 */
	public String validateProeRunDir() {
		if (proeRunDir == null || proeRunDir.trim().length() == 0) {
			return "The Creo run directory must be set";
		}
		if (!new File(proeRunDir).isDirectory()) {
			return "The Creo run directory does not exist: " + proeRunDir;
		}
		return null;
	}

	/**
	 * @param batchFields true to check the batch mode executable and run directory
	 * @param proeRequired true when the install directory must be set; otherwise it is only
	 * checked when given
	 * @return the first error text, or null when valid
	 */
	public String validate(boolean batchFields, boolean proeRequired) {
		String msg = null;
		if (proeRequired || (proeDir != null && proeDir.trim().length() > 0)) {
			msg = validateProe();
		}
		if (msg == null && batchFields) {
			msg = validateProeExe();
			if (msg == null) {
				msg = validateProeRunDir();
			}
		}
		return msg;
	}

	/**
	 * @return the setup read from the file, or null when file is null or missing
	 */
	public static NitroSetupData load(File file) throws Exception {
		if (file == null || !file.exists()) {
			return null;
		}
		Properties props = new Properties();
		InputStream in = new FileInputStream(file);
		try {
			props.load(in);
		}
		finally {
			in.close();
		}
		NitroSetupData data = new NitroSetupData();
		data.proeDir = props.getProperty(KEY_PROE_DIR);
		data.proeOsDir = toOsConstant(props.getProperty(KEY_PROE_OS_DIR));
		data.proeExe = props.getProperty(KEY_PROE_EXE);
		data.proeRunDir = props.getProperty(KEY_PROE_RUN_DIR);
		data.proeVersion = Integer.parseInt(props.getProperty(KEY_PROE_VERSION, "0"));
		data.portNMS = Integer.parseInt(props.getProperty(KEY_PORT_NMS, "0"));
		data.windChillLogin = props.getProperty(KEY_WC_LOGIN);
		data.windChillPassword = props.getProperty(KEY_WC_PASSWORD);
		return data;
	}

	/**
	 * Write the setup to the file, creating its folder if needed
	 */
	public void save(File file) throws IOException {
		Properties props = new Properties();
		put(props, KEY_PROE_DIR, proeDir);
		put(props, KEY_PROE_OS_DIR, proeOsDir);
		put(props, KEY_PROE_EXE, proeExe);
		put(props, KEY_PROE_RUN_DIR, proeRunDir);
		props.setProperty(KEY_PROE_VERSION, String.valueOf(proeVersion));
		props.setProperty(KEY_PORT_NMS, String.valueOf(portNMS));
		put(props, KEY_WC_LOGIN, windChillLogin);
		put(props, KEY_WC_PASSWORD, windChillPassword);
		File dir = file.getAbsoluteFile().getParentFile();
		if (dir != null) {
			dir.mkdirs();
		}
		OutputStream out = new FileOutputStream(file);
		try {
			props.store(out, "NitroMation setup");
		}
		finally {
			out.close();
		}
	}

	private static void put(Properties props, String key, String value) {
		if (value != null) {
			props.setProperty(key, value);
		}
	}

	public String getProeDir() {
		return proeDir;
	}

	public void setProeDir(String proeDir) {
		this.proeDir = proeDir;
	}

	/**
	 * @return the platform folder found by validateProe() (one of the OS_ constants), or null
	 */
	public String getProeOsDir() {
		return proeOsDir;
	}

	public String getProeExe() {
		return proeExe;
	}

	public void setProeExe(String proeExe) {
		this.proeExe = proeExe;
	}

	public String getProeRunDir() {
		return proeRunDir;
	}

	public void setProeRunDir(String proeRunDir) {
		this.proeRunDir = proeRunDir;
	}

	/**
	 * @return 6 for Creo 4-6, 7, 8, 9, 10; 0 when not set
	 */
	public int getProeVersion() {
		return proeVersion;
	}

	public void setProeVersion(int proeVersion) {
		this.proeVersion = proeVersion;
	}

	/**
	 * @return the PTC name service port, 0 when not set
	 */
	public int getPortNMS() {
		return portNMS;
	}

	public String getWindChillLogin() {
		return windChillLogin;
	}

	public void setWindChillLogin(String windChillLogin) {
		this.windChillLogin = windChillLogin;
	}

	public String getWindChillPassword() {
		return windChillPassword;
	}

	public void setWindChillPassword(String windChillPassword) {
		this.windChillPassword = windChillPassword;
	}

	@Override
	public String toString() {
		return "NitroSetupData[proeDir=" + proeDir + ", proeOsDir=" + proeOsDir + ", proeExe=" + proeExe
				+ ", proeRunDir=" + proeRunDir + ", proeVersion=" + proeVersion + ", portNMS=" + portNMS
				+ ", windChillLogin=" + windChillLogin + "]";
	}
}
