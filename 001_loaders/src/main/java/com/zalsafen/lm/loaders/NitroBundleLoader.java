/*
 * Class loader installed for encrypted bundles. Beside itself it keeps a plain DefaultClassLoader
 * built from the same arguments, and through reflection it builds a NitroClassLoader over that
 * plain loader. Each class lookup tries the Nitro loader first and falls back to the plain loader.
 * If makeLoader fails, the error is only traced and nitroLoader stays null, so every lookup goes
 * to the plain loader.
 */
package com.zalsafen.lm.loaders;

import java.io.File;
import java.io.PrintStream;
import java.lang.reflect.Constructor;
import java.security.ProtectionDomain;

import org.eclipse.osgi.baseadaptor.BaseData;
import org.eclipse.osgi.framework.adaptor.ClassLoaderDelegate;
import org.eclipse.osgi.internal.baseadaptor.DefaultClassLoader;

public class NitroBundleLoader extends DefaultClassLoader
{
	ClassLoader nitroLoader = null;
	ClassLoader defaultLoader = null;
	String bundleName = null;
	private BaseData bundleData = null;
	
	PrintStream pso = null;
    
	public NitroBundleLoader(ClassLoader parent, ClassLoaderDelegate delegate,
			ProtectionDomain domain, BaseData bundledata, String[] classpath) {
		super(parent, delegate, domain, bundledata, classpath);

		// This second loader gives makeLoader the delegate class, serves as the Nitro loader's
		// parent, and is the fallback in loadClass.
		defaultLoader = new DefaultClassLoader (parent, delegate, domain, bundledata, classpath);
		bundleName = bundledata.getBundle().getSymbolicName();
		bundleData = bundledata;
		
		makeLoader();
	}
	
	public void makeLoader()
	{
		try {
	    	// load the delegate class first through the default loader
	    	LoaderLogging.logInfo(pso, "Before class creation");
	    	Class k = defaultLoader.loadClass("com.zalsafen.nitro.loaders.NitroEclipseDelegate");
	    	LoaderLogging.logInfo(pso, "class 2: "+k);
	    	// The delegate wraps the framework's delegate and the bundle data and is later passed
	    	// to the NitroClassLoader constructor.
	    	Object delobj = k.getConstructor(new Class[] {ClassLoaderDelegate.class, BaseData.class}).newInstance(new Object[] {delegate, bundleData});
	    	// NitroLoaderDelegate and NitroClassLoader both come through the inherited lookup, so
	    	// the parameter type given to getConstructor is the one NitroClassLoader was linked
	    	// against; a type from another loader would not match.
	    	Class k3 = super.loadClass("com.zalsafen.nitro.loaders.NitroLoaderDelegate", false);
	    	LoaderLogging.logInfo(pso, "class 3: "+k3);
	    	
	    	Class k2 = super.loadClass("com.zalsafen.nitro.loaders.NitroClassLoader", false);
	    	LoaderLogging.logInfo(pso, "class 1: "+k2);
	    	@SuppressWarnings("unchecked")
			Constructor c = k2.getConstructor(new Class[] {ClassLoader.class, k3, String.class});
	    	
	    	// Unlike LoaderUtil, which uses the OSGi configuration area, the work directory here
	    	// is java.io.tmpdir/plugins/<bundle symbolic name>.
	    	String tmpDir = System.getProperty("java.io.tmpdir")+"/"+"plugins"+"/"+bundleName;
	    	new File(tmpDir).mkdirs();
			LoaderLogging.logInfo(pso, "Setting tmp dir to "+tmpDir);
	    	nitroLoader = (ClassLoader) c.newInstance(new Object[] {defaultLoader, delobj, tmpDir});
		}
		catch (Throwable e)
		{
			LoaderLogging.logTrace(pso, e);
		}
	}

	@SuppressWarnings("unchecked")
	public Class loadClass(String xname) throws ClassNotFoundException {
		// The one-argument form never resolves the class.
		return loadClass(xname, false);
	}
	
	@SuppressWarnings("unchecked")
	public Class loadClass(String xname, boolean resolve)
	throws ClassNotFoundException
	{
		LoaderLogging.logInfo(pso, "NitroBundleLoader loadClass="+xname);
		LoaderLogging.logInfo(pso, "         loader="+nitroLoader);
		LoaderLogging.logInfo(pso, "         bundle="+bundleName);
		
    	// Lookup order: a class this loader already defined, then the Nitro loader, then the plain
    	// loader; a ClassNotFoundException from the plain loader goes back to the caller.
    	Class c = findLoadedClass(xname);
    	if (c==null) {
    		try {
    			if (nitroLoader!=null) {
    				c = nitroLoader.loadClass(xname);
    				LoaderLogging.logInfo(pso, "    ====FOUND BY NITRO LOADER:"+xname);
    			}
    			else {
    				LoaderLogging.logInfo(pso, "    ====NITRO LOADER IS NULL:"+xname);
    				LoaderLogging.logInfo(pso, "    bundle: "+bundleName);
    				c = defaultLoader.loadClass(xname);
    			} 			
    		}
    		catch (ClassNotFoundException e)
    		{
    			LoaderLogging.logInfo(pso, "    ++++NOT FOUND BY LOADER:"+xname);
    			LoaderLogging.logInfo(pso, "        "+e.getMessage()+" -- "+e.getCause());
				c = defaultLoader.loadClass(xname);
    		}
    	}

    	// Linking happens only when the caller asks for it.
    	if(resolve && c != null){
    		resolveClass(c);
    	}

    	return c;
	}

}
