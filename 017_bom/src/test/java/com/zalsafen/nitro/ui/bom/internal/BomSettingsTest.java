/*
 * Covers BOM settings kept outside the live config: a user config file written and read back, the
 * company .sup file offered at start, two window layouts that share report choices, and the socket
 * handler reading the settings file the client wrote. Settings move between objects by cloning the
 * inner config into the target.
 */
package com.zalsafen.nitro.ui.bom.internal;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zalsafen.nitro.common.NitroUtilities;
import com.zalsafen.nitro.common.PropertyHandler;
import com.zalsafen.nitro.nitrobom.common.BomBucConfig;
import com.zalsafen.nitro.nitrobom.common.BomConfig;
import com.zalsafen.nitro.nitrobom.common.BomSupConfig;
import com.zalsafen.nitro.nitrobom.common.ParamMapItem;
import com.zalsafen.nitro.socket.INitroCallHandler;
import com.zalsafen.nitro.socket.SocketRequestData;
import com.zalsafen.nitro.ui.bom.BomTabProvider;

import java.io.File;
import java.util.List;
import java.util.Vector;
import java.util.stream.Collectors;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.Test;

/**
 * B8, B9: the settings files, the layouts; the socket call handler reads the settings the client
 * wrote.
 */
class BomSettingsTest extends BomTestBase {

	private static List<String> map(BomConfig config) {
		return config.getParamMap().stream().map(i -> i.getParam() + "=" + i.getLabel()).collect(Collectors.toList());
	}

	@Test
	void userConfigFileIsSavedAndImported() throws Exception {
		BomConfig config = bom.getConfig();
		config.addParamMapValue("PART_NO", "PN");
		config.addParamMapValue("MASS", "KG");
		config.setToplevelonly(true);
		// Save User Config File, twice: the second, shorter map leaves none of the first behind
		BomBucConfig buc = new BomBucConfig("team");
		buc.setPropDirectory(dir.getPath());
		buc.setInner(config.getInner().clone(buc));
		buc.write();
		config.clearParamMap();
		config.addParamMapValue(new ParamMapItem("DESCRIPTION", "DESC"));
		buc.setInner(config.getInner().clone(buc));
		buc.write();

		// Import User Config File into default settings
		BomBucConfig imported = new BomBucConfig("team");
		imported.setPropDirectory(dir.getPath());
		PropertyHandler.getInstance("team", 2).read();
		imported.read();
		BomConfig live = new BomConfig();
		live.setInner(imported.getInner().clone(live));
		// Only the second write's map is left, one DESCRIPTION entry, while toplevelonly, set
		// before both writes, is kept.
		assertEquals(List.of("DESCRIPTION=DESC"), map(live));
		assertTrue(live.isToplevelonly());
	}

	@Test
	void companySettingsAreOfferedAtStart() throws Exception {
		// Export Nitro-BOM.sup into the installation directory
		BomConfig config = bom.getConfig();
		config.setNoTipsDialog(true);
		config.addParamMapValue("PART_NO", "PN");
		config.setRenamedrawings(true);
		BomSupConfig sup = new BomSupConfig();
		sup.setPropDirectory(NitroUtilities.getInstallAreaAsFile().getPath());
		sup.setInner(config.getInner().clone(sup));
		sup.write();
		assertTrue(new File(NitroUtilities.getInstallAreaAsFile(), "Nitro-BOM.sup").isFile());

		// a user whose settings differ takes them at start
		BomConfig user = new BomConfig();
		// The user's config differs from the .sup file, which is what makes the tab offer the
		// replacement dialog.
		user.setNoTipsDialog(true);
		bom.setConfig(user);
		BomTabProvider tab = new BomTabProvider();
		tab.setNitroBom(bom);
		Shell shell = new Shell(display);
		// Polls every 100 ms for the Replace App Settings dialog and reschedules itself until the
		// dialog appears.
		display.timerExec(100, new Runnable() {
			public void run() {
				for (Shell s : display.getShells()) {
					Button use = "Replace App Settings".equals(s.getText()) ? button(s, "Use Nitro-BOM.sup Settings") : null;
					if (use != null) {
						// pressed from the dialog's own event loop, once its open() has returned
						display.asyncExec(() -> use.notifyListeners(SWT.Selection, new Event()));
						return;
					}
				}
				display.timerExec(100, this);
			}
		});
		tab.getTabContent(shell, SWT.NONE);
		// The company settings reach user only after the button press, so the test waits for
		// renamedrawings to turn on.
		waitFor(() -> user.isRenamedrawings());
		assertEquals(List.of("PART_NO=PN"), map(user));
		shell.dispose();
	}

	@Test
	void minimisedAndMaximisedLayoutsKeepTheReportChoices() {
		// Minimised shows one tab and maximised three. A report choice changed in one layout shows
		// in the other after switching, and it ends up in the config.
		window.minimize();
		assertEquals(1, window.tabFolder.getItemCount());
		window.reportOptions.reportFullSumBOM.setSelection(false);
		window.maximize();
		assertEquals(3, window.tabFolder.getItemCount());
		assertFalse(window.reportExportOptions.reportFullSumBOM.getSelection());
		window.reportExportOptions.reportTotalBOM.setSelection(false);
		window.minimize();
		assertFalse(window.reportOptions.reportTotalBOM.getSelection());
		window.maximize();
		assertFalse(bom.getConfig().isReportTotalBOM());
	}

	@Test
	void socketCallsReadTheSettingsTheClientWrote() throws Exception {
		BomConfig client = new BomConfig();
		client.setExportdesignatedonly(true);
		// Written to the settings file as the client does; after the call, bom's config has
		// exportdesignatedonly set, so the handler took it from the file.
		client.write();
		INitroCallHandler handler = context.getService(context.getServiceReference(INitroCallHandler.class));
		SocketRequestData request = new SocketRequestData();
		request.setHandlerid("nitrobom");
		request.setFunction(5);
		request.setParamVersion(1);

		Object params = handler.handle(request);

		// The reply is a Vector of four parameter names, returned as the result object.
		assertEquals(new Vector<String>(List.of("DESCRIPTION", "MATERIAL", "PART_NO", "REVISION")), params);
		assertTrue(bom.getConfig().isExportdesignatedonly());
		request.setFunction(13);
		// An unknown function code returns an Exception object with this message instead of
		// throwing.
		assertEquals("Unknown Nitro-BOM function", ((Exception) handler.handle(request)).getMessage());
	}
}
