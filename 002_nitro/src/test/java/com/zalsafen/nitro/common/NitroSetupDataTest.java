/*
 * Checks NitroSetupData against a temporary folder. creoDir builds a directory holding a subfolder
 * named for the running JVM's platform, which validateProe needs in order to accept the directory
 * and record the platform name. The tests cover validation with and without the directory
 * requirement, batch mode, and a save/load round trip.
 */
package com.zalsafen.nitro.common;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.io.File;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class NitroSetupDataTest {

	@TempDir
	File tmp;

	private File creoDir() {
		File dir = new File(tmp, "creo");
		// The folder must be named exactly what deriveOsFromJVM returns, because the test expects
		// validateProe to find and record that same name.
		new File(dir, NitroSetupData.deriveOsFromJVM()).mkdirs();
		return dir;
	}

	@Test
	void validateProeFindsThePlatformFolder() {
		NitroSetupData data = new NitroSetupData();
		data.setProeDir(creoDir().getPath());
		assertNull(data.validateProe());
		// the dialog compares these with !=
		assertSame(NitroSetupData.deriveOsFromJVM(), data.getProeOsDir());
	}

	@Test
	void validateReportsMissingOrIncompleteSetup() {
		NitroSetupData data = new NitroSetupData();
		assertNotNull(data.validate(false, true));
		assertNull(data.validate(false, false));

		data.setProeDir(tmp.getPath());
		assertNotNull(data.validateProe(), "a directory without a platform folder");

		data.setProeDir(creoDir().getPath());
		assertNull(data.validate(false, true));
		data.setProeRunDir(tmp.getPath());
		assertNotNull(data.validate(true, true), "batch mode needs the Creo executable");
	}

	@Test
	void saveAndLoadRoundTrip() throws Exception {
		NitroSetupData data = new NitroSetupData();
		data.setProeDir(creoDir().getPath());
		// validateProe is what fills in the platform folder, so it runs before save for
		// getProeOsDir to survive the round trip.
		data.validateProe();
		data.setProeVersion(9);
		data.setWindChillLogin("me");
		// The sub folder does not exist yet, so save has to create the parent directories.
		File file = new File(tmp, "sub/setup.properties");
		data.save(file);

		NitroSetupData read = NitroSetupData.load(file);
		assertEquals(data.getProeDir(), read.getProeDir());
		assertSame(data.getProeOsDir(), read.getProeOsDir());
		assertEquals(9, read.getProeVersion());
		assertEquals("me", read.getWindChillLogin());
		assertNull(read.getWindChillPassword());
		// A missing file yields null rather than an exception, and NitroShared.getSetup turns that
		// null into its "not completed" error.
		assertNull(NitroSetupData.load(new File(tmp, "missing")));
	}
}
