package com.zalsafen.nitro.client.license;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the licence server's client library: the process-wide store of decrypting class
 * loaders, one per bundle symbolic name. The loaders (com.zalsafen.nitro.loaders.NitroClassLoader)
 * live in a bundle that uses this library, so they are kept here as ClassLoader and handed back as
 * the caller's type.
 */
public class NitroContext
{
	private static final Map<String, ClassLoader> contexts = new HashMap<String, ClassLoader>();

	@SuppressWarnings("unchecked")
	public static synchronized <T extends ClassLoader> T getContext(String bundleSymbolicName)
	{
		return (T) contexts.get(bundleSymbolicName);
	}

	public static synchronized void setContext(String bundleSymbolicName, ClassLoader loader)
	{
		contexts.put(bundleSymbolicName, loader);
	}
}
