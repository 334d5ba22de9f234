package com.zalsafen.lm.loaders;

import static org.junit.jupiter.api.Assertions.*;

import com.zalsafen.nitro.client.license.NLMErrors;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class LicenseClientProviderTest {

	@BeforeAll
	static void traceCalls() {
		// getLM builds the shared client once, so the trace switch is set before the first call
		System.setProperty("nitrolm.call.debug", "true");
	}

	/**
	 * A test's own way in behind the licence check: a fresh entry in LicenseUtil's in-memory cache.
	 */
	@SuppressWarnings("unchecked")
	static void putCacheEntry(String groupId, long firstChecked, long expires) throws Exception {
		Field data = LicenseUtil.class.getDeclaredField("productData");
		data.setAccessible(true);
		Constructor<?> c = Class.forName(LicenseUtil.class.getName() + "$ProductData").getDeclaredConstructor();
		c.setAccessible(true);
		Object pd = c.newInstance();
		Field f = pd.getClass().getDeclaredField("firstChecked");
		f.setAccessible(true);
		f.setLong(pd, firstChecked);
		f = pd.getClass().getDeclaredField("expires");
		f.setAccessible(true);
		f.setLong(pd, expires);
		((Map<String, Object>) data.get(null)).put(groupId, pd);
	}

	@Test
	void refusedValidateGivesLicenceErrorThroughTraceWrapper() {
		assertInstanceOf(LicenseClientObjectWrapper.class, LicenseClientProvider.getLM());
		PrintStream out = System.out;
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		System.setOut(new PrintStream(buf, true));
		String msg;
		Map info = new HashMap();
		int rc;
		try {
			msg = LicenseUtil.validLicenseString("NB");
			rc = LicenseClientProvider.getLM().validate("", "NB", info);
		}
		finally {
			System.setOut(out);
		}
		assertEquals(LicenseUtil.licenseError + NLMErrors.responseToString(26), msg);
		assertEquals(26, rc);
		assertTrue(info.isEmpty());
		assertTrue(buf.toString().contains("NITROLM: validate: NB"));
		assertTrue(buf.toString().contains("NITROLM: validate finished:26"));
	}

	@Test
	void testConnectMarksConnectionFailedOn26() {
		LicenseClientProvider.clearConnectStatus();
		LicenseClientProvider.setProxy("proxy.local", 3128);
		assertEquals("proxy.local", LicenseClientProvider.getProxy().get("host"));
		assertEquals(26, LicenseClientProvider.testConnect());
		assertEquals(LicenseClientProvider.CONNECT_FAIL, LicenseClientProvider.getConnectStatus());
		LicenseClientProvider.removeProxy();
		assertNull(LicenseClientProvider.getProxy());
	}

	@Test
	void cacheEntryIsUsedUntilSixHoursOrExpiry() throws Exception {
		long now = System.currentTimeMillis();
		putCacheEntry("NB-FRESH", now, 0);
		assertNull(LicenseUtil.validLicenseString("NB-FRESH"));
		putCacheEntry("NB-OLD", now - 7 * LicenseUtil.HOUR, 0);
		assertEquals(26, LicenseUtil.validLicense("NB-OLD"));
		putCacheEntry("NB-EXPIRED", now, now - LicenseUtil.MIN);
		assertEquals(26, LicenseUtil.validLicense("NB-EXPIRED"));
	}

	@Test
	void loadKeyHandsTheKeyFileToTheClient() {
		PrintStream out = System.out;
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		System.setOut(new PrintStream(buf, true));
		try {
			assertTrue(LicenseClientProvider.loadKey("NBKEY"));
			assertFalse(LicenseClientProvider.loadKey("NB-NOKEY"));
		}
		finally {
			System.setOut(out);
		}
		assertTrue(buf.toString().contains("NITROLM: putPublicKey finished"));
	}
}
