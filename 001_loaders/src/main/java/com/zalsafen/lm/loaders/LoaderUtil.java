/*
 * Gives each bundle symbolic name one NitroClassLoader, built over the given loader with a temp
 * directory named after the bundle and registered in NitroContext. Later calls for the same name
 * return the registered loader.
 */
package com.zalsafen.lm.loaders;

import com.zalsafen.nitro.client.license.NitroContext;
import com.zalsafen.nitro.loaders.NitroClassLoader;
import com.zalsafen.nitro.loaders.NitroEclipseMethodDelegate;

import org.osgi.framework.BundleContext;

public class LoaderUtil {

	public static final boolean debug = false;
	
	public static NitroClassLoader getLoader(ClassLoader loader, BundleContext ctx) throws Exception
	{
		String bsymbolicName = ctx.getBundle().getSymbolicName();
		if (NitroContext.getContext(bsymbolicName)==null) {
			NitroEclipseMethodDelegate delegate = new NitroEclipseMethodDelegate(loader);
			// getTmpdir returns null when the configuration area can't be resolved, and the call
			// here then throws a NullPointerException to the caller.
			String tmpDir = LoaderLogging.getTmpdir(bsymbolicName).getAbsolutePath();
			NitroClassLoader nloader = new NitroClassLoader(loader, delegate, tmpDir);
			NitroContext.setContext(bsymbolicName, nloader);
			return nloader;
		}
		else {
			return NitroContext.getContext(bsymbolicName);
		}
	}
	
}
