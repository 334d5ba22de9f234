/*
 * Stand-in for the CAD connector library: the connector itself. Its handlers work on an in-memory
 * CAD session read from the stand-in CAD install directory (see CadSession); no native library is
 * loaded.
 */
package com.zalsafen.nitro.jlink.intf;

import com.zalsafen.nitro.jlink.cad.CadBom;
import com.zalsafen.nitro.jlink.cad.CadConnection;
import com.zalsafen.nitro.jlink.cad.CadDimension;
import com.zalsafen.nitro.jlink.cad.CadFeature;
import com.zalsafen.nitro.jlink.cad.CadFile;
import com.zalsafen.nitro.jlink.cad.CadParameter;
import com.zalsafen.nitro.jlink.cad.CadSession;
import com.zalsafen.nitro.jlink.cad.CadTransfer;

import java.io.File;

import org.osgi.framework.Bundle;
import org.osgi.framework.FrameworkUtil;

public class JShellProvider implements IJShellProvider {
	private static JShellProvider instance = null;
	private static File nativeLibraryFile = null;

	private CadSession cad = new CadSession();
	private IJLConnection connection = new CadConnection(cad);
	private IJLFile file = new CadFile(cad);
	private IJLParameter parameter = new CadParameter(cad);
	private IJLTransfer transfer = new CadTransfer(cad);
	private IJLDimension dimension = new CadDimension(cad);
	private IJLBom bom = new CadBom(cad);
	private IJLFeature feature = new CadFeature(cad);

	/**
	 * A new provider is a new CAD session; getInstance hands out the one the program uses.
	 */
	public JShellProvider() {
	}

	public static synchronized JShellProvider getInstance() {
		if (instance == null)
			instance = new JShellProvider();
		return instance;
	}

	/**
	 * Registers this provider as the IJShellProvider service, from this library's bundle (started
	 * first if it is only resolved).
	 * @throws Exception if the class was not loaded by an OSGi bundle, or the bundle can't start
	 */
	public void initializeOSGi() throws Exception {
		Bundle bundle = FrameworkUtil.getBundle(JShellProvider.class);
		if (bundle == null)
			throw new Exception("JShellProvider is not loaded from an OSGi bundle");
		if (bundle.getBundleContext() == null)
			bundle.start();
		bundle.getBundleContext().registerService(IJShellProvider.class.getName(), this, null);
	}

	/**
	 * Records the connector's native library; the stand-in loads nothing.
	 */
	public static void setNativeLibraryFile(File file) {
		nativeLibraryFile = file;
	}

	/**
	 * @return the in-memory CAD session behind the handlers
	 */
	public CadSession getCadSession() {
		return cad;
	}

	public IJLConnection getJLConnection() {
		return connection;
	}

	public IJLFile getJLFile() {
		return file;
	}

	public IJLParameter getJLParameter() {
		return parameter;
	}

	public IJLTransfer getJLTransfer() {
		return transfer;
	}

	public IJLDimension getJLDimension() {
		return dimension;
	}

	public IJLBom getJLBom() {
		return bom;
	}

	public IJLFeature getJLFeature() {
		return feature;
	}
}
