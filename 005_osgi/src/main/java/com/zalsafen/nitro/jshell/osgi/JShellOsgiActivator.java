package com.zalsafen.nitro.jshell.osgi;

import com.zalsafen.nitro.common.NitroException;
import com.zalsafen.nitro.common.NitroUtilities;
import com.zalsafen.nitro.jlink.intf.JShellProvider;

import java.io.File;
import java.io.InputStream;
import java.net.URL;

import org.osgi.framework.Bundle;
import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;

public class JShellOsgiActivator implements BundleActivator {
	// Reference to the bundle; its symbolic name names the native library cache directory
	public static Bundle thisBundle = null;

	public void start(BundleContext context) throws Exception {
		JShellProvider.getInstance().initializeOSGi();  // set up OSGi access right away
		// Must be assigned before getLibraryFile runs, which reads the symbolic name from it.
		thisBundle = context.getBundle();
		JShellProvider.setNativeLibraryFile(getLibraryFile());
	}

	public void stop(BundleContext context) throws Exception {
		
	}
	
	private File getLibraryFile() throws Exception {
		// The native library is cached in the config area under a directory named
		// after this bundle; it is copied out of the bundle if not already present.
		String nativeLibraryName = "jshellnative";
		String fileName = nativeLibraryName + ".dll";
		// The leading slash makes the resource lookup start at the classpath root, not this
		// class's package.
		String resourceName = '/' + fileName;
		
		File configFile = NitroUtilities.getConfigAreaAsFile();
		
		File bundleFile = new File(configFile, thisBundle.getSymbolicName());
		bundleFile.mkdirs();

		File libraryFile = new File(bundleFile, fileName);
		System.out.println("Checking cache: " + libraryFile.getAbsolutePath());
		// A zero-length file counts as missing, so an empty cache entry is copied again.
		if (!libraryFile.exists() || libraryFile.length() == 0L) {
			// Write the native library out from the classpath...
			URL url = getClass().getResource(resourceName);
			System.out.println("Not found, reading " + nativeLibraryName + " from URL: " + url);
			if (url == null) {
				throw new NitroException("Could not locate " + nativeLibraryName + " file");
			}
			InputStream in = getClass().getResourceAsStream(resourceName);
			NitroUtilities.copyFile(in, libraryFile);
			in.close();
		}
		
		// Checked again after copying, since the copy may not have produced the file.
		if (!libraryFile.exists()) {
			throw new NitroException("Could not locate " + nativeLibraryName + " file");
		}

		return libraryFile;
	}
}
