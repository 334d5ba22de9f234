/*
 * Installs four empty bundles that differ only in symbolic name and NitroService header, and runs
 * the Starter in service mode. It then resolves everything and checks which bundles became ACTIVE.
 * A second framework opened on the same storage checks that those starts were not kept. Proxy
 * handlers fail the test on any error report or setup request.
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
import org.osgi.framework.BundleContext;
import org.osgi.framework.launch.Framework;
import org.osgi.framework.launch.FrameworkFactory;
import org.osgi.framework.wiring.FrameworkWiring;

/**
 * The service process (NITRO_RUN_SVC=Y, set for this class by its own Surefire run in the pom):
 * no setup step; the bundles marked NitroService: true and those without the header are started,
 * UI bundles (NitroService: false) and org.eclipse.* ones are not, and no start outlives the run.
 */
public class StarterServiceProcessTest {

	@TempDir
	File dir;

	/**
	 * Returns the location rather than the Bundle, so the same bundle can be found again in the
	 * second framework, where the first Bundle objects no longer apply.
	 */
	private String install(BundleContext context, String name, String nitroService) throws Exception {
		Manifest mf = new Manifest();
		mf.getMainAttributes().putValue("Manifest-Version", "1.0");
		mf.getMainAttributes().putValue("Bundle-ManifestVersion", "2");
		mf.getMainAttributes().putValue("Bundle-SymbolicName", name);
		if (nitroService != null)
			mf.getMainAttributes().putValue("NitroService", nitroService);
		File f = new File(dir, name + ".jar");
		new JarOutputStream(new FileOutputStream(f), mf).close();
		return context.installBundle(f.toURI().toString()).getLocation();
	}

	private Framework framework() throws Exception {
		Framework fw = ServiceLoader.load(FrameworkFactory.class).iterator().next().newFramework(
				Map.of("org.osgi.framework.storage", new File(dir, "fw").getAbsolutePath()));
		fw.start();
		return fw;
	}

	/**
	 * Looks the bundle up by location in the given framework. getBundle returns null for a
	 * location that is not installed, which would fail here.
	 */
	private static int state(Framework fw, String location) {
		return fw.getBundleContext().getBundle(location).getState();
	}

	@Test
	public void serviceProcessStartsServiceBundlesOnly() throws Exception {
		assertEquals("Y", System.getenv("NITRO_RUN_SVC"));
		System.setProperty("osgi.configuration.area", new File(dir, "configuration").toURI().toString());
		Framework fw = framework();
		PrintStream out = System.out, err = System.err;
		String engine, ui, lib, eclipse;
		try {
			BundleContext context = fw.getBundleContext();
			engine = install(context, "engine", "true");
			ui = install(context, "ui", "false");
			lib = install(context, "lib", null);
			eclipse = install(context, "org.eclipse.lib", null);
			new Activator().start(context);

			Starter starter = new Starter();
			starter.setErrorHandler((INitroErrorHandler) Proxy.newProxyInstance(getClass().getClassLoader(),
					new Class<?>[] { INitroErrorHandler.class }, (p, m, a) -> fail("error " + a[1])));
			starter.setSetupHandler((INitroSetupDataHandler) Proxy.newProxyInstance(getClass().getClassLoader(),
					new Class<?>[] { INitroSetupDataHandler.class }, (p, m, a) -> fail("setup asked")));
			starter.start();
			// Resolving only after start() shows that the starts come from the Starter reacting to
			// resolution, not from start() itself.
			fw.adapt(FrameworkWiring.class).resolveBundles(null);

			assertEquals(Bundle.ACTIVE, state(fw, engine));
			assertEquals(Bundle.RESOLVED, state(fw, ui));
			assertEquals(Bundle.ACTIVE, state(fw, lib));
			// lib and org.eclipse.lib both lack the header, so only the symbolic name prefix
			// separates ACTIVE from RESOLVED here.
			assertEquals(Bundle.RESOLVED, state(fw, eclipse));
			assertTrue(new File(dir, "configuration/svclog.txt").isFile());
			starter.stop();
		} finally {
			System.setOut(out);
			System.setErr(err);
			fw.stop();
			fw.waitForStop(10000);
		}
		// the next process on the same storage (e.g. the UI process) starts none of them by itself
		fw = framework();
		try {
			// assertNotEquals allows either INSTALLED or RESOLVED after the restart; only ACTIVE
			// is ruled out.
			assertNotEquals(Bundle.ACTIVE, state(fw, engine));
			assertNotEquals(Bundle.ACTIVE, state(fw, lib));
		} finally {
			fw.stop();
			fw.waitForStop(10000);
		}
	}
}
