package com.zalsafen.lm.loaders;

import static org.junit.jupiter.api.Assertions.*;

import com.zalsafen.lm.loaders.bundle.Activator;
import com.zalsafen.nitro.loaders.NitroClassLoader;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;

class LoaderStartTest {

	@Test
	void activatorStartsWithoutNativeLibrary() throws Exception {
		new Activator().start(null);
		assertNull(new NitroClassLoader(null).registerNatives());
	}

	@Test
	void getLoaderKeepsOneLoaderPerBundle(@TempDir Path config) throws Exception {
		System.setProperty(LoaderLogging.OSGI_CONFIG_DIR_PROP, config.toUri().toString());
		ClassLoader cl = getClass().getClassLoader();
		Bundle bundle = (Bundle) Proxy.newProxyInstance(cl, new Class[] {Bundle.class},
				(p, m, a) -> "getSymbolicName".equals(m.getName()) ? "com.zalsafen.test" : null);
		BundleContext ctx = (BundleContext) Proxy.newProxyInstance(cl, new Class[] {BundleContext.class},
				(p, m, a) -> "getBundle".equals(m.getName()) ? bundle : null);
		NitroClassLoader loader = LoaderUtil.getLoader(cl, ctx);
		assertSame(loader, LoaderUtil.getLoader(cl, ctx));
		assertTrue(new File(config.toFile(), "com.zalsafen.test").isDirectory());
	}
}
