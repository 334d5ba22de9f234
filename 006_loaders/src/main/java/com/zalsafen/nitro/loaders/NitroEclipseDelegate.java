package com.zalsafen.nitro.loaders;

import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.net.URL;
import java.util.Enumeration;

import org.eclipse.osgi.baseadaptor.BaseData;
import org.eclipse.osgi.framework.adaptor.ClassLoaderDelegate;
import org.eclipse.osgi.framework.internal.core.AbstractBundle;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;

/**
 * Delegate backed by an Equinox ClassLoaderDelegate and bundle data. It starts other bundles whose
 * encrypted classes it finds.
 */
public class NitroEclipseDelegate implements NitroLoaderDelegate
{
	private static final boolean logging = false;
	private ClassLoaderDelegate delegate = null;
	private BaseData bundleData = null;

	/**
	 * @param delegate
	 * @throws Exception
	 */
	public NitroEclipseDelegate(ClassLoaderDelegate delegate) throws Exception
	{
		this(delegate, null);
	}

	/**
	 * @param delegate
	 * @throws Exception
	 */
	public NitroEclipseDelegate(ClassLoaderDelegate delegate, BaseData bundleData) throws Exception
	{
		this.delegate = delegate;
		this.bundleData = bundleData;
	}

	public Class findClass(String classname) throws ClassNotFoundException
	{
		logInfo("findClass: " + classname);
		if (delegate != null)
		{
			logInfo("   Looking for class in delegate=" + delegate.getClass().getName());
			Class cls = delegate.findClass(classname);
			logInfo("   found class: " + (cls != null ? cls.getName() : "null"));
			return cls;
		}
		else
		{
			return null;
		}
	}

	/**
	 * ".nclass", as produced by encryptedName.
	 */
	private static final String classExtension = NitroClassLoader.encryptedName(".class");

	public URL findResource(String resource)
	{
		logInfo("findResource: " + resource);

		if (delegate != null)
		{
			URL url = delegate.findResource(resource);
			if (url != null)
			{
				logInfo("   found: " + url);
				// Only encrypted class resources trigger starting their bundle; the URL is
				// returned either way.
				if (resource.endsWith(classExtension))
				{
					Bundle bundle = getBundle(url);
					if (bundle != null)
					{
						try
						{
							checkActivate(bundle);
						}
						catch (Throwable e)
						{
							e.printStackTrace();
							logInfo("Error in delegate: " + e.getMessage());
							logTrace(e);
						}
						logInfo("bundle.getResource");
						bundle.getResource(resource);
					}
				}
			}
			return url;
		}
		return null;
	}

	public Class findRemoteClass(String name) throws ClassNotFoundException
	{
		logInfo("findRemoteClass: " + name);

		if (delegate != null)
		{
			String resource = NitroClassLoader.encryptedName(NitroClassLoader.classToFileName(name));
			URL url = delegate.findResource(resource);
			if (url != null)
			{
				logInfo("   found: " + url);
				// Accept both encrypted and regular class files
				if (resource.endsWith(classExtension) || resource.endsWith(".class"))
				{
					// Don't do activation for ourself; only for a resource from a different bundle
					Bundle bundle = getBundle(url);
					logInfo("    remote bundle:" + bundle);
					// bundleData cannot be null here, because getBundle returns null without it.
					if (bundle != null && bundle.getBundleId() != bundleData.getBundleID())
					{
						/*
						 * If we are being called by the activator of the remote bundle, we need to make
						 * sure that the class was actually loaded. Otherwise, the activator and this class will recursively checkActivate() until a stack
						 * overflow error occurs.
						 */
						Class cls = null;
						String activator = (String) bundle.getHeaders().get("Bundle-Activator");
						logInfo("    Activator: " + activator);
						// When the requested class is the bundle's own activator, it is loaded
						// before start so that starting does not recurse back here.
						if (activator != null && activator.equals(name))
						{
							cls = bundle.loadClass(name);
							logInfo("    found class before activate: " + (cls != null ? cls.getName() : "null"));
						}
						try
						{
							checkActivate(bundle);
						}
						catch (Throwable e)
						{
							e.printStackTrace();
							logTrace(e, "Error in delegate: " + e.getMessage());
						}
						if (cls == null)
						{
							cls = bundle.loadClass(name);
							logInfo("    found class after activate: " + (cls != null ? cls.getName() : "null"));
						}
						return cls;
					}
				}
			}
		}
		return null;
	}

	public Enumeration findResources(String resource) throws IOException
	{
		if (delegate != null)
		{
			return delegate.findResources(resource);
		}
		return null;
	}

	public String findLibrary(String libraryname)
	{
		if (delegate != null)
		{
			return delegate.findLibrary(libraryname);
		}
		return null;
	}

	/**
	 * Starts the given bundle, unless the current thread is already in the
	 * middle of starting it. This needs to be called within the delegate
	 * itself, because finding a resource within another bundle does not
	 * actually trigger the activation.
	 * 
	 * @param bundle
	 * @throws Exception
	 */
	private void checkActivate(Bundle bundle) throws Exception
	{
		logInfo("checkActivate");

		logInfo("    ACTIVATING BUNDLE: " + bundle.getSymbolicName() + " -- " + bundle.getClass().getName());
		logInfo("    bundle state: " + bundle.getState());

		// Avoid deadlock when start()s are called recursively.
		Thread threadChangingState = ((AbstractBundle) bundle).getStateChanging();
		if (bundle.getState() == Bundle.STARTING && threadChangingState == Thread.currentThread())
		{
			return;
		}

		logInfo("    calling start()");
		bundle.start();
	}

	/**
	 * The URL host must parse as a positive int bundle id, e.g. host "12" gives bundle 12.
	 * Anything else, including 0, yields null, as does a missing bundleData.
	 */
	private Bundle getBundle(URL url)
	{
		if (bundleData != null)
		{
			logInfo("    cur bundle: " + bundleData.getBundleID() + " : " + bundleData.getBundle().getSymbolicName());
			logInfo("    location: " + bundleData.getBundle().getLocation());

			String idStr = url.getHost();
			long id = 0;
			try
			{
				id = Integer.parseInt(idStr);
			}
			catch (Exception e)
			{
				// do nothing
			}
			if (id > 0)
			{
				BundleContext context = bundleData.getBundle().getBundleContext();
				Bundle bundle;
				if (id != bundleData.getBundleID())
					bundle = context.getBundle(id);
				else
					bundle = bundleData.getBundle();
				return bundle;
			}
		}
		return null;
	}

	protected static PrintStream pso = null;

	private void logInfo(String msg)
	{
		if (logging)
		{
			createOut();
			if (pso != null)
				pso.println(msg);
			else
				System.out.println(msg);
		}
	}

	private synchronized void createOut()
	{
		if (pso == null)
		{
			try
			{
				String tmpdir = System.getProperty("java.io.tmpdir");
				if (tmpdir == null || tmpdir.length() == 0)
				{
					tmpdir = "";
				}
				else tmpdir = tmpdir + "/";
				String filename = tmpdir + "delegate_out.txt";
				pso = new PrintStream(new File(filename));
			}
			catch (Throwable e)
			{
				e.printStackTrace();
			}
		}
	}

	private void logTrace(Throwable e)
	{
		logTrace(e, null);
	}

	private void logTrace(Throwable e, String msg)
	{
		if (logging)
		{
			createOut();
			if (pso != null)
			{
				if (msg != null)
					pso.println(msg);
				e.printStackTrace(pso);
			}
			else
			{
				if (msg != null)
					System.err.println(msg);
				e.printStackTrace();
			}
		}
	}
}
