/*
 * Runs the CELL tab end to end on a real SWT display. One framework, engine, window and help menu
 * are built once and shared, and tests read and write workbooks through the spreadsheet service to
 * set up and check results. Each job goes through run, which starts the action and polls every 100
 * ms from an SWT timer. The poll answers dialogs by title, file choosers and message boxes in the
 * order given, until a completion condition holds. Native dialogs are answered through SWT
 * internals and reflection, so these tests need the GTK port. The recorded dialogs and status log
 * are cleared before each test.
 */
package com.zalsafen.nitro.ui.cell.internal;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zalsafen.lm.loaders.LicenceCache;
import com.zalsafen.nitro.common.INitroErrorHandler;
import com.zalsafen.nitro.common.NitroStatusMessage;
import com.zalsafen.nitro.jlink.cad.CadModel;
import com.zalsafen.nitro.jlink.intf.IJShellProvider;
import com.zalsafen.nitro.jlink.intf.JShellProvider;
import com.zalsafen.nitro.nitrocell.common.NitroCellUtilities;
import com.zalsafen.nitro.nitrocell.common.internal.INitroCell;
import com.zalsafen.nitro.nitrocell.common.internal.KillFile;
import com.zalsafen.nitro.nitrocell.common.internal.NitroCellCommonActivator;
import com.zalsafen.nitro.nitrocell.deff.NitroActivator;
import com.zalsafen.nitro.nitrocell.deff.NitroCellProduct;
import com.zalsafen.nitro.nitrocell.internal.NitroCellActivator;
import com.zalsafen.nitro.ui.cell.CellTabProvider;
import com.zalsafen.spreadsheet.ISpreadsheetAccess;
import com.zalsafen.spreadsheet.ISpreadsheetService;
import com.zalsafen.spreadsheet.data.RawRowCollection;
import com.zalsafen.spreadsheet.internal.SpreadsheetService;
import com.zalsafen.spreadsheet.poi.PoiFunctionProvider;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.ServiceLoader;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.internal.Converter;
import org.eclipse.swt.internal.gtk.GTK;
import org.eclipse.swt.internal.gtk.OS;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.osgi.framework.BundleContext;
import org.osgi.framework.Constants;
import org.osgi.framework.launch.Framework;
import org.osgi.framework.launch.FrameworkFactory;

/**
 * The CELL tab's jobs as the program joins them: CellTabProvider, bound as DS binds it, builds
 * MainWindow in a Shell on the Nitro-CELL engine that its activator exports in an OSGi framework,
 * with the stand-in CAD connector (its sample session, through NITRO_PROE_DIR), the spreadsheet
 * service on the POI stand-in and the product. Labels and menu items are pressed as a user presses
 * them; dialogs, message boxes and file choosers are answered from the event loop. Each test
 * starts behind the licence check.
 */
class CellTabTest {
	/**
	 * JUnit makes this static directory once for the class. Every workbook, the framework storage
	 * and user.dir live in it.
	 */
	@TempDir
	static Path dir;

	private static Framework framework;
	private static JShellProvider cad;
	private static ISpreadsheetService sheets;
	private static INitroCell cell;
	private static Display display;
	private static MainWindow win;
	private static Menu help;
	private static final List<String> errors = new CopyOnWriteArrayList<>();
	private static final List<NitroStatusMessage> log = new CopyOnWriteArrayList<>();
	/**
	 * Texts of the message boxes answered in the current test, in order. JUnit makes a new
	 * instance per test, so the list starts empty.
	 */
	private final List<String> boxes = new ArrayList<>();
	/**
	 * The last message box answered, so a box that stays visible across several polls is recorded
	 * only once.
	 */
	private MessageBox box = null;

	@BeforeAll
	static void start() throws Exception {
		// The areas and user.dir point into dir before anything starts, and the first test expects
		// the default workbook directly under dir.
		System.setProperty("osgi.configuration.area", dir.resolve("config").toUri().toString());
		System.setProperty("osgi.user.area", dir.resolve("user").toUri().toString());
		System.setProperty("user.dir", dir.toString());
		Map<String, String> config = new HashMap<>();
		config.put(Constants.FRAMEWORK_STORAGE, dir.resolve("osgi").toString());
		framework = ServiceLoader.load(FrameworkFactory.class).iterator().next().newFramework(config);
		framework.start();
		BundleContext context = framework.getBundleContext();
		new NitroCellCommonActivator().start(context);
		new NitroActivator().start(context);
		cad = new JShellProvider();
		context.registerService(IJShellProvider.class.getName(), cad, null);
		SpreadsheetService service = new SpreadsheetService();
		service.setFuncProvider(new PoiFunctionProvider());
		sheets = service;
		context.registerService(ISpreadsheetService.class.getName(), service, null);
		// The CAD and spreadsheet services are registered before NitroCellActivator starts, and
		// INitroCell is fetched only after it has started.
		new NitroCellActivator().start(context);
		cell = context.getService(context.getServiceReference(INitroCell.class));
		cell.addStatusListener(log::add);
		cell.getConfig().setNoGettingStarted(true);

		display = new Display();
		Shell shell = new Shell(display);
		shell.setLayout(new FillLayout());
		// The bar with an empty HELP drop-down is built before customizeMenu runs. select later
		// finds items in help by their text.
		Menu bar = new Menu(shell, SWT.BAR);
		shell.setMenuBar(bar);
		MenuItem helpItem = new MenuItem(bar, SWT.CASCADE);
		helpItem.setText("&HELP");
		help = new Menu(shell, SWT.DROP_DOWN);
		helpItem.setMenu(help);
		CellTabProvider tab = new CellTabProvider();
		tab.setNitroCell(cell);
		tab.setErrorHandler(new INitroErrorHandler() {
			// Every kind of dialog, warnings and messages included, goes into errors as "title:
			// message", so assertions on errors see all of them.
			public void error(String title, String message) { errors.add(title + ": " + message); }
			public void error(String title, Throwable e) { errors.add(title + ": " + e.getMessage()); }
			public void error(String title, String message, Throwable e) { errors.add(title + ": " + message); }
			public void warning(String title, String message) { errors.add(title + ": " + message); }
			public void message(String title, String message) { errors.add(title + ": " + message); }
		});
		// startup runs after both setters and before getTabContent builds the window.
		tab.startup();
		win = (MainWindow) tab.getTabContent(shell, SWT.NONE);
		tab.customizeMenu(bar);
		shell.setSize(900, 700);
		shell.open();
	}

	@AfterAll
	static void stop() throws Exception {
		// The display is disposed before the framework stops, and the test waits up to 10 seconds
		// for the stop.
		display.dispose();
		framework.stop();
		framework.waitForStop(10000);
	}

	@BeforeEach
	void behindLicenceCheck() throws Exception {
		errors.clear();
		log.clear();
		LicenceCache.put(NitroCellProduct.PRODUCT);
	}

	@Test
	void createsWorkbookThenAddsExecuteAndDataSheets() throws Exception {
		// The first button in depth-first order is taken as the folder button, so this depends on
		// the order of the window's widgets.
		Button folder = all(win, Button.class).get(0);
		// file chooser cancelled, then the default file's folder accepted: the default file is made
		run(() -> click(folder), CellTabTest::idle, "native", -6, "native", -3);
		String book = dir.resolve("nitro_cell_temp.xls").toString();
		assertEquals(book, win.fileSelectionBar.getFilename());

		run(() -> press(win.btnAddExecute), CellTabTest::idle, "Add New Execute", sheetDialog(0, "Run"), "Add New Execute", ok());
		run(() -> press(win.btnAddData), CellTabTest::idle, "Add New Data", sheetDialog(1, "Values"), "Add New Data", ok());
		// No dialog is awaited here. The batch button only records the freemium error that is
		// checked below.
		press(win.btnAddBatch);

		ISpreadsheetAccess port = open(book);
		// The sheets appear in creation order, and the Data sheet added last is the active one.
		assertEquals(List.of(INitroCell.MAIN_SHEET_NAME, "Run", "Values"), port.getWorksheetNames(null));
		assertEquals("Values", port.getActiveWorksheetName());
		port.close(false);
		RawRowCollection main = read(book, INitroCell.MAIN_SHEET_NAME);
		assertEquals("EXECTAB", main.getValue(2, 1));
		assertEquals("Run", main.getValue(2, 3));
		assertNull(main.getValue(3, 1), "the Data sheet is called by SEND_RESULTS, not from MAIN");
		assertEquals("MODEL", read(book, "Values").getValue(1, 1));
		assertEquals(List.of("Add New Batch Worksheet: Sorry, this function is NOT available in the Freemium Version :("), errors);

		// double-click opens the workbook in the spreadsheet program
		win.fileSelectionBar.getChildren()[2].notifyListeners(SWT.MouseDoubleClick, new Event());
		spin(500);
		assertEquals(List.of(errors.get(0)), errors);
	}

	@Test
	void exportsActiveModelIntoTheDataSheetOrFindsNoData() throws Exception {
		String book = workbook("export.xlsx");
		cell.addDataSheet(book, "Plate", false);

		// The first export ticks three more boxes before "Export Data". The second ticks only
		// "Export Parameters", gets the warning dialog instead, and leaves row 5 empty.
		run(() -> press(win.btnExport), CellTabTest::idle, "Export Model to", check("Export Parameters", "String", "Double", "Only Designated"),
				"Export Model", ok());
		RawRowCollection rows = read(book, "Plate");
		assertEquals("PLATE_ASSY.ASM", rows.getValue(2, 1));
		assertEquals(List.of("PART_NO", "DESCRIPTION", "REVISION"), List.of(rows.getValue(2, 3), rows.getValue(3, 3), rows.getValue(4, 3)));
		assertEquals("A-1000", rows.getValue(2, 4));
		assertNull(rows.getValue(5, 1), "MASS is not designated");

		run(() -> press(win.btnExport), CellTabTest::idle, "Export Model to", check("Export Parameters"), "Export Model Data Warning", ok());
		assertNull(read(book, "Plate").getValue(5, 1));
	}

	@Test
	void doItOnAWorkbookWithoutMainOffersTheUpgrade() throws Exception {
		String book = dir.resolve("old.xlsx").toString();
		// Builds a workbook without MAIN: a Run sheet with the FUNCTION header, a sample sheet,
		// and a sheet with no header. Only the first write, with create true, makes the file.
		write(book, true, "Run", 1, "FUNCTION", "SET_REG||1||REG:X");
		write(book, false, "Sample Run", 1, "FUNCTION");
		write(book, false, "Notes", 1, "some text");

		use(book);
		// The first message box is the upgrade question and is answered Yes. The dialog then gets
		// "Upgrade It!" with both boxes unticked, and the wait ends once a second box has been
		// answered.
		run(() -> press(win.btnDoit), () -> boxes.size() == 2 && idle(), "Upgrade Workbook", act(s -> click(button(s, "Upgrade It!"))));

		assertEquals("This workbook does not have a Main sheet.  Do you want to upgrade it?", boxes.get(0));
		assertTrue(boxes.get(1).startsWith("OK, DON'T Freak Out!"), "some worksheets are no Nitro-CELL sheets");
		assertTrue(messages(NitroStatusMessage.WARNING).contains("Worksheet NOT upgraded (no Nitro-CELL header): Notes"));
		RawRowCollection main = read(book, INitroCell.MAIN_SHEET_NAME);
		assertEquals("Run", main.getValue(2, 3));
		assertNull(main.getValue(3, 3), "sample sheets only when asked");
	}

	@Test
	void doItRunsMainAndItsSheetsAgainstTheModel() throws Exception {
		String book = workbook("doit.xlsx");
		cell.addExecuteSheet(book, "Run", true);
		// Rows start at row 2 and split on "|". For example, "GET_PARAM||MASS||H3" fills columns
		// 1, 3 and 5, and empty cells are skipped.
		write(book, false, "Run", 2, "GET_PARAM||MASS||H3", "SET_PARAM||=H2||DESCRIPTION", "GET_DIM||GAP||REG:GAP",
				"SET_DIM||REG:GAP||d0", "SET_PARAM||=H3*2|BASE_PLATE.PRT|MASS");
		// Seven empty cells put "Plate B" in column 8 of row 2, which is H2, read by the "=H2" of
		// the next row.
		write(book, false, "Run", 2, "|||||||Plate B");
		// a GOTO past the end of a called sheet ends that sheet, not its caller
		write(book, false, "Run", 7, "GOTO||99");
		// MAIN gets two rows: a batch over Sizes, and an EXECTAB of MAIN itself, which gives the
		// "already running" error checked below.
		write(book, false, INitroCell.MAIN_SHEET_NAME, 3, "BATCH_START||Sizes", "EXECTAB||NitroCELL_MAIN");
		write(book, false, "Size", 1, "FUNCTION", "SET_DIM||REG:WIDTH||GAP");
		// Sizes has a header and three rows; "Nope" is not a sheet and is skipped.
		write(book, false, "Sizes", 1, "EXECUTE SHEET|RESULT|WIDTH", "Size||1.5", "Nope||9", "Size||2.5");
		// a stop file left over: the run deletes it when it starts
		KillFile.create();

		use(book);
		// No dialogs are expected; the wait ends on an end message once the tab is idle.
		run(() -> press(win.btnDoit), () -> finished() && idle());

		CadModel plate = cad.getCadSession().getModel("PLATE_ASSY.ASM");
		assertEquals("Plate B", plate.getParam("DESCRIPTION").getValue());
		assertEquals(0.5, plate.getDim("d0").getValue());
		assertEquals(2.5, plate.getDim("GAP").getValue(), "the last batch row ran last");
		assertEquals(9.22, cad.getCadSession().getModel("BASE_PLATE.PRT").getParam("MASS").getValue());
		RawRowCollection run = read(book, "Run");
		// Column 6 holds each row's result and column 8 holds values. GET_PARAM wrote the mass
		// 4.61 into H3, and the last row doubled it to 9.22.
		assertEquals("4.61", run.getValue(3, 8));
		assertEquals(List.of("4.61", "Plate B", "0.5", "0.5", "9.22"),
				List.of(run.getValue(2, 6), run.getValue(3, 6), run.getValue(4, 6), run.getValue(5, 6), run.getValue(6, 6)));
		RawRowCollection batch = read(book, "Sizes");
		assertEquals(List.of("OK", "SKIPPING BATCH: 'Nope' is not an Execute Worksheet", "OK"),
				List.of(batch.getValue(2, 2), batch.getValue(3, 2), batch.getValue(4, 2)));
		RawRowCollection main = read(book, INitroCell.MAIN_SHEET_NAME);
		assertEquals("OK", main.getValue(3, 6));
		assertEquals("ERROR: Worksheet 'NitroCELL_MAIN' is already running", main.getValue(4, 6));
		// The second ERROR message, at index 1, is the run's summary.
		assertEquals(List.of("Automation ended on an error, see the RESULT column"), messages(NitroStatusMessage.ERROR).subList(1, 2));
	}

	@Test
	void stopEndsTheRunBetweenRows() throws Exception {
		String book = workbook("loop.xlsx");
		cell.addExecuteSheet(book, "Loop", true);
		// Row 3 jumps back to row 2 forever, so only the stop press ends the run.
		write(book, false, "Loop", 2, "SET_REG||1||REG:N", "GOTO||2");

		use(book);
		// Waits until the loop has reached its GOTO once. The label then reads "STOP!", and a
		// second press stops the run.
		run(() -> press(win.btnDoit), () -> messages(NitroStatusMessage.INFO).contains("Loop row 3: GOTO"));
		assertEquals("STOP!", win.lblDoIt.getText());
		run(() -> press(win.btnDoit), () -> finished() && idle());

		assertEquals(List.of(NitroCellUtilities.MSG_STOP_AUTOMATION), messages(NitroStatusMessage.WARNING));
		assertEquals("DO IT!", win.lblDoIt.getText());
		assertEquals("OK", read(book, "Loop").getValue(3, 6));
	}

	@Test
	void helpMenuListsFunctionsAndSymbols() throws Exception {
		// An array, so the dialog lambdas can store the two counts.
		int[] rows = new int[2];
		run(() -> select("Supported Functions"), CellTabTest::idle, "Supported Functions", act(s -> {
			rows[0] = all(s, Table.class).get(0).getItemCount();
			click(button(s, "OK"));
		}));
		run(() -> select("ProE/Creo Text Symbols"), CellTabTest::idle, "ProE/Creo Text Symbols", act(s -> {
			rows[1] = all(s, Table.class).get(0).getItemCount();
			click(button(s, "OK"));
		}));
		assertEquals(cell.listFunctions().size(), rows[0]);
		assertEquals(cell.listSymbols().size(), rows[1]);
		assertTrue(cell.listFunctions().stream().anyMatch(f -> f.getName().equals("SEND_RESULTS")));
	}

	@Test
	void spreadsheetErrorsAreFormattedEvenWithoutMessage() {
		assertTrue(MainWindow.formatSpreadsheetError(new com.zalsafen.nitro.common.SpreadsheetException("")).startsWith(".\n\nLost access"));
	}

	// ------------------------------------------------------------------ workbooks

	/** A new CELL workbook, made by the engine, selected in the tab */
	private static String workbook(String name) throws Exception {
		String book = dir.resolve(name).toString();
		cell.createNewSpreadsheet(book);
		use(book);
		return book;
	}

	/** Selects the workbook in the tab, as the last file of the settings */
	private static void use(String book) {
		// setCell rebinds the window so it takes up the new last file and folder.
		cell.getConfig().setLastfile(book);
		cell.getConfig().setLastdir(dir.toString());
		win.setCell(cell);
	}

	private static ISpreadsheetAccess open(String book) throws Exception {
		ISpreadsheetAccess port = sheets.newAccessObject();
		port.setFile(book);
		port.setForceText(false);
		port.open(false);
		return port;
	}

	/** Writes rows ("|" between the cells) into the worksheet from the given row, making both when missing */
	private static void write(String book, boolean create, String sheet, int first, String... rows) throws Exception {
		ISpreadsheetAccess port = sheets.newAccessObject();
		port.setFile(book);
		port.setForceText(false);
		if (create) {
			// With create true, a new workbook is started and its first sheet renamed to sheet,
			// instead of opening book.
			port.newExcelFile(false);
			port.renameWorksheet(sheet);
		} else {
			port.open(false);
			port.selectWorksheet(sheet, true);
		}
		for (int r = 0; r < rows.length; r++) {
			// The -1 limit keeps trailing empty strings. Empty cells are skipped rather than
			// cleared, so existing cells survive. Columns come before rows: cell 8 of row 2
			// becomes (sheet, 8, 2, 8, 2), which is H2.
			String[] cells = rows[r].split("\\|", -1);
			for (int c = 0; c < cells.length; c++) {
				if (!cells[c].isEmpty())
					port.writeRange(port.sheetrangeref(sheet, c + 1, first + r, c + 1, first + r), cells[c]);
			}
		}
		port.save();
		port.close(false);
	}

	private static RawRowCollection read(String book, String sheet) throws Exception {
		ISpreadsheetAccess port = open(book);
		// Reads columns 1 to 8 and rows 1 to 20 (A1:H20); the assertions never see values outside
		// that block.
		RawRowCollection rows = port.readRange(port.sheetrangeref(sheet, 1, 1, 8, 20));
		port.close(false);
		return rows;
	}

	private static List<String> messages(int status) {
		return log.stream().filter(m -> m.getStatus() == status).map(NitroStatusMessage::getMessage).toList();
	}

	/** The tab's controls are enabled and none of its job threads runs */
	private static boolean idle() {
		// Job threads are recognised as threads whose class is nested in MainWindow.
		return win.btnExport.isEnabled()
				&& Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t.getClass().getEnclosingClass() == MainWindow.class);
	}

	private static boolean finished() {
		// Any end message in the log counts. The log is cleared only before each test, so an end
		// from an earlier job in the same test also satisfies it.
		return log.stream().anyMatch(NitroStatusMessage::isEnd);
	}

	// ------------------------------------------------------------------ pressing and answering

	private static void press(Label label) {
		// Mouse down and up are both sent at (1,1), inside the label, as a real click would send
		// them.
		Event e = new Event();
		e.x = 1;
		e.y = 1;
		label.notifyListeners(SWT.MouseDown, e);
		label.notifyListeners(SWT.MouseUp, e);
	}

	private static void select(String menuItem) {
		// Every item with the text is fired. If none matches, nothing happens and run times out
		// waiting for the dialog.
		for (MenuItem item : help.getItems())
			if (menuItem.equals(item.getText()))
				item.notifyListeners(SWT.Selection, new Event());
	}

	private static Consumer<Shell> sheetDialog(int toggle, String name) {
		return s -> {
			// Among the toggle buttons, index 0 is used for Execute and 1 for Data in the calls
			// above. The first text field gets the sheet name.
			click(all(s, Button.class).stream().filter(b -> (b.getStyle() & SWT.TOGGLE) != 0).toList().get(toggle));
			all(s, Text.class).get(0).setText(name);
			click(button(s, "Create It!"));
		};
	}

	private static Consumer<Shell> check(String... labels) {
		return s -> {
			for (String label : labels)
				click(button(s, label));
			// Each named box is clicked, which always ticks it, and then "Export Data" is pressed.
			click(button(s, "Export Data"));
		};
	}

	/**
	 * Gives a lambda the Consumer<Shell> target type; inside the Object varargs of run, a bare
	 * lambda would have no target type and would not compile.
	 */
	private static Consumer<Shell> act(Consumer<Shell> action) {
		return action;
	}

	private static Consumer<Shell> ok() {
		return s -> click(button(s, "OK"));
	}

	/**
	 * Starts the job, then answers each step in turn when it shows: (title, action) for a dialog,
	 * ("native", response) for the file chooser. Message boxes are answered Yes, else OK. Returns
	 * once every step ran and the condition holds.
	 */
	@SuppressWarnings("unchecked")
	private void run(Runnable job, BooleanSupplier until, Object... steps) {
		// One-element arrays hold the state the poll lambda changes, because lambdas can capture
		// only effectively final locals.
		int[] next = { 0 };
		long[] seen = { 0 };
		boolean[] stop = { false };
		long deadline = System.currentTimeMillis() + 60000;
		Runnable[] poll = new Runnable[1];
		poll[0] = () -> {
			if (stop[0])
				return;
			// Rescheduled first, so polling repeats every 100 ms until stop is set after the loop.
			display.timerExec(100, poll[0]);
			if (System.currentTimeMillis() > deadline) {
				// a step that never showed: close what is open, so the test fails instead of hanging
				answerFileChooser(-6);
				for (Shell s : display.getShells())
					if (s.getParent() != null || s.getMenuBar() == null)
						s.dispose();
			}
			// A showing message box is answered before any step and uses up that poll, so steps
			// advance only when no box is showing.
			if (answerMessageBox() || next[0] >= steps.length)
				return;
			// A "native" step takes two entries, the marker and the response. It advances only
			// once a visible file chooser has received the response.
			if ("native".equals(steps[next[0]])) {
				if (answerFileChooser((Integer) steps[next[0] + 1]))
					next[0] += 2;
				return;
			}
			for (Shell s : display.getShells()) {
				// Shells are matched by title prefix. For example, the step "Add New Execute"
				// matches any visible shell whose title begins that way.
				if (!s.isDisposed() && s.isVisible() && s.getText().startsWith((String) steps[next[0]])) {
					// some dialogs set their focus late, from the Swing thread: let them first
					if (seen[0] == 0)
						seen[0] = System.currentTimeMillis();
					// A matched shell must still be found 700 ms after it was first seen before
					// its action runs. seen resets to 0 afterwards, so the next step waits again.
					if (System.currentTimeMillis() - seen[0] < 700)
						return;
					seen[0] = 0;
					// next advances before the action runs, because an action that opens a modal
					// dialog runs a nested event loop in which this poll runs again. That poll
					// must see the following step.
					next[0] += 2;
					((Consumer<Shell>) steps[next[0] - 1]).accept(s);
					return;
				}
			}
		};
		display.timerExec(100, poll[0]);
		// The job runs on this thread. If it opens a modal dialog, that dialog's own loop
		// dispatches the timer, so steps are answered inside job.run().
		job.run();
		// Ends when all steps are used and until holds, or at the deadline.
		while (!(next[0] >= steps.length && until.getAsBoolean()) && System.currentTimeMillis() < deadline) {
			if (!display.readAndDispatch())
				display.sleep();
		}
		// stop makes the pending timer return without rescheduling.
		stop[0] = true;
		assertTrue(System.currentTimeMillis() < deadline, "the job ended, at step " + next[0] / 2);
	}

	private static void spin(long ms) {
		long end = System.currentTimeMillis() + ms;
		while (System.currentTimeMillis() < end) {
			if (!display.readAndDispatch())
				Thread.onSpinWait();
		}
	}

	/**
	 * A native message box is no Shell: it is the display's modal dialog, answered by its response
	 * once shown (again on each poll until it is gone)
	 */
	private boolean answerMessageBox() {
		try {
			// getModalDialog is private to Display, so reflection fetches the dialog shown modally
			// now. Any other dialog type returns false.
			Method modal = Display.class.getDeclaredMethod("getModalDialog");
			modal.setAccessible(true);
			if (!(modal.invoke(display) instanceof MessageBox mb))
				return false;
			Field handle = MessageBox.class.getDeclaredField("handle");
			handle.setAccessible(true);
			long h = handle.getLong(mb);
			// A zero handle or a hidden widget means the box is not shown yet; a later poll
			// answers it.
			if (h == 0 || !GTK.gtk_widget_get_visible(h))
				return false;
			if (box != mb)
				boxes.add(mb.getMessage());
			box = mb;
			// Emits the response signal with SWT.YES when the box has a Yes button, else SWT.OK,
			// so questions are accepted. The signal name ends in a NUL for C.
			OS.g_signal_emit_by_name(h, "response\0".getBytes(), (mb.getStyle() & SWT.YES) != 0 ? SWT.YES : SWT.OK);
			return true;
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	/** The native file chooser runs as a GTK dialog window of its own */
	private static boolean answerFileChooser(int response) {
		// Walks all GTK top-level windows and sends the response to the first visible
		// GtkFileChooserDialog, found by type name. The list is freed after the walk.
		long list = GTK.gtk_window_list_toplevels();
		boolean found = false;
		for (int i = 0; i < OS.g_list_length(list) && !found; i++) {
			long w = OS.g_list_nth_data(list, i);
			if (GTK.gtk_widget_get_visible(w) && "GtkFileChooserDialog".equals(Converter.cCharPtrToJavaString(OS.G_OBJECT_TYPE_NAME(w), false))) {
				OS.g_signal_emit_by_name(w, "response\0".getBytes(), response);
				found = true;
			}
		}
		OS.g_list_free(list);
		return found;
	}

	/**
	 * Depth-first, with each parent before its children, so index 0 is the first match in tree
	 * order.
	 */
	private static <T extends Control> List<T> all(Composite parent, Class<T> type) {
		List<T> list = new ArrayList<>();
		for (Control c : parent.getChildren()) {
			if (type.isInstance(c))
				list.add(type.cast(c));
			if (c instanceof Composite comp)
				list.addAll(all(comp, type));
		}
		return list;
	}

	private static Button button(Composite parent, String label) {
		// Matches the text exactly; orElseThrow fails the test when no such button exists.
		return all(parent, Button.class).stream().filter(b -> b.getText().equals(label)).findFirst().orElseThrow();
	}

	/** Presses a button; a check box, radio (alone in its group) or toggle is selected first */
	private static void click(Button b) {
		// setSelection does not deselect the other radios, so those under the same parent are
		// cleared first.
		if ((b.getStyle() & SWT.RADIO) != 0)
			all(b.getParent(), Button.class).stream().filter(r -> (r.getStyle() & SWT.RADIO) != 0).forEach(r -> r.setSelection(false));
		if ((b.getStyle() & (SWT.RADIO | SWT.CHECK | SWT.TOGGLE)) != 0)
			b.setSelection(true);
		b.notifyListeners(SWT.Selection, new Event());
	}
}
