/*
 * Starts one ShowDisplay in @BeforeAll, waits on the test thread for its main window and licence
 * screen, then adds the tab and calls startup; both tests then read the shared component. Widgets
 * are touched only inside syncExec or asyncExec on the display's thread, with one-element arrays
 * carrying values out of the lambdas, while the test thread polls with sleeps.
 */
package com.zalsafen.nitro.ui.core2;

import static org.junit.jupiter.api.Assertions.*;

import com.zalsafen.nitro.nitrobom.deff.NitroBomProduct;
import com.zalsafen.nitro.nitrocell.deff.NitroCellProduct;
import com.zalsafen.nitro.nitroprogram.deff.NitroProgramProduct;
import com.zalsafen.nitro.ui.common.IMainTab;
import com.zalsafen.nitro.ui.common.NitroUiUtilities;
import com.zalsafen.nitro.ui.common.Ui;

import java.io.File;
import java.lang.reflect.Proxy;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * ShowDisplay as DS joins it: the licensed products the program registers (CELL, PROGRAM, BOM) and
 * a tab are bound, then the component starts. The licence client refuses, so the tab stays parked
 * and the licence check opens its first screen over the main window ("Waiting..."). Nothing here
 * closes that screen or the main window: either ends the process. GTK allows one Display a process,
 * so the tests share one started ShowDisplay.
 */
public class ShowDisplayTest {

	@TempDir
	static File dir;
	static ShowDisplay sd;
	static IMainTab tab;
	static Display display;

	/**
	 * Builds an interface instance whose methods answer by name from the name/value pairs;
	 * overloads share one answer, and any method not listed returns null.
	 */
	@SuppressWarnings("unchecked")
	private static <T> T proxy(Class<T> type, Object... answers) {
		return (T) Proxy.newProxyInstance(ShowDisplayTest.class.getClassLoader(), new Class<?>[] { type },
				(p, m, a) -> {
					for (int i = 0; i < answers.length; i += 2)
						if (answers[i].equals(m.getName()))
							return answers[i + 1];
					return null;
				});
	}

	/**
	 * Checks every 100 ms for up to 300 tries, about 30 s, on the display thread. Unlike Ui.find,
	 * the title must match exactly, and the last matching shell wins. Returns null on timeout.
	 */
	private static Shell findShell(final Display display, final String title) throws Exception {
		final Shell[] found = new Shell[1];
		for (int i = 0; i < 300 && found[0] == null; i++) {
			Thread.sleep(100);
			display.syncExec(() -> {
				for (Shell s : display.getShells())
					if (s.isVisible() && title.equals(s.getText()))
						found[0] = s;
			});
		}
		return found[0];
	}

	@BeforeAll
	static void start() throws Exception {
		// The OSGi areas point into the temp dir before ShowDisplay is created, so the
		// configuration and licence files land there.
		for (String area : new String[] { "osgi.install.area", "osgi.configuration.area", "osgi.user.area" })
			System.setProperty(area, new File(dir, area).toURI().toString());
		tab = proxy(IMainTab.class, "getLicenseProductCode", NitroCellProduct.PRODUCT, "getTitle", "Test Tab");

		sd = new ShowDisplay();
		sd.setErrorHandler(new NitroUiUtilities());
		sd.addLicensedProduct(new NitroCellProduct());
		sd.addLicensedProduct(new NitroProgramProduct());
		sd.addLicensedProduct(new NitroBomProduct());
		// the licence job starts the display and opens its first screen
		for (int i = 0; i < 300 && sd.main == null; i++)
			Thread.sleep(100);
		// sd.main is read from the test thread once it is non-null; the loop gives up after about
		// 30 s, and a null main then fails here.
		display = sd.main.getDisplay();
		assertNotNull(findShell(display, "Welcome to Nitro-CELL Freemium!"));
		// validated on the StartupProgressDialog, opened over the licence screen: opened first, the
		// dialog's event loop could not end while the licence screen nested in it stays up
		sd.addTab(tab);
		sd.startup();
	}

	@Test
	public void refusedLicenceParksTheTabAndShowsTheLicenceScreen() throws Exception {
		// The tab must be parked, not loaded, because the licence client refused.
		assertEquals(List.of(tab), sd.unlicensedTabs);
		assertTrue(sd.loadedTabs.isEmpty());
		final int[] tabs = new int[1];
		// getTabCount is read on the display thread; the main window holds one tab even while the
		// test tab is parked.
		display.syncExec(() -> tabs[0] = sd.main.getTabCount());
		assertEquals(1, tabs[0]);
	}

	@Test
	public void helpAboutShowsEveryProductWhileTheLicenceScreenIsUp() throws Exception {
		// About runs its own event loop, so its item is selected from the event loop
		display.asyncExec(() -> {
			for (MenuItem top : sd.main.getShell().getMenuBar().getItems())
				if ("&HELP".equals(top.getText()))
					top.getMenu().getItem(0).notifyListeners(SWT.Selection, new Event());
		});
		// asyncExec has already returned, so this waits while the About loop runs on the display
		// thread.
		Shell about = findShell(display, "About");
		assertNotNull(about);
		final int[] panels = new int[1];
		final String[] labels = new String[1];
		// Counting, reading and closing happen in one syncExec, so About cannot change between
		// them.
		display.syncExec(() -> {
			panels[0] = Ui.all(about, ProductPanel.class).size();
			labels[0] = Ui.labels(about);
			about.close();
		});
		// One ProductPanel for each product added in start().
		assertEquals(3, panels[0]);
		// Names and versions are matched as whole label texts, in any order.
		assertTrue(List.of(labels[0].split("\\|")).containsAll(List.of("Nitro-BOM", "1.0g", "Nitro-CELL Freemium",
				"8.1.2", "Nitro-PROGRAM Freemium", "5.1.0")), labels[0]);
		final boolean[] running = new boolean[1];
		// Closing About must leave the main window alive.
		display.syncExec(() -> running[0] = !sd.main.isDisposed());
		assertTrue(running[0]);
	}
}
