/*
 * Builds one OSGi framework, engine and window for all BOM tab tests and lets each test drive the
 * window and read or edit workbooks. The one-time setup starts the framework in a temporary
 * directory and points the three Nitro areas there. It registers the CAD connector and the
 * spreadsheet service, starts both activators and binds MainWindow to the INitroBom service they
 * export. All state is static and shared by every subclass, so the per-test hook resets it in a
 * fixed order: records, licence, settings, CAD session, and then the window. Tests press buttons
 * through press, which pumps the SWT loop until the engine reports an end or an error.
 */
package com.zalsafen.nitro.ui.bom.internal;

import com.zalsafen.lm.loaders.LicenceCache;
import static org.junit.jupiter.api.Assertions.fail;

import com.zalsafen.nitro.common.INitroErrorHandler;
import com.zalsafen.nitro.common.NitroStatusMessage;
import com.zalsafen.nitro.common.NitroUtilities;
import com.zalsafen.nitro.jlink.cad.CadModel;
import com.zalsafen.nitro.jlink.intf.IJShellProvider;
import com.zalsafen.nitro.jlink.intf.JShellProvider;
import com.zalsafen.nitro.nitrobom.common.BomConfig;
import com.zalsafen.nitro.nitrobom.common.internal.INitroBom;
import com.zalsafen.nitro.nitrobom.deff.NitroActivator;
import com.zalsafen.nitro.nitrobom.deff.NitroBomProduct;
import com.zalsafen.nitro.nitrobom.internal.NitroBomActivator;
import com.zalsafen.spreadsheet.ISpreadsheetAccess;
import com.zalsafen.spreadsheet.ISpreadsheetService;
import com.zalsafen.spreadsheet.data.RawRowCollection;
import com.zalsafen.spreadsheet.internal.SpreadsheetService;
import com.zalsafen.spreadsheet.poi.PoiFunctionProvider;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.ServiceLoader;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.osgi.framework.BundleContext;
import org.osgi.framework.Constants;
import org.osgi.framework.launch.Framework;
import org.osgi.framework.launch.FrameworkFactory;

/**
 * The BOM tab's main window in a shell, bound to the engine as the bundles join it in an OSGi
 * framework: the engine's activator gets the CAD connector (the stand-in's sample session,
 * stubs/jshell/creo through NITRO_PROE_DIR), the product values and the spreadsheet service (the
 * stand-in over POI). Each test starts behind the licence check: a fresh entry in LicenseUtil's
 * in-memory cache for the product code.
 */
abstract class BomTestBase {
	/**
	 * Temporary root for the framework storage and the three Nitro areas. It is created once and
	 * shared by every test in the run.
	 */
	static File dir;
	static BundleContext context;
	static JShellProvider cad;
	static ISpreadsheetService sheets;
	static INitroBom bom;
	static Display display;
	static MainWindow window;
	/** "error|warning|message: title: text" as the tab's error handler got them */
	static final List<String> shown = new CopyOnWriteArrayList<String>();
	/**
	 * Status messages from the engine's listener since the last clear; press stops waiting when
	 * one of them is an end message.
	 */
	static final List<NitroStatusMessage> messages = new CopyOnWriteArrayList<NitroStatusMessage>();

	@BeforeAll
	static void startTab() throws Exception {
		// Static fields outlive a test class, so a second subclass finds bom already set and
		// reuses the running framework and window instead of starting another.
		if (bom != null)
			return;
		dir = Files.createTempDirectory("bom").toFile();
		Map<String, String> config = new HashMap<String, String>();
		config.put(Constants.FRAMEWORK_STORAGE, new File(dir, "osgi").getPath());
		// The first FrameworkFactory on the class path builds the framework, and next() throws if
		// there is none. Storage under dir keeps its bundle cache in the temporary folder.
		Framework framework = ServiceLoader.load(FrameworkFactory.class).iterator().next().newFramework(config);
		framework.start();
		// The areas are set as file URIs before any activator starts, so getInstallAreaAsFile on
		// the next line already resolves under dir.
		for (String area : new String[] { NitroUtilities.USER_AREA_PROP, NitroUtilities.CONFIG_AREA_PROP, NitroUtilities.INSTALL_AREA_PROP })
			System.setProperty(area, new File(dir, area).toURI().toString());
		NitroUtilities.getInstallAreaAsFile().mkdirs();
		context = framework.getBundleContext();
		// Both services are in the registry before the activators below start.
		cad = new JShellProvider();
		context.registerService(IJShellProvider.class.getName(), cad, null);
		SpreadsheetService service = new SpreadsheetService();
		service.setFuncProvider(new PoiFunctionProvider());
		sheets = service;
		context.registerService(ISpreadsheetService.class.getName(), service, null);
		new NitroActivator().start(context);
		new NitroBomActivator().start(context);
		// Fetched once for the whole run. If no INitroBom was registered the reference is null and
		// setup fails here.
		bom = context.getService(context.getServiceReference(INitroBom.class));
		// Every status message goes into messages. The per-test hook and press both clear it, so
		// it holds only the current action's messages.
		bom.addStatusListener(messages::add);

		display = Display.getDefault();
		Shell shell = new Shell(display);
		// One shell and window serve the whole run. Each test rebinds the window with setBom
		// instead of building a new one.
		window = new MainWindow(shell, SWT.NONE);
		// Records each dialog as one prefixed string instead of showing it, so tests can assert on
		// it and press can stop on an "error" entry.
		window.setErrorHandler(new INitroErrorHandler() {
			public void error(String title, String message) {
				shown.add("error: " + title + ": " + message);
			}

			public void error(String title, Throwable e) {
				// With a Throwable only its message is kept, so an exception without a message is
				// recorded as "error: title: null".
				shown.add("error: " + title + ": " + e.getMessage());
			}

			public void error(String title, String message, Throwable e) {
				shown.add("error: " + title + ": " + message);
			}

			public void warning(String title, String message) {
				shown.add("warning: " + title + ": " + message);
			}

			public void message(String title, String message) {
				shown.add("message: " + title + ": " + message);
			}
		});
	}

	@BeforeEach
	void behindLicenceCheck() throws Exception {
		// Cleared first, so a test sees no dialog or status message left over from the one before.
		shown.clear();
		messages.clear();
		// Puts the product code in the licence cache, so the product counts as licensed for this
		// test.
		LicenceCache.put(NitroBomProduct.PRODUCT);
		// every test starts from the default settings and a fresh CAD session
		BomConfig config = new BomConfig();
		config.setNoNonEnglishDialog(true);
		bom.setConfig(config);
		// The CAD session keeps its loaded flag and models map in private fields. Reflection sets
		// the flag to false and empties the map, so no model state carries over between tests. If
		// either field is renamed, getDeclaredField throws and every test fails in setup.
		for (String field : new String[] { "loaded", "models" }) {
			Field f = cad.getCadSession().getClass().getDeclaredField(field);
			f.setAccessible(true);
			if (f.getType() == boolean.class)
				f.setBoolean(cad.getCadSession(), false);
			else
				((Map<?, ?>) f.get(cad.getCadSession())).clear();
		}
		// Rebound last, after the config was replaced, so the window shows the fresh settings.
		window.setBom(bom);
	}

	/**
	 * Shows the settings in the window, as at the start, for the file the window is to use.
	 */
	static void showSettings(String file) {
		// The file is stored as the config's last file first; binding again then makes the window
		// take the settings up as it does at start.
		bom.getConfig().setLastfile(file);
		window.setBom(bom);
	}

	/**
	 * Presses the button and runs the event loop until the engine call it starts has ended (or
	 * the window has shown an error) and the button is enabled again.
	 */
	static void press(Button button) {
		// Cleared before the press, so an end message from an earlier action cannot satisfy the
		// wait.
		messages.clear();
		// Fires the Selection listeners directly, so no native click is needed.
		button.notifyListeners(SWT.Selection, new Event());
		// Both conditions must hold: an end message or a recorded error, and the button enabled
		// again.
		waitFor(() -> (messages.stream().anyMatch(NitroStatusMessage::isEnd) || shown.stream().anyMatch(s -> s.startsWith("error")))
				&& button.getEnabled());
	}

	/**
	 * Checks done between SWT events and fails the test after 60 seconds, putting the recorded
	 * dialogs in the failure text.
	 */
	static void waitFor(BooleanSupplier done) {
		long end = System.currentTimeMillis() + 60000;
		while (!done.getAsBoolean()) {
			if (System.currentTimeMillis() > end)
				fail("timed out; shown: " + shown);
			// When no event is queued, a 5 ms sleep is used instead of display.sleep, so done is
			// checked again even if no SWT event ever arrives.
			if (!display.readAndDispatch()) {
				try {
					Thread.sleep(5);
				} catch (InterruptedException e) {
				}
			}
		}
	}

	/**
	 * Searches depth-first from root for the first button whose text equals text exactly, and
	 * returns null when there is none.
	 */
	static Button button(Control root, String text) {
		if (root instanceof Button && text.equals(((Button) root).getText()))
			return (Button) root;
		if (root instanceof org.eclipse.swt.widgets.Composite) {
			for (Control c : ((org.eclipse.swt.widgets.Composite) root).getChildren()) {
				Button b = button(c, text);
				if (b != null)
					return b;
			}
		}
		return null;
	}

	/**
	 * Loads the session before each lookup, so a test can ask for a model right after the per-test
	 * reset has emptied it.
	 */
	static CadModel model(String name) throws Exception {
		cad.getCadSession().load();
		return cad.getCadSession().getModel(name);
	}

	/**
	 * @return the worksheet's cells, row by row
	 */
	static List<List<String>> read(File file, String sheet) throws Exception {
		// Rows and columns are 1-based up to maxrow and maxcol, and a missing cell becomes "", so
		// all rows have the same length. For example, maxrow 2 and maxcol 3 give two lists of
		// three strings. A worksheet that is not found gives an empty list, and the finally block
		// closes the port even when reading throws.
		ISpreadsheetAccess port = sheets.newAccessObject();
		port.setFile(file.getPath());
		port.open(false);
		try {
			List<List<String>> rows = new ArrayList<List<String>>();
			if (!port.selectWorksheet(sheet, false))
				return rows;
			RawRowCollection cells = port.readWorksheet();
			for (int r = 1; r <= cells.maxrow; r++) {
				List<String> row = new ArrayList<String>();
				for (int c = 1; c <= cells.maxcol; c++)
					row.add(cells.getValue(r, c) != null ? cells.getValue(r, c) : "");
				rows.add(row);
			}
			return rows;
		} finally {
			port.close(false);
		}
	}

	/**
	 * Sets a cell of the worksheet, as a user does in the spreadsheet program.
	 */
	static void edit(File file, String sheet, String cell, String value) throws Exception {
		// Selects the sheet and writes the single value to the given cell reference. It closes
		// with true, where read closes with false.
		ISpreadsheetAccess port = sheets.newAccessObject();
		port.setFile(file.getPath());
		port.open(false);
		port.selectWorksheet(sheet, false);
		port.writeRange(cell, value);
		port.close(true);
	}
}
