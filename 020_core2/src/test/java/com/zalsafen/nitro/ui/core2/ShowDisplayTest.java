package com.zalsafen.nitro.ui.core2;

import static org.junit.jupiter.api.Assertions.*;

import com.zalsafen.nitro.common.INitroLicensedProduct;
import com.zalsafen.nitro.common.ProductValues;
import com.zalsafen.nitro.ui.common.IMainTab;
import com.zalsafen.nitro.ui.common.NitroUiUtilities;

import java.io.File;
import java.lang.reflect.Proxy;
import java.util.List;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * ShowDisplay as DS joins it: a licensed product and its tab are bound, then the component starts.
 * The licence client refuses, so the tab stays parked and the licence check opens its first screen
 * over the main window ("Waiting..."). Nothing here closes that screen or the main window: either
 * ends the process.
 */
public class ShowDisplayTest {

	@TempDir
	File dir;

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

	private static String findShell(final Display display, final String title) throws Exception {
		final String[] found = new String[1];
		for (int i = 0; i < 300 && found[0] == null; i++) {
			Thread.sleep(100);
			display.syncExec(() -> {
				for (Shell s : display.getShells())
					if (s.isVisible() && title.equals(s.getText()))
						found[0] = s.getText();
			});
		}
		return found[0];
	}

	@Test
	public void refusedLicenceParksTheTabAndShowsTheLicenceScreen() throws Exception {
		for (String area : new String[] { "osgi.install.area", "osgi.configuration.area", "osgi.user.area" })
			System.setProperty(area, new File(dir, area).toURI().toString());
		ProductValues vals = new ProductValues();
		vals.setProductCode("NITROTEST");
		vals.setProductDesc("Nitro Test");
		vals.setVersionMajor("1");
		vals.setConfigName("nitrotest");
		IMainTab tab = proxy(IMainTab.class, "getLicenseProductCode", "NITROTEST", "getTitle", "Test Tab");

		ShowDisplay sd = new ShowDisplay();
		sd.setErrorHandler(new NitroUiUtilities());
		sd.addLicensedProduct(proxy(INitroLicensedProduct.class, "getProductValues", vals));
		// validated on the StartupProgressDialog, on the main window's Display
		sd.addTab(tab);
		sd.startup();

		assertEquals(List.of(tab), sd.unlicensedTabs);
		assertTrue(sd.loadedTabs.isEmpty());
		Display display = sd.main.getDisplay();
		assertEquals("Welcome to Nitro Test!", findShell(display, "Welcome to Nitro Test!"));
		final int[] tabs = new int[1];
		display.syncExec(() -> tabs[0] = sd.main.getTabCount());
		assertEquals(1, tabs[0]);
	}
}
