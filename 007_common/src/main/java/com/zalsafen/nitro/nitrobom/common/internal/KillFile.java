/*
 * Resolves the config-area directory once into static fields, then lets callers create, test for
 * and remove a fixed-name stop file there. Each public method calls init first, so no setup order
 * is needed.
 */
package com.zalsafen.nitro.nitrobom.common.internal;

import com.zalsafen.nitro.common.NitroException;
import com.zalsafen.nitro.common.NitroUtilities;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Manages a marker file in the config area whose presence signals a running batch to stop.
 */
public class KillFile {
	private static final String KILLFILE = "stopBatch";
	private static File configArea = null;
	private static File pkgDir = null;
	
	/**
	 * Each field is filled only while it is null, so after one successful run later calls do
	 * nothing.
	 */
	public static void init() {
		if (configArea == null) {
			try {
				configArea = NitroUtilities.getConfigAreaAsFile();
			} catch (Exception e) {
			}
		}
		if (pkgDir == null) {
			// The stop file lives directly in the config area, which is created here if it is
			// absent.
			pkgDir = configArea;
			pkgDir.mkdirs();
		}
	}
	
	public static boolean exists() {
		init();
		
		File killFile = new File(pkgDir, KILLFILE);
		return killFile.exists();
	}
	
	public static void delete() throws NitroException {
		init();
		
		File killFile = new File(pkgDir, KILLFILE);
		if (killFile.exists()) {
			try {
				killFile.delete();
			} catch (Exception e) {
				throw new NitroException("Unable to delete stop file: " + e.getMessage());
			}
		}
	}
	
	public static void create() throws NitroException {
		init();
		
		File killFile = new File(pkgDir, KILLFILE);
		if (killFile.exists()) {
			return;
		}
		
		try {
			FileOutputStream fos = new FileOutputStream(killFile);
			// Any content works, because exists() tests only whether the file is present.
			fos.write(" ".getBytes());
			fos.close();
		} catch (Exception e) {
			throw new NitroException("Unable to create stop file: " + e.getMessage());
		}
	}

}
