/*
 * Keeps the most recently started activator in a static field so static callers such as PluginList
 * can list installed bundles through its saved BundleContext; getBundles() returns null before
 * start() has run.
 */
package com.zalsafen.nitro.ui.core2.bundle;

import org.osgi.framework.Bundle;
import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;

public class NitroUiCore implements BundleActivator {

	private BundleContext savedContext;
	private static NitroUiCore curInstance = null;

	public void start(BundleContext context) throws Exception {
		curInstance = this;
		savedContext = context;
	}

	public void stop(BundleContext context) throws Exception {
	}

	public static Bundle[] getBundles() {
		if (curInstance != null && curInstance.savedContext != null) {
			return curInstance.savedContext.getBundles();
		}
		return null;
	}
}
