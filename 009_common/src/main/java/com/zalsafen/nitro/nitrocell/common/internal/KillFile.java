/*
 * Tracks a marker file named stopAutomation in a per-bundle folder under the config area. exists,
 * create and delete each call init first, which resolves that folder once and caches it in static
 * fields; create leaves an existing file untouched and otherwise writes one space.
 */
package com.zalsafen.nitro.nitrocell.common.internal;

import com.zalsafen.nitro.common.NitroException;
import com.zalsafen.nitro.common.NitroUtilities;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Class that handles the Kill File (stopAutomation) for NitroCell.
 */
public class KillFile
{
	private static final String KILLFILE = "stopAutomation";
	
	private static File configArea = null;
	private static File pkgDir = null;

	public static void init()
	{
		if (configArea == null) {
			try {
				configArea = NitroUtilities.getConfigAreaAsFile();
			} catch (Exception e) {
				// ignore exceptions here
			}
		}
		if (pkgDir == null) {
			// The folder is named after the bundle's symbolic name, so the activator must have
			// started and set thisBundle before any call here.
			pkgDir = new File(configArea, NitroCellCommonActivator.thisBundle.getSymbolicName());
			pkgDir.mkdirs();
		}
	}
	
	
	public static boolean exists()
	{
		init();
		File file = new File(pkgDir, KILLFILE);
		return file.exists();
	}
	
	
	public static void delete() throws NitroException
	{
		init();
		File file = new File(pkgDir, KILLFILE);
		if (file.exists()) {
			try {
				file.delete();
			} catch (Exception e) {
				throw new NitroException("Unable to delete stop file: " + e.getMessage());
			}
		}
	}
	
	public static void create() throws NitroException
	{
		init();
		File file = new File(pkgDir, KILLFILE);
		if (file.exists()) {
			return;
		}
		try {
			FileOutputStream fos = new FileOutputStream(file);
			fos.write(" ".getBytes());
			fos.close();
		} catch (Exception e) {
			throw new NitroException("Unable to create stop file: " + e.getMessage());
		}
	}
}
