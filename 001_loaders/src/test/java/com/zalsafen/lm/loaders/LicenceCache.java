package com.zalsafen.lm.loaders;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.Map;

/**
 * Test helper, shared with the product tests: a test's own way in behind the licence check, an
 * entry in LicenseUtil's in-memory cache. Program code never does this.
 */
public final class LicenceCache {

	/** A fresh entry for the product code, with no expiry. */
	public static void put(String productCode) throws Exception {
		put(productCode, System.currentTimeMillis(), 0);
	}

	public static void put(String productCode, long firstChecked, long expires) throws Exception {
		Constructor<?> c = Class.forName(LicenseUtil.class.getName() + "$ProductData").getDeclaredConstructor();
		c.setAccessible(true);
		Object pd = c.newInstance();
		Field f = pd.getClass().getDeclaredField("firstChecked");
		f.setAccessible(true);
		f.setLong(pd, firstChecked);
		f = pd.getClass().getDeclaredField("expires");
		f.setAccessible(true);
		f.setLong(pd, expires);
		cache().put(productCode, pd);
	}

	public static void remove(String productCode) throws Exception {
		cache().remove(productCode);
	}

	@SuppressWarnings("unchecked")
	private static Map<String, Object> cache() throws Exception {
		Field data = LicenseUtil.class.getDeclaredField("productData");
		data.setAccessible(true);
		return (Map<String, Object>) data.get(null);
	}
}
