/*
 * Starts an embedded OSGi framework and installs the bundles that the connector start needs, taken
 * from the locations their classes were loaded from. It then starts this module's bundle directly
 * from its build output. It checks that the bundle is active, that the native library was copied
 * into the configuration area, and that exactly one connector service is registered, by the
 * library bundle rather than the bundle under test.
 */
package com.zalsafen.nitro.jshell.osgi;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.zalsafen.nitro.common.NitroException;
import com.zalsafen.nitro.jlink.intf.IJShellProvider;
import com.zalsafen.nitro.jlink.intf.JShellProvider;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.ServiceLoader;

import org.apache.commons.codec.binary.Base64;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.Constants;
import org.osgi.framework.ServiceReference;
import org.osgi.framework.launch.Framework;
import org.osgi.framework.launch.FrameworkFactory;

/**
 * The CAD connector start (005) as a bundle in an OSGi framework, with the common bundle and the
 * CAD connector library (the stand-in) installed beside it.
 */
class JShellOsgiActivatorTest {

	@Test
	void startCopiesNativeLibraryAndRegistersConnector(@TempDir File tmp) throws Exception {
		File configArea = new File(tmp, "configuration");
		// Puts the configuration area inside the temporary folder so the copied library can be
		// found there and is discarded afterwards; finally clears the property so later tests do
		// not inherit it.
		System.setProperty("osgi.configuration.area", configArea.toURI().toString());
		Map<String, String> config = new HashMap<String, String>();
		config.put(Constants.FRAMEWORK_STORAGE, new File(tmp, "osgi").getAbsolutePath());
		Framework framework = ServiceLoader.load(FrameworkFactory.class).iterator().next().newFramework(config);
		framework.start();
		try {
			BundleContext context = framework.getBundleContext();
			// A class's code source is the jar or folder that carries it, so one bundle is
			// installed per dependency.
			for (Class<?> c : new Class<?>[] { Base64.class, NitroException.class, JShellProvider.class })
				context.installBundle(c.getProtectionDomain().getCodeSource().getLocation().toString());
			// The reference: prefix installs the folder in place instead of copying it into
			// framework storage.
			Bundle bundle = context.installBundle("reference:" + new File("target/classes").toURI());

			bundle.start();

			assertEquals(Bundle.ACTIVE, bundle.getState());
			File library = new File(configArea, "com.zalsafen.nitro.jshell.osgi/jshellnative.dll");
			// The copy must match the packaged library byte for byte, and it sits under a folder
			// named after the bundle.
			assertArrayEquals(Files.readAllBytes(Paths.get("target/classes/jshellnative.dll")), Files.readAllBytes(library.toPath()));
			ServiceReference<?>[] connectors = context.getAllServiceReferences(IJShellProvider.class.getName(), null);
			assertEquals(1, connectors.length);
			assertEquals("com.zalsafen.nitro.jlink", connectors[0].getBundle().getSymbolicName());
		}
		finally {
			framework.stop();
			// Waits up to ten seconds for the stop to finish before the property is cleared.
			framework.waitForStop(10000);
			System.clearProperty("osgi.configuration.area");
		}
	}
}
