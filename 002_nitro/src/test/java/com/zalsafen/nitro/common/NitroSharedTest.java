/*
 * Exercises NitroShared through a minimal subclass. One test traces message routing and progress
 * numbering across the two listener lists. The other walks getSetup from no file, to an invalid
 * file, to a valid one in a temporary user area.
 */
package com.zalsafen.nitro.common;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zalsafen.nitro.common.internal.NitroShared;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class NitroSharedTest {

	static class Shared extends NitroShared {
		@Override
		public String getName() {
			return "test";
		}
	}

	@Test
	void statusMessagesReachTheListeners() {
		Shared shared = new Shared();
		List<NitroStatusMessage> status = new ArrayList<NitroStatusMessage>();
		List<NitroStatusMessage> debug = new ArrayList<NitroStatusMessage>();
		// The same instance is registered as both a status and a debug listener, to check that it
		// is not notified twice.
		NitroStatusListener both = status::add;
		shared.addStatusListener(both);
		shared.addDebugListener(both);
		shared.addDebugListener(debug::add);

		// Six messages are sent: setMax, two stepped infos with progress 1 and 2, an error, a
		// debug message and the end. Only the debug one reaches the debug-only listener.
		shared.sendSetMax(3);
		shared.sendInfo("one", true);
		shared.sendInfo("two", true);
		shared.sendError("bad");
		shared.sendStatusMessage(new NitroStatusMessage(NitroStatusMessage.DEBUG, "dbg"));
		shared.sendEnd("done");

		assertEquals(6, status.size(), "a listener in both lists gets each message once");
		assertEquals(5, status.get(0).getStatus());
		assertEquals(3, ((NitroProgressMessage)status.get(0)).getProgress());
		assertEquals(2, ((NitroProgressMessage)status.get(2)).getProgress());
		assertEquals(3, status.get(3).getStatus());
		assertTrue(status.get(5).isEnd());
		assertEquals(1, debug.size(), "debug listeners get only debug messages");
		assertEquals("dbg", debug.get(0).getMessage());

		// The listener both remains a debug listener, but an INFO message is not routed to debug
		// listeners, so the count stays at 6.
		shared.removeStatusListener(both);
		shared.sendInfo("gone");
		assertEquals(6, status.size());
	}

	@TempDir
	File area;

	@Test
	void getSetupLoadsAndValidatesTheUserSetup() throws Exception {
		// Both areas point at empty temporary folders, so at first there is no setup file at all
		// and getSetup must throw.
		System.setProperty(NitroUtilities.USER_AREA_PROP, new File(area, "user").toURI().toString());
		System.setProperty(NitroUtilities.INSTALL_AREA_PROP, new File(area, "install").toURI().toString());
		assertThrows(NitroException.class, NitroShared::getSetup);

		NitroSetupData data = new NitroSetupData();
		// area has no platform subfolder yet, so validation fails with the "incorrect" message.
		// Creating that folder below makes the same saved file valid.
		data.setProeDir(area.getPath());
		data.save(NitroUtilities.getSettingsFile());
		NitroException e = assertThrows(NitroException.class, NitroShared::getSetup);
		assertTrue(e.getMessage().startsWith("Application setup is incorrect"));

		new File(area, NitroSetupData.deriveOsFromJVM()).mkdirs();
		assertEquals(NitroSetupData.deriveOsFromJVM(), NitroShared.getSetup().getProeOsDir());
	}
}
