/*
 * Class-loading hook that hands out a NitroBundleLoader for bundles whose manifest
 * Bundle-EncryptLevel header is "access" or "use", in any letter case. For every other bundle
 * createClassLoader returns null and supplies no loader. Each bundle id gets the special loader at
 * most once per hook instance, which the loadedList map records. The other hook methods only
 * return null or false, or do nothing, so class bytes, native libraries, classpath entries and the
 * parent loader get no handling from this hook.
 */
package com.zalsafen.lm.loaders;

import java.security.ProtectionDomain;
import java.util.ArrayList;
import java.util.Dictionary;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.osgi.baseadaptor.BaseData;
import org.eclipse.osgi.baseadaptor.bundlefile.BundleEntry;
import org.eclipse.osgi.baseadaptor.hooks.ClassLoadingHook;
import org.eclipse.osgi.baseadaptor.loader.BaseClassLoader;
import org.eclipse.osgi.baseadaptor.loader.ClasspathEntry;
import org.eclipse.osgi.baseadaptor.loader.ClasspathManager;
import org.eclipse.osgi.framework.adaptor.BundleProtectionDomain;
import org.eclipse.osgi.framework.adaptor.ClassLoaderDelegate;

public class NitroLoaderHook implements ClassLoadingHook {
	
	static BaseClassLoader loader = null;
	static Object loaderLock = new Object();
	/**
	 * Keys are bundle ids (the long from getBundleId, boxed) and the value is the string "true";
	 * the map belongs to this hook instance, not to the class.
	 */
	Map loadedList = new HashMap<Long, String>();

	@Override
	public byte[] processClass(String name, byte[] classbytes,
			ClasspathEntry classpathEntry, BundleEntry entry,
			ClasspathManager manager) {
		return null;
	}

	@Override
	public BaseClassLoader createClassLoader(ClassLoader parentloader,
			ClassLoaderDelegate delegate, BundleProtectionDomain domain,
			BaseData bundledata, String[] classpath) {
		
		// Missing bundle data, a null manifest or an exception while reading the manifest all give
		// null.
		if (bundledata==null)
			return null;
		
		BaseClassLoader ret = null;
		Dictionary manifesth = null;
		try {
			manifesth = bundledata.getManifest();
			if (manifesth==null)
				return null;
			
		}
		catch (Exception e) {
			return null;
		}

		LoaderLogging.logInfo(null, "========================================");
		LoaderLogging.logInfo(null, "NitroLoaderHook.createClassLoader, bundle="
				+bundledata.getBundle().getSymbolicName());
		LoaderLogging.logInfo(null, "bundle location="+bundledata.getBundle().getLocation());
		if (classpath!=null) {
			LoaderLogging.logInfo(null, "    classpath:");
			for (int ix=0; ix<classpath.length; ++ix)
				LoaderLogging.logInfo(null, "    "+classpath[ix]);
		}
		else {
			LoaderLogging.logInfo(null, "    classpath: null");
		}
		try {
			String flag = null;
			boolean encryptEnabled = false;
			Object clientObj = bundledata.getManifest().get("Require-Bundle");
			if (clientObj!=null)
				LoaderLogging.logInfo(null, "Required: "+clientObj.toString());
			
			flag = (String) manifesth.get("Bundle-EncryptLevel");
			LoaderLogging.logInfo(null, "Bundle-EncryptLevel: "+flag);
			
			// A missing header or any other value turns encryption off and returns null.
			encryptEnabled = "access".equalsIgnoreCase(flag) || "use".equalsIgnoreCase(flag);
			if (!encryptEnabled)
				return null;
					
			Long id = bundledata.getBundle().getBundleId();
					
			Object first = loadedList.get(id);
			LoaderLogging.logInfo(null, "first:"+first);
			// A second request for a bundle id already seen returns null instead of a second
			// NitroBundleLoader.
			if (first!=null)
				return null;
			
			loadedList.put(id, "true");
			LoaderLogging.logInfo(null, "creating Nitro ClassLoader: loader="+loader);
			LoaderLogging.logInfo(null, "this: "+this);
			LoaderLogging.logInfo(null, "    "+parentloader.getClass().getName());
			LoaderLogging.logInfo(null, "         "+parentloader);
			LoaderLogging.logInfo(null, "    "+delegate.getClass().getName());
			LoaderLogging.logInfo(null, "         "+delegate);
			LoaderLogging.logInfo(null, "    "+bundledata.getClass().getName());
			LoaderLogging.logInfo(null, "         "+bundledata);
			NitroBundleLoader nloader = new NitroBundleLoader(parentloader, delegate, domain, bundledata, classpath);
			LoaderLogging.logInfo(null, ">>>>returning: "+nloader);
			return nloader;
		}
		catch (Exception e) {
			// Any exception while building the loader is traced with this message, and ret, still
			// null, is returned.
			LoaderLogging.logTrace(null, e, "Error getting loader");
		}
		
		return ret;
	}

	@Override
	public String findLibrary(BaseData data, String libName) {
		
		return null;
	}

	@Override
	public boolean addClassPathEntry(ArrayList cpEntries, String cp,
			ClasspathManager hostmanager, BaseData sourcedata,
			ProtectionDomain sourceDomain) {

		return false;
	}

	@Override
	public ClassLoader getBundleClassLoaderParent() {
		
		return null;
	}

	@Override
	public void initializedClassLoader(BaseClassLoader baseClassLoader,
			BaseData data) {
		
		
	}

}
