/*
 * When the OSGi framework starts this bundle, a NitroClassLoader built with a null argument
 * registers natives; stopping the bundle does nothing.
 */
package com.zalsafen.lm.loaders.bundle;

import com.zalsafen.nitro.loaders.NitroClassLoader;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;

public class Activator implements BundleActivator {
	@Override
	public void start(BundleContext context) throws Exception {
		// Load and register natives
		NitroClassLoader loader = new NitroClassLoader(null);
		loader.registerNatives();
	}
	
	/**
	 * Natives registered in start are not released here.
	 */
	@Override
	public void stop(BundleContext context) throws Exception {
	}
}
