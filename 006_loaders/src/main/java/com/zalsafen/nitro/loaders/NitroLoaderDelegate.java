/*
 * Declares the lookups a class loader can pass on: classes, one resource or all matching
 * resources, native library paths, and classes from other bundles, each answered for a single
 * name.
 */
package com.zalsafen.nitro.loaders;

import java.io.IOException;
import java.net.URL;
import java.util.Enumeration;

/**
 * Where a NitroClassLoader looks for classes, resources, libraries and the encrypted class files
 * of other bundles. A null return means "not found here".
 */
public interface NitroLoaderDelegate
{
	public Class findClass(String classname) throws ClassNotFoundException;

	public URL findResource(String resource);

	public Enumeration findResources(String resource) throws IOException;

	public String findLibrary(String libraryname);

	public Class findRemoteClass(String name) throws ClassNotFoundException;
}
