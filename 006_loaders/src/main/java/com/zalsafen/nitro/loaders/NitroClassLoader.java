package com.zalsafen.nitro.loaders;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.net.URL;
import java.security.CodeSource;
import java.security.ProtectionDomain;
import java.security.cert.Certificate;
import java.util.Stack;

/**
 * This class loader is used to decrypt files in protected jar files.
 * 
 */
public class NitroClassLoader extends ClassLoader
{
	/**
	 * Resource names of the packaged native library, one per platform; getNativeLibraryName
	 * returns these same literals, so the two must stay in step.
	 */
	public static final String LIB_ENC_WIN_NAME = "enc-win";
	public static final String LIB_ENC_WIN_X64_NAME = "enc-win-x64";
	public static final String LIB_ENC_TUX_NAME = "enc-tux";
	public static final String LIB_ENC_TUX_X64_NAME = "enc-tux-x64";
	public static final String LIB_ENC_OSX_NAME = "enc-osx";
	/**
	 * File names the library gets once written to the temp directory; getLocalNativeLibraryName
	 * returns these.
	 */
	public static final String LIB_ENC_WIN_LOCAL_NAME = "NitroLM.dll";
	public static final String LIB_ENC_WIN_X64_LOCAL_NAME = "NitroLM_x64.dll";
	public static final String LIB_ENC_TUX_LOCAL_NAME = "libNitroLM.so";
	public static final String LIB_ENC_TUX_X64_LOCAL_NAME = "libNitroLM_x64.so";
	public static final String LIB_ENC_OSX_LOCAL_NAME = "libNitroLM.dylib";
	public static final String[] LIBS = {
		LIB_ENC_WIN_NAME,
		LIB_ENC_WIN_X64_NAME,
		LIB_ENC_TUX_NAME,
		LIB_ENC_TUX_X64_NAME,
		LIB_ENC_OSX_NAME
	};
	public static boolean debug = false;
	/**
	 * Static, so once any instance has loaded the library, every later instance skips extraction
	 * and loading.
	 */
	private static boolean loaded = false;
	private static boolean extracted = false;  // true if we already extracted the library
	private String libname = null;
	private String tmpdir = null;
	/**
	 * Optional. When set, it is asked first for the library, for classes and for plain resources,
	 * and it is the only source asked for blobs.
	 */
	private NitroLoaderDelegate delegate = null;

	/**
	 * Constructor for use inside an OSGI environment, where it will use an alternate
	 * way of loading the DLL and searching for resources
	 * @param parent
	 * @param delegate
	 * @throws Exception
	 */
	public NitroClassLoader(ClassLoader parent, NitroLoaderDelegate delegate) throws Exception
	{
		// A null tmpdir means java.io.tmpdir is used, resolved on first extraction or first log
		// write.
		this(parent, delegate, null);
	}

	/**
	 * Constructor for use inside an OSGI environment, where it will use an alternate
	 * way of loading the DLL and searching for resources
	 * @param parent
	 * @param delegate
	 * @param tmpdir
	 * @throws Exception
	 */
	public NitroClassLoader(ClassLoader parent, NitroLoaderDelegate delegate, String tmpdir) throws Exception
	{
		this(parent);
		this.delegate = delegate;
		this.tmpdir = tmpdir;
		logInfo("constructor for loader 2, delegate=" + delegate + ", tmpdir=" + tmpdir);
	}

	public NitroClassLoader(ClassLoader parent) throws Exception
	{
		super(parent);

		// Loads and initializes these classes during construction; if one is missing, the
		// constructor throws ClassNotFoundException.
		Class.forName("com.zalsafen.nitro.loaders.NitroNativeInitializer");
		Class.forName("java.lang.StringBuilder");
		Class.forName("java.lang.System");
		Class.forName("java.io.PrintStream");
		Class.forName("java.io.BufferedInputStream");
		Class.forName("java.io.BufferedOutputStream");
		Class.forName("java.io.File");
		Class.forName("java.io.FileOutputStream");
		Class.forName("java.io.ByteArrayOutputStream");
		Class.forName("java.io.InputStream");
	}

	/**
	 * Copies the platform library resource to tmpdir and returns its path. Returns null when the
	 * resource is missing, the library is already loaded, or the copy failed with no readable file
	 * left at the path. The delegate is searched first, then this class's own loader.
	 */
	private String extractLib()
	{
		File f = null;
		String filename = null;
		try
		{
			InputStream is = null;
			String libname = getNativeLibraryName();

			if (delegate != null)
			{
				logInfo("Checking delegate for DLL: " + libname);
				URL url = delegate.findResource(libname);
				if (url != null)
					is = url.openStream();
			}

			if (is == null)
			{
				logInfo("Checking classloader for DLL: " + libname);
				ClassLoader cl = NitroClassLoader.class.getClassLoader();
				is = cl.getResourceAsStream(libname);
			}
			if (is == null)
			{
				logInfo("Library " + libname + " not found.");
				return null;
			}

			// Checked only after the resource was located, so a missing library is still reported
			// when already loaded.
			if (loaded)
			{
				logInfo("Must have already loaded: " + libname + ", busting out");
				return null;
			}

			if (tmpdir == null)
				tmpdir = System.getProperty("java.io.tmpdir");
			// Adds exactly one separator, e.g. "/tmp" becomes "/tmp/" and the file
			// "/tmp/libNitroLM.so".
			if (!tmpdir.endsWith(File.separator))
				tmpdir += File.separator;

			filename = tmpdir + getLocalNativeLibraryName();

			// Only the first extraction in the JVM writes the file; later calls return the same
			// path without copying.
			if (!extracted)
			{

				BufferedInputStream bis = new BufferedInputStream(is);
				logInfo("Extracting library to " + filename);
				f = new File(filename);
				// The parent is never null, because filename always contains a separator before
				// the library name.
				f.getParentFile().mkdirs();
				BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(f));
				byte buf[] = new byte[1024];
				int len;
				while ((len = bis.read(buf)) >= 0)
					bos.write(buf, 0, len);
				bos.close();
				bis.close();
				logInfo("lib:" + filename);
				extracted = true;
			}
			return filename;
		}
		catch (IOException e)
		{
			// A failed write is tolerated when a readable file is already at the path, e.g. one
			// that could not be overwritten; that file's path is then returned.
			if (f != null && f.exists() && f.canRead())
			{
				logInfo("Cannot overwrite dll.  Using existing version");
			}
			else
			{
				logTrace(e, "error in extractLib()");
				return null;
			}
		}
		catch (Error e)
		{
			// Errors are logged and rethrown, never swallowed.
			logTrace(e, "FATAL error in extractLib()");
			throw e;
		}

		return filename;
	}

	/**
	 * In debug mode the library is marked loaded without being extracted or loaded, so later calls
	 * skip native setup; null is returned.
	 */
	public String registerNatives(boolean debugMode)
	{
		if (debugMode)
		{
			loaded = true;
			return null;
		}
		return registerNatives();
	}

	/**
	 * Extracts and loads the library at most once per JVM and returns the extracted path. An
	 * instance created after another one loaded the library gets back its own libname, which stays
	 * null.
	 */
	public String registerNatives()
	{
		if (!loaded)
		{
			libname = extractLib();

			if (libname != null && !loaded)
			{
				logInfo("Loading DLL: " + libname);
				NitroNativeInitializer.load(libname);
				// Set only after load returns, so a throwing load leaves loaded false and the next
				// call tries again.
				loaded = true;
			}
			else
			{
				// could not find the DLL
				logInfo("COULD NOT FIND DLL, path=" + System.getProperty("java.class.path"));
			}
		}
		return libname;
	}

	/**
	 * Order: already defined here, then the delegate's remote class, then the encrypted blob
	 * defined natively, then the loader chain for com.zalsafen names, then the parent, then
	 * ClassLoader.findClass.
	 */
	public Class findClass(String name) throws ClassNotFoundException
	{
		logInfo("-------------------");
		logInfo("finding class in loader3: " + name);

		try
		{
			// The native library must be ready before the native define below.
			registerNatives();

			// Check if we already loaded this from the C dll
			Class c = findLoadedClass(name);
			if (c != null)
			{
				logInfo("Found loaded class (1): " + c);
				return c;
			}

			// Try from the delegate
			if (delegate != null)
			{
				logInfo("Checking findRemoteClass()");
				try
				{
					c = delegate.findRemoteClass(name);
					if (c != null)
					{
						logInfo("Found remote class: " + c);
						return c;
					}
				}
				catch (ClassNotFoundException e)
				{
					logInfo("Class not found remotely: " + name);
				}
			}

			// Try from the C dll
			try
			{
				boolean enc = true;
				// For "a.B" this reads "a/B.nclass": the class file name with "n" inserted after
				// the last dot.
				byte classdata[] = readBlob(encryptedName(classToFileName(name)));
				if (classdata != null)
				{
					// Checked again after the read: with a delegate, finding the resource can
					// start a bundle, which may define this class first.
					c = findLoadedClass(name);
					if (c != null)
					{
						logInfo("Found loaded class (3): " + c);
						return c;
					}

					// No location and no certificates, so defineClassSourceLocation yields a null
					// source.
					CodeSource cs = new CodeSource(null, (Certificate[]) null);
					ProtectionDomain domain = new ProtectionDomain(cs, null, this, null);
					String source = defineClassSourceLocation(domain);
					if (enc)
					{
						logInfo("Defining class natively (0): " + name);
						logInfo("Encrypted class size: " + classdata.length);
						// Nothing is returned; success is detected only through findLoadedClass
						// just after.
						loadOneClass0(name, classdata, domain, source);
					}
					else
					{
						logInfo("Defining class natively (1): " + name);
						loadOneClass1(name, classdata, domain, source);
					}
					c = findLoadedClass(name);
					if (c != null)
					{
						logInfo("Found loaded class (2): " + c);
						return c;
					}
					else
					{
						logInfo("findLoadedClass() returned NULL after loading from C DLL!!");
					}
				}
			}
			catch (IOException e)
			{
				logInfo("File " + encryptedName(classToFileName(name)) + " was not found");
			}

			// Try to load from the loader chain, starting at the topmost parent
			if (name.startsWith("com.zalsafen."))
			{
				Stack<ClassLoader> loaderStack = new Stack<ClassLoader>();
				ClassLoader temp = this;
				while (temp != null)
				{
					loaderStack.push(temp);
					temp = temp.getParent();
				}
				c = null;
				while (c == null && !loaderStack.isEmpty())
					c = loaderStack.pop().loadClass(name);
				if (c != null)
					return c;
			}

			// Any other name goes to the parent when there is one, and its ClassNotFoundException
			// propagates.
			if (getParent() != null)
			{
				logInfo("Could not find class, going to parent=" + (getParent() == null ? "null" : getParent().getClass().getName()));
				c = getParent().loadClass(name);
				return c;
			}
			try
			{
				logInfo("Could not find class, going to super=" + super.getClass().getName());
				// Reached only without a parent; ClassLoader.findClass always throws, and that is
				// rethrown with this loader's own message.
				c = super.findClass(name);
				return c;
			}
			catch (ClassNotFoundException e)
			{
				logInfo("Could not find class at all, throwing exception");
				throw new ClassNotFoundException("Could not find class " + name);
			}
		}
		finally
		{
			logInfo("Exiting findClass() for " + name);
			logInfo("-------------------");
		}
	}

	private native void loadOneClass0(String className, byte classData[], ProtectionDomain domain, String source);

	private native void loadOneClass1(String className, byte classData[], ProtectionDomain domain, String source);

	public Class loadClass(String name) throws ClassNotFoundException
	{
		return loadClass(name, false);
	}

	/**
	 * This is not parent-first. If findClass fails, the delegate is tried and then the parent, so
	 * the parent may be asked twice. The original exception is rethrown only when there is no
	 * parent; a null from the delegate also falls through to the parent.
	 */
	public Class loadClass(String name, boolean resolve) throws ClassNotFoundException
	{
		logInfo("===================================");
		logInfo("loading class in loader3:" + name);
		Class c = findLoadedClass(name);  // looks in the local cache
		if (c == null)
		{
			try
			{
				// Look locally first; the parent is only consulted afterwards
				c = findClass(name);
				logInfo("found class:" + c);
			}
			catch (ClassNotFoundException e)
			{
				ClassLoader parent = getParent();

				if (delegate != null)
				{
					logInfo("class not found, looking to delegate=" + delegate.getClass().getName());
					try
					{
						c = delegate.findClass(name);
						logInfo("found class from delegate:" + c);
					}
					catch (ClassNotFoundException e2)
					{
						c = null;
					}
				}

				if (c == null)
				{
					if (parent == null)
					{
						logInfo("not found from local, delegate, or blob, throwing exception");
						throw e;
					}
					else
					{
						logInfo("class not found, looking to parent=" + parent.getClass().getName());
						c = parent.loadClass(name);
						logInfo("found class from parent:" + c);
					}
				}
			}
		}
		else
		{
			logInfo("class already loaded");
		}

		if (resolve && c != null)
		{
			resolveClass(c);
		}
		return c;
	}

	private String defineClassSourceLocation(ProtectionDomain protectionDomain)
	{
		CodeSource cs = protectionDomain.getCodeSource();
		String source = null;
		if (cs != null && cs.getLocation() != null)
			source = cs.getLocation().toString();
		return source;
	}

	private byte[] readBlob(String name) throws IOException
	{
		return readStaticBlob(getClass(), name);
	}

	/**
	 * With a delegate, only the delegate is searched; otherwise only c's loader. Returns null when
	 * the blob is absent, and reads to end of stream otherwise.
	 */
	private byte[] readStaticBlob(Class c, String name) throws IOException
	{
		InputStream is = null;

		if (delegate != null)
		{
			logInfo("loading blob " + name + " using delegate ");
			URL url = delegate.findResource(name);
			if (url != null)
			{
				logInfo("url=" + url);
				is = url.openStream();
			}
		}
		else
		{
			ClassLoader cl = c.getClassLoader();
			logInfo("loading blob " + name + " using loader " + cl.getClass().getName() + " from class " + c.getName());
			is = cl.getResourceAsStream(name);
		}

		if (is == null)
		{
			logInfo("Could not open blob " + name);
			return null;
		}

		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] b = new byte[1024];
		int len = 0;
		while ((len = is.read(b)) != -1)
			bos.write(b, 0, len);
		is.close();
		bos.close();

		logInfo("readBlob found bytes: " + bos.toByteArray().length);
		return bos.toByteArray();
	}

	/**
	 * Order: the encrypted blob, decrypted natively; then the delegate's plain resource; then the
	 * parent; then ClassLoader's default. IOExceptions from the first two are ignored so the
	 * search continues.
	 */
	public InputStream getResourceAsStream(String name)
	{
		logInfo("getting resource: " + name);

		// Check for encrypted resource file
		try
		{
			byte filedata[] = readBlob(encryptedName(name));
			if (filedata != null)
			{
				logInfo("decrypting using getResourceAsStream0");
				InputStream is = getResourceAsStream0(filedata);
				return is;
			}
			else
			{
				if (delegate != null)
				{
					logInfo("loading blob " + name + " using delegate ");
					URL url = delegate.findResource(name);
					if (url != null)
					{
						InputStream is = url.openStream();
						if (is != null)
							return is;
					}
				}
			}
		}
		catch (IOException e)
		{
			// do nothing
		}

		// Check parent loader
		if (getParent() != null)
		{
			InputStream is = getParent().getResourceAsStream(name);
			if (is != null)
				return is;
		}

		logInfo("Could not find " + name + " locally, using superclass");
		return super.getResourceAsStream(name);
	}

	private native InputStream getResourceAsStream0(byte data[]);

	/**
	 * Examples: "a/B.class" gives "a/B.nclass", ".class" gives ".nclass", "README" gives
	 * "README.enc", "x." gives "x..enc", and null gives null. The delegates derive their encrypted
	 * class suffix from this.
	 */
	public static String encryptedName(String filename)
	{
		if (filename == null)
			return null;
		String ename;
		int pos = filename.lastIndexOf('.');
		if (pos != -1 && pos != filename.length() - 1)
			ename = new StringBuilder().append(filename.substring(0, pos + 1)).append("n").append(filename.substring(pos + 1)).toString();
		else
			ename = filename + ".enc";
		return ename;
	}

	/**
	 * "a.b.C" gives "a/b/C.class".
	 */
	public static String classToFileName(String classname)
	{
		return classname.replace('.', '/') + ".class";
	}

	/**
	 * "a/b/C.class" or "a\\b\\C.class" gives "a.b.C"; names without ".class" are returned
	 * unchanged.
	 */
	public static String fileToClassName(String filename)
	{
		if (filename.endsWith(".class"))
		{
			filename = filename.substring(0, filename.length() - 6);
			filename = filename.replace('/', '.');
			filename = filename.replace('\\', '.');
			return filename;
		}
		else
		{
			return filename;
		}
	}

	/**
	 * Opened lazily; stays null if opening failed, and logging then falls back to the console.
	 */
	protected PrintStream pso = null;

	private void logInfo(String msg)
	{
		if (debug && msg != null)
		{
			createOut();
			if (pso != null)
			{
				pso.println(msg);
				pso.flush();
			}
			else
			{
				System.out.println(msg);
			}
		}
	}

	/**
	 * Opens loader_out.txt in tmpdir; an empty tmpdir means the current directory. This also sets
	 * the tmpdir field, which later extraction reuses.
	 */
	private synchronized void createOut()
	{
		if (pso == null)
		{
			try
			{
				if (tmpdir == null)
					tmpdir = System.getProperty("java.io.tmpdir");
				if (tmpdir == null || tmpdir.length() == 0)
				{
					tmpdir = "";
				}
				else if (!tmpdir.endsWith(File.separator))
				{
					tmpdir = tmpdir + File.separator;
				}
				String filename = tmpdir + "loader_out.txt";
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
		if (debug)
		{
			createOut();
			if (pso != null)
			{
				if (msg != null)
					pso.println(msg);
				e.printStackTrace(pso);
				pso.flush();
			}
			else
			{
				if (msg != null)
					System.err.println(msg);
				e.printStackTrace();
			}
		}
	}

	public void enableDebug()
	{
		// Static, so this turns on logging for every instance.
		debug = true;
		enableDebug0();
	}

	private native void enableDebug0();

	/**
	 * The choice rests on "64" appearing in the VM name, not on os.arch. Any OS other than Windows
	 * or Linux gets the OSX name, e.g. a 64-bit VM on Windows gives "enc-win-x64".
	 */
	public static String getNativeLibraryName()
	{
		String arch;
		String os;

		arch = System.getProperty("java.vm.name");
		os = System.getProperty("os.name").toLowerCase();
		if (arch.indexOf("64") > -1)
		{
			if (os.indexOf("windows") > -1)
				return "enc-win-x64";
			else if (os.indexOf("linux") > -1)
				return "enc-tux-x64";
			else
				return "enc-osx";
		}
		else
		{
			if (os.indexOf("windows") > -1)
				return "enc-win";
			else if (os.indexOf("linux") > -1)
				return "enc-tux";
			else
				return "enc-osx";
		}
	}

	public static String getLocalNativeLibraryName()
	{
		String arch;
		String os;

		arch = System.getProperty("java.vm.name");
		os = System.getProperty("os.name").toLowerCase();
		if (arch.indexOf("64") > -1)
		{
			if (os.indexOf("windows") > -1)
				return "NitroLM_x64.dll";
			else if (os.indexOf("linux") > -1)
				return "libNitroLM_x64.so";
			else
				return "libNitroLM.dylib";
		}
		else
		{
			if (os.indexOf("windows") > -1)
				return "NitroLM.dll";
			else if (os.indexOf("linux") > -1)
				return "libNitroLM.so";
			else
				return "libNitroLM.dylib";
		}
	}
}
