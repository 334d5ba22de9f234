/*
 * Drives the shared dialogs through real SWT windows with scripted button presses, checking both
 * what each entry point returns and what it leaves in the settings and style files. areas points
 * the user and install areas at a fresh temporary directory once, so all tests share those files
 * and later tests see what earlier ones saved.
 */
package com.zalsafen.nitro.ui.common;

import static org.junit.jupiter.api.Assertions.*;

import com.zalsafen.nitro.common.NitroSetupData;
import com.zalsafen.nitro.common.NitroUtilities;
import com.zalsafen.nitro.ui.common.internal.NitroSetupHandler;

import java.io.File;
import java.nio.file.Files;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The shared dialogs of 019 driven as a user drives them (C4-C8).
 */
class SharedDialogsTest {

	static File dir;

	@BeforeAll
	static void areas() throws Exception {
		dir = Files.createTempDirectory("ui-common").toFile();
		// Set before any test runs, so NitroUtilities resolves the settings and style files under
		// the temporary directory.
		System.setProperty(NitroUtilities.USER_AREA_PROP, new File(dir, "user").toURI().toString());
		System.setProperty(NitroUtilities.INSTALL_AREA_PROP, new File(dir, "install").toURI().toString());
		new File(dir, "install").mkdirs();
	}

	@Test
	void setupHandlerSavesWhatTheDialogAppliesAndReturnsNullOnCancel() throws Exception {
		File creo = new File(dir, "creo");
		new File(creo, NitroSetupData.deriveOsFromJVM()).mkdirs();
		NitroSetupHandler handler = new NitroSetupHandler();
		// The two scripted steps match the two getSetupData calls below in order: the first
		// applies a Creo directory and Creo 9, the second cancels.
		Ui ui = new Ui().on("NitroMation Service Settings", s -> {
			Ui.text(s, 0).setText(creo.getPath());
			Ui.click(Ui.button(s, "Creo 9"));
			Ui.click(Ui.button(s, "Apply"));
		}).on("NitroMation Service Settings", s -> Ui.click(Ui.button(s, "Cancel"))).start();

		NitroSetupData data = (NitroSetupData) handler.getSetupData(false, true);
		assertEquals(creo.getPath(), data.getProeDir());
		assertEquals(9, data.getProeVersion());
		NitroSetupData saved = NitroSetupData.load(NitroUtilities.getSettingsFile());
		assertEquals(creo.getPath(), saved.getProeDir());

		// Cancel returns null and, as the last check shows, leaves the saved version at 9.
		assertNull(handler.getSetupData(false, true));
		assertTrue(ui.done());
		assertEquals(9, NitroSetupData.load(NitroUtilities.getSettingsFile()).getProeVersion());
	}

	@Test
	void startupAsksOnlyForAMissingCreoVersion() throws Exception {
		File creo = new File(dir, "creo2");
		new File(creo, NitroSetupData.deriveOsFromJVM()).mkdirs();
		NitroSetupData data = new NitroSetupData();
		data.setProeDir(creo.getPath());
		// A saved file with a directory but version 0 lets startup validation pass, so only the
		// Creo version dialog should appear.
		data.save(NitroUtilities.getSettingsFile());
		// the dialog clears its radios through Swing once it is open
		Ui ui = new Ui().on("Select Creo Version", 1000, s -> {
			Ui.click(Ui.button(s, "Creo 7"));
			Ui.click(Ui.button(s, "OK"));
		}).start();

		NitroSetupData result = (NitroSetupData) new NitroSetupHandler().getSetupDataAtStartup();
		assertTrue(ui.done());
		assertEquals(7, result.getProeVersion());
		assertEquals(7, NitroSetupData.load(NitroUtilities.getSettingsFile()).getProeVersion());
	}

	@Test
	void replaceSettingsAnswersByButton() {
		Ui ui = new Ui()
				.on("Replace App Settings", s -> Ui.click(Ui.button(s, "Use BOM.sup Settings")))
				.on("Replace App Settings", s -> Ui.click(Ui.button(s, "Keep Current Settings"))).start();
		Shell parent = new Shell(ui.display);
		// The first call meets the Use step and returns true; the second meets Keep and returns
		// false.
		assertTrue(ReplaceSettingsDialog.run(parent, "BOM"));
		assertFalse(ReplaceSettingsDialog.run(parent, "BOM"));
		assertTrue(ui.done());
		parent.dispose();
	}

	@Test
	void serverTimeoutStopsOrIsKilledFromTheSenderThread() {
		Rectangle bounds = new Rectangle(0, 0, 800, 600);
		Ui ui = new Ui().on("Server Function Timeout", s -> Ui.click(Ui.button(s, "Stop")))
				.on("Stop Servers", s -> new Thread(ServerTimeoutDialog::killDialog).start()).start();
		// Mode 0 with Stop returns STOP (2); the mode 1 dialog is closed by killDialog from
		// another thread, so its result stays 0.
		assertEquals(ServerTimeoutDialog.STOP, ServerTimeoutDialog.run(bounds, 0));
		assertEquals(0, ServerTimeoutDialog.run(bounds, 1));
		assertTrue(ui.done());
		// With no dialog open, killDialog finds openDialog null and returns at once.
		ServerTimeoutDialog.killDialog();
	}

	@Test
	void progressDisplayReturnsWhatTheWorkClosesItWith() {
		Shell parent = new Shell(new Ui().display);
		Object result = NitroUiUtilities.makeProgressDisplay(new ProgressRunnable() {
			IProgressDisplay dlg;
			public void setDialog(IProgressDisplay dialog) {
				dlg = dialog;
			}
			public void run() {
				dlg.setMessage("Working...");
				dlg.closeMe("done");
			}
		}, true, parent);
		// The value handed to closeMe becomes makeProgressDisplay's return value.
		assertEquals("done", result);
		parent.dispose();
	}

	@Test
	void syntaxColoringSavesOverTheDefaultStyleFile() throws Exception {
		Files.writeString(NitroUtilities.getDefaultStyleFile().toPath(), "object.fgd_color=1,1,1\ncustom.tag=kept\n");
		SyntaxColoring coloring = new SyntaxColoring();
		// the user has no style file yet: the built-in style is used
		assertEquals(new RGB(255, 106, 106), coloring.getStyle(1).getForeground());
		coloring.setStyle(1, new FormatStyle(SWT.ITALIC, new RGB(1, 2, 3), null));
		coloring.save();

		String saved = Files.readString(NitroUtilities.getStyleFile().toPath());
		// The user's saved file must keep keys it does not manage, such as custom.tag from the
		// default file.
		assertTrue(saved.contains("custom.tag=kept"), saved);
		FormatStyle style = new SyntaxColoring().getStyle(1);
		assertEquals(new RGB(1, 2, 3), style.getForeground());
		assertEquals(SWT.ITALIC, style.getFontStyle());
		// A null background given to FormatStyle must load back as null.
		assertNull(style.getBackground());
	}
}
