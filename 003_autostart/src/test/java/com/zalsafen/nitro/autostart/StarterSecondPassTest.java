/*
 * Runs a real OSGi framework found on the classpath, with its storage in a temporary folder. It
 * installs two empty bundles, an application and a fragment of it, and checks that the Starter
 * activates bundles as they become resolved after start(). The handler proxies fail the test on
 * any call, so an error report or a setup request during this pass counts as a failure.
 */
package com.zalsafen.nitro.autostart;

import static org.junit.jupiter.api.Assertions.*;

import com.zalsafen.nitro.autostart.bundle.Activator;
import com.zalsafen.nitro.common.INitroErrorHandler;
import com.zalsafen.nitro.common.INitroSetupDataHandler;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Proxy;
import java.util.Map;
import java.util.ServiceLoader;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.osgi.framework.Bundle;
import org.osgi.framework.launch.Framework;
import org.osgi.framework.launch.FrameworkFactory;
import org.osgi.framework.wiring.FrameworkWiring;

/**
 * The second pass (NITRO_STARTED=Y, set for this class by the second Surefire run in the pom):
 * no setup step, the tracker starts every bundle as it is resolved.
 */
public class StarterSecondPassTest {

	@TempDir
	File dir;

	/**
	 * Writes a jar that holds only a manifest. A non-null header makes the bundle a fragment of
	 * the named host.
	 */
	private File bundle(String name, String header) throws Exception {
		Manifest mf = new Manifest();
		mf.getMainAttributes().putValue("Manifest-Version", "1.0");
		mf.getMainAttributes().putValue("Bundle-ManifestVersion", "2");
		mf.getMainAttributes().putValue("Bundle-SymbolicName", name);
		if (header != null)
			mf.getMainAttributes().putValue("Fragment-Host", header);
		File f = new File(dir, name + ".jar");
		new JarOutputStream(new FileOutputStream(f), mf).close();
		return f;
	}

	@Test
	public void secondPassStartsResolvedBundles() throws Exception {
		// The environment variable can only come from outside the JVM, so a run without it fails
		// here instead of testing the wrong pass.
		assertEquals("Y", System.getenv("NITRO_STARTED"));
		System.setProperty("osgi.configuration.area", new File(dir, "configuration").toURI().toString());
		Framework fw = ServiceLoader.load(FrameworkFactory.class).iterator().next().newFramework(
				Map.of("org.osgi.framework.storage", new File(dir, "fw").getAbsolutePath()));
		fw.start();
		// The standard streams are saved here and restored in finally, so any redirection made
		// during the run does not reach later tests.
		PrintStream out = System.out, err = System.err;
		try {
			Bundle app = fw.getBundleContext().installBundle(bundle("app", null).toURI().toString());
			Bundle frag = fw.getBundleContext().installBundle(bundle("frag", "app").toURI().toString());
			new Activator().start(fw.getBundleContext());

			Starter starter = new Starter();
			starter.setErrorHandler((INitroErrorHandler) Proxy.newProxyInstance(getClass().getClassLoader(),
					new Class<?>[] { INitroErrorHandler.class }, (p, m, a) -> fail("error " + a[1])));
			starter.setSetupHandler((INitroSetupDataHandler) Proxy.newProxyInstance(getClass().getClassLoader(),
					new Class<?>[] { INitroSetupDataHandler.class }, (p, m, a) -> fail("setup asked")));
			starter.start();
			// Nothing has been resolved yet, so start() by itself leaves the bundle installed.
			// Activation only follows the resolve below.
			assertEquals(Bundle.INSTALLED, app.getState());
			// bundles resolved after start() are started too
			fw.adapt(FrameworkWiring.class).resolveBundles(null);
			assertEquals(Bundle.ACTIVE, app.getState());
			// OSGi never starts fragments, so the host reaches ACTIVE while the fragment stays
			// RESOLVED.
			assertEquals(Bundle.RESOLVED, frag.getState());
			assertEquals("true", System.getProperty("osgi.noShutdown"));
			assertTrue(new File(dir, "configuration/bootlog2.txt").isFile());
			starter.stop();
		} finally {
			System.setOut(out);
			System.setErr(err);
			fw.stop();
			// The wait is capped at ten seconds so a framework that does not stop cannot hang the
			// build.
			fw.waitForStop(10000);
		}
	}
}
