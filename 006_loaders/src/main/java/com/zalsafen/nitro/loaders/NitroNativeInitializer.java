/*
 * Loads a native library by absolute path through System.load, which binds it to the class loader
 * of this class.
 */
package com.zalsafen.nitro.loaders;

/**
 * Loads the native library for NitroClassLoader. It must come from NitroClassLoader's own class
 * loader, so that the library's natives link to NitroClassLoader's native methods.
 */
public class NitroNativeInitializer
{
	/**
	 * @param libname absolute path of the extracted library
	 */
	public static void load(String libname)
	{
		System.load(libname);
	}
}
