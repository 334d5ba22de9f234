/*
 * Round-trips a value containing "=" and one containing a newline through the static
 * PropertyHandler API into the user area. A new instance reads them back, and the test checks the
 * file name built from the application name.
 */
package com.zalsafen.nitro.common;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PropertyHandlerTest {

	@TempDir
	File userArea;

	@Test
	void settingsRoundTripThroughTheUserArea() throws Exception {
		System.setProperty(NitroUtilities.USER_AREA_PROP, userArea.toURI().toString());
		PropertyHandler.setValue("My App", "nitro.lastdir", "a=b");
		PropertyHandler.setValue("My App", "notes", "line1\nline2");
		PropertyHandler.flush("My App");

		// The space in the application name becomes a hyphen in the file name.
		File file = new File(userArea, "My-App.settings");
		assertTrue(file.exists());
		// The raw key is absent from the file bytes, yet a fresh handler finds the value by that
		// key, so the stored form is translated back on read.
		assertFalse(new String(Files.readAllBytes(file.toPath())).contains("nitro.lastdir"));

		// a fresh handler reads the file back
		PropertyHandler read = new PropertyHandler("My App", PropertyHandler.TYPE_SETTINGS);
		assertEquals("a=b", read.getInnerValue("nitro.lastdir"));
		assertEquals("line1\nline2", read.getInnerValue("notes"));
	}
}
