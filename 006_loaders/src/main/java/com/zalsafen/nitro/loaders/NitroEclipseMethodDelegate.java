package com.zalsafen.nitro.loaders;

import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.net.URL;
import java.util.Enumeration;

/**
 * Delegate over a plain ClassLoader; it never supplies remote classes or library paths.
 */
public class NitroEclipseMethodDelegate implements NitroLoaderDelegate
{
	private static final boolean logging = false;
	private static final String classExtension = NitroClassLoader.encryptedName(".class");
	private ClassLoader defaultLoader = null;

	public NitroEclipseMethodDelegate(ClassLoader dflt)
	{
		this.defaultLoader = dflt;
	}

	/**
	 * loadClass throws rather than returning null, so a missing class reaches the caller as
	 * ClassNotFoundException.
	 */
	public Class findClass(String classname) throws ClassNotFoundException
	{
		logInfo("findClass: " + classname);
		if (defaultLoader != null)
		{
			logInfo("   Looking for class in defaultLoader=" + defaultLoader.getClass().getName());
			Class cls = defaultLoader.loadClass(classname);
			logInfo("   found class: " + (cls != null ? cls.getName() : "null"));
			return cls;
		}
		else
		{
			return null;
		}

	}

	public URL findResource(String resource)
	{
		logInfo("findResource: " + resource);

		if (defaultLoader != null)
		{
			URL url = defaultLoader.getResource(resource);
			if (url != null)
			{
				logInfo("   found: " + url);
			}
			return url;
		}
		return null;
	}

	public Enumeration findResources(String resource) throws IOException
	{
		if (defaultLoader != null)
		{
			return defaultLoader.getResources(resource);
		}
		return null;
	}

	public String findLibrary(String libraryname)
	{
		return null;
	}

	/**
	 * Always returns null. The lookup only logs whether the encrypted resource exists, so
	 * NitroClassLoader goes on to read and define the blob itself.
	 */
	public Class findRemoteClass(String name) throws ClassNotFoundException
	{
		logInfo("findRemoteClass: " + name);

		if (defaultLoader != null)
		{
			String resource = NitroClassLoader.encryptedName(NitroClassLoader.classToFileName(name));
			URL url = defaultLoader.getResource(resource);
			if (url != null)
			{
				logInfo("   found: " + url);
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
				String filename = tmpdir + "delegate_out2.txt";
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
