package com.zalsafen.nitro.ui.common;

import com.zalsafen.nitro.common.NitroSetupData;
import com.zalsafen.nitro.common.NitroUtilities;

import java.io.File;
import java.io.FileInputStream;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.widgets.Display;

/**
 * This class creates SWT Image objects directly
 * from referenced files in the text/images directory in the
 * PTC installation, and caches them by name.
 * 
 * This returns null if the PTC installation cannot be found.
 * A transparency mask is used when the image has a transparent pixel.
 */
public class PTCImageManager {

	/**
	 * This is appended to the installation directory by string concatenation.
	 */
	private static final String IMAGE_SUBDIR1 = "/proe/prowttools/text/images";
	/**
	 * This is a static cache keyed by file name and shared by every caller.
	 */
	private static Map<String, Image> images = new HashMap<String,Image>();
	private static String savedProeDir = null;

	/**
	 * Gets the directory containing the ptc images
	 * @return the path to the image directory
	 */
	public static File getImageDir() {
		// Track down the PTC installation
		String instDir = getProeDir();
		if (instDir == null) {
			// Null is returned when no installation directory is configured, or when the images
			// subdirectory is missing.
			return null;
		}
		// Validate the directory that we found
		File dir = new File(instDir + IMAGE_SUBDIR1);
		if (!dir.exists() || !dir.isDirectory())
			return null;
		return dir;
	}
	
	/**
	 * Gets the SWT Image object for the standard image in the text/images directory.
	 * This may be already loaded previously or brand new.
	 * 
	 * @param name the name of the image file to load in text/images
	 * @return the SWT Image object or null if the requested image couldn't be found.
	 */
	public static Image getImage(String name) {
		// See if we've already loaded the image
		Image img = images.get(name);
		// Only successful loads are cached, so a missing or unreadable image is looked up again on
		// each call.
		if (img != null)
			return img;
		// Validate the file that we found
		File f = getImageFile(name);
		if (f == null)
			return null;
		// Use SWT to load the image file from disk as an SWT Image
		FileInputStream fin = null;
		try {
			fin = new FileInputStream(f);
			Display display = Display.getCurrent();
			ImageData imgData = new ImageData(fin);
			Image image = null;
			// The transparency mask is applied only when transparentPixel is greater than 0.
			if (imgData.transparentPixel > 0)
				image = new Image(display, imgData, imgData.getTransparencyMask());
			else
				image = new Image(display, imgData);
			// Save the image so we don't waste time re-loading from disk the next time
			if (image != null)
				images.put(name, image);
			return image;
		}
		catch (Exception ex) {
		}
		finally {
			if (fin != null) {
				try { fin.close(); } catch (Exception ex) {}
			}
		}
		// Any load failure, including a bad image format, gives null.
		return null;
	}

	/**
	 * Get the file that represents the file name passed in
	 * @param name the image file to find in the text/images dir
	 * @return the file that was found or null
	 */
	public static File getImageFile(String name) {
		// Get the image directory from PTC installation
		File dir = getImageDir();
		if (dir == null)
			return null;
		// Validate the filename that was passed in
		File f = new File(dir, name);
		if (!f.exists() || !f.isFile())
			return null;
		return f;
	}
	
	/**
	 * Clears the cache of loaded images.
	 */
	public static void dispose() {
		// This only forgets the cached references, so the next getImage reloads from disk.
		images.clear();
	}
	
	/**
	 * Figure out where the standard Wildfire installation directory is
	 * on the user's machine.
	 * @return String containing the path to Wildfire
	 */
	private static String getProeDir() {
		// If we've already parsed this directory then we should just return
		// the cached value and not continue
		if (savedProeDir != null)
			return savedProeDir;
		// This is where we'll get the data that we'll find the directory with
		NitroSetupData config = null;
		try {
			// The user's settings file is preferred, the default one is used only if the user's is
			// absent, and null is returned if neither exists.
			File f = NitroUtilities.getSettingsFile();
			// If the user's file isn't present then try and use the default one
			if (f != null && f.exists()) {
				System.out.println("Getting PTC Image dir from user's file");
			}
			else {
				f = NitroUtilities.getDefaultSettingsFile();
				if (f != null && f.exists()) {
					System.out.println("Getting PTC Image dir from default file");
				}
				else
					return null;
			}
			config = NitroSetupData.load(f);
		}
		catch (Exception ex) {
			ex.printStackTrace();
			return null;
		}
		// Read the installation directory from the loaded settings
		if (config == null)
			return null;
		// A null result is not cached, so a failed lookup is tried again on the next call.
		savedProeDir = config.getProeDir();
		return savedProeDir;
	}
}
