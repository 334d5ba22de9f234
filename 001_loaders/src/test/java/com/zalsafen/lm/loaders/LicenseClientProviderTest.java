package com.zalsafen.lm.loaders;

import static org.junit.jupiter.api.Assertions.*;

import com.zalsafen.nitro.client.license.NLMErrors;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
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
		LicenceCache.put("NB-FRESH", now, 0);
		assertNull(LicenseUtil.validLicenseString("NB-FRESH"));
		LicenceCache.put("NB-OLD", now - 7 * LicenseUtil.HOUR, 0);
		assertEquals(26, LicenseUtil.validLicense("NB-OLD"));
		LicenceCache.put("NB-EXPIRED", now, now - LicenseUtil.MIN);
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
