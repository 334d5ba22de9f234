/*
 * Boots an OSGi framework in a temporary folder, starts the common, product and Nitro-CELL
 * activators against a JShell provider and a POI-backed spreadsheet service, and then drives the
 * exported engine two ways: through INitroCallHandler with SocketRequestData, and directly through
 * INitroCell. All tests share the static framework, engine and folder, so each writes its own
 * workbook and puts back any engine setting it changes.
 */
package com.zalsafen.nitro.nitrocell;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zalsafen.lm.loaders.LicenceCache;
import com.zalsafen.lm.loaders.LicenseUtil;
import com.zalsafen.nitro.common.ExportConfig;
import com.zalsafen.nitro.common.NitroException;
import com.zalsafen.nitro.jlink.intf.IJShellProvider;
import com.zalsafen.nitro.jlink.intf.JShellProvider;
import com.zalsafen.nitro.nitrocell.common.internal.CellConfig;
import com.zalsafen.nitro.nitrocell.common.internal.INitroCell;
import com.zalsafen.nitro.nitrocell.common.internal.NitroCellCommonActivator;
import com.zalsafen.nitro.nitrocell.deff.NitroActivator;
import com.zalsafen.nitro.nitrocell.deff.NitroCellProduct;
import com.zalsafen.nitro.nitrocell.internal.NitroCellActivator;
import com.zalsafen.nitro.socket.INitroCallHandler;
import com.zalsafen.nitro.socket.SocketRequestData;
import com.zalsafen.spreadsheet.ISpreadsheetAccess;
import com.zalsafen.spreadsheet.ISpreadsheetService;
import com.zalsafen.spreadsheet.data.RawRowCollection;
import com.zalsafen.spreadsheet.internal.SpreadsheetService;
import com.zalsafen.spreadsheet.poi.PoiFunctionProvider;

import java.io.Serializable;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.ServiceLoader;
import java.util.Vector;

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
 * The Nitro-CELL engine as its activator exports it in an OSGi framework (with the stand-in CAD
 * connector's sample session, the spreadsheet service on the POI stand-in and the product): the
 * socket handler's decoding of NitroCellSocket's requests, and the model jobs of an automation run.
 * Each test starts behind the licence check.
 */
class CellCallHandlerTest {
	/**
	 * Static so the one folder lives for the whole class; the framework storage and every workbook
	 * the tests write go into it.
	 */
	@TempDir
	static Path dir;

	private static Framework framework;
	private static INitroCell cell;
	private static INitroCallHandler handler;
	private static ISpreadsheetService sheets;

	/**
	 * Everything the Nitro-CELL activator imports is registered before it starts, and the lookups
	 * at the end need its exported services at once, so this order matters.
	 */
	@BeforeAll
	static void start() throws Exception {
		System.setProperty("osgi.configuration.area", dir.resolve("config").toUri().toString());
		System.setProperty("osgi.user.area", dir.resolve("user").toUri().toString());
		Map<String, String> config = new HashMap<>();
		config.put(Constants.FRAMEWORK_STORAGE, dir.resolve("osgi").toString());
		// Uses the first FrameworkFactory that ServiceLoader finds on the class path; without one,
		// next() throws NoSuchElementException.
		framework = ServiceLoader.load(FrameworkFactory.class).iterator().next().newFramework(config);
		framework.start();
		BundleContext context = framework.getBundleContext();
		new NitroCellCommonActivator().start(context);
		new NitroActivator().start(context);
		context.registerService(IJShellProvider.class.getName(), new JShellProvider(), null);
		SpreadsheetService service = new SpreadsheetService();
		// The function provider is set before the service is registered, so no caller sees the
		// service without one.
		service.setFuncProvider(new PoiFunctionProvider());
		sheets = service;
		context.registerService(ISpreadsheetService.class.getName(), service, null);
		new NitroCellActivator().start(context);
		cell = context.getService(context.getServiceReference(INitroCell.class));
		handler = context.getService(context.getServiceReference(INitroCallHandler.class));
	}

	@AfterAll
	static void stop() throws Exception {
		framework.stop();
		framework.waitForStop(10000);
	}

	@BeforeEach
	void behindLicenceCheck() throws Exception {
		// Every test starts as licensed; the licence test removes the entry, and this puts it back
		// before the next test.
		LicenceCache.put(NitroCellProduct.PRODUCT);
	}

	/** A request as NitroCellSocket builds it */
	private static Serializable call(int function, int version, Object... params) {
		// Built as the socket client builds it: handler id, function code, the parameters in
		// order, then the parameter version. The handler's answer is returned as it is, so
		// failures arrive as Exception objects rather than being thrown.
		SocketRequestData rd = new SocketRequestData();
		rd.setHandlerid("nitrocell");
		rd.setFunction(function);
		for (Object p : params)
			rd.addParam(p);
		rd.setParamVersion(version);
		return handler.handle(rd);
	}

	@Test
	void handlerServesTheSocketFunctionsInTheClientsParameterOrder() throws Exception {
		String book = dir.resolve("socket.xlsx").toString();
		ExportConfig dims = new ExportConfig();
		dims.setExportDimensions(true);

		assertEquals("nitrocell", handler.getHandlerid());
		// The calls run in order on one workbook, and later assertions depend on what earlier ones
		// left: 'Run' from function 3 makes the second 'Run' fail, and 'Dims' from function 2 is
		// read back below.
		assertEquals("", call(11, 1, book));
		assertEquals("", call(3, 2, book, "Run", true));
		assertEquals("", call(2, 2, book, "Dims", false));
		assertNull(call(9, 1, book), "the export can go on");
		assertEquals(0, call(10, 1, book, dims));
		assertEquals(0, call(8, 3, book, false, true));
		assertEquals(0, call(4, 1, book));
		// Function 6 answers with a Vector as long as the engine's own function list.
		assertEquals(cell.listFunctions().size(), ((Vector<?>) call(6, 1)).size());
		assertFalse(((Vector<?>) call(12, 1)).isEmpty());

		assertInstanceOf(ExceededLimitsException.class, call(1, 2, book, "Batch", true), "no batch sheets in the freemium version");
		// Function 3 takes parameter version 2, as above, and refuses version 1 with this message.
		assertEquals("Nitro-CELL function 3 does not take parameter version 1", ((Exception) call(3, 1, book, "X", true)).getMessage());
		assertEquals("Unknown Nitro-CELL function", ((Exception) call(5, 1)).getMessage());
		assertEquals("The worksheet 'Run' already exists", ((Exception) call(3, 2, book, "Run", false)).getMessage());
		assertEquals("'P2' cannot be used as a worksheet name: it reads as a cell or function name",
				((Exception) call(2, 2, book, "P2", false)).getMessage());
		assertEquals("", call(2, 2, book, "P", false), "a letter alone is a name");

		// Row 2 of 'Dims', columns 2 to 4, holds a DIMENSION entry for d0 with the value 10.
		RawRowCollection data = read(book, "Dims");
		assertEquals(List.of("DIMENSION", "d0", "10"), List.of(data.getValue(2, 2), data.getValue(2, 3), data.getValue(2, 4)));
		assertEquals("EXECTAB", read(book, INitroCell.MAIN_SHEET_NAME).getValue(2, 1));
		// Adding 'Run2' with false makes it the active worksheet, so function 9, which gave null
		// above, now answers that it is not a Data Worksheet.
		assertEquals("", call(3, 2, book, "Run2", false));
		assertEquals("The active worksheet 'Run2' is not a Data Worksheet: select a Data Worksheet in the workbook, save it and try again",
				call(9, 1, book));
	}

	@Test
	void savedModelsLoseWhatTheSettingsDeleteButKeepWhatKeepKeeps() throws Exception {
		Files.writeString(dir.resolve("box.prt"), String.join("\n", "model BOX.PRT", "param NAME STRING - box",
				"feature 1 RIGHT", "feature 7 ROUND_1", "feature 8 CHAMFER_1", "suppressed 7", "suppressed 8",
				"program RELATIONS", "program d0 = 2 * d1", "program END RELATIONS"));
		String book = dir.resolve("keep.xlsx").toString();
		cell.createNewSpreadsheet(book);
		ISpreadsheetAccess port = sheets.newAccessObject();
		port.setFile(book);
		port.open(false);
		String[][] rows = { { "OPEN_MODEL", "", "box.prt" }, { "KEEP", "BOX.*", "CHAM*" }, { "SET_PARAM", "", "lid", "", "NAME" },
				{ "SAVE_MODEL" }, { "CLOSE_MODEL", "BOX.PRT" }, { "CLOSE_MODEL", "BOX.PRT" } };
		// Steps go into consecutive rows from row 2, one value per column from column 1; the
		// second CLOSE_MODEL targets a model already closed.
		for (int r = 0; r < rows.length; r++)
			for (int c = 0; c < rows[r].length; c++)
				port.writeRange(port.cellref(c + 1, r + 2), rows[r][c]);
		port.save();
		port.close(false);
		CellConfig config = cell.getConfig();
		config.setDeleteSuppressedFeatures(true);
		config.setDeleteModelRelations(true);
		// Both settings are put back in finally, because the engine and its config are shared with
		// the other tests.
		try {
			assertEquals(INitroCell.ERROR_NONE, cell.execAutomation(book));
		} finally {
			config.setDeleteSuppressedFeatures(false);
			config.setDeleteModelRelations(false);
		}

		// The run saved over box.prt: ROUND_1 is gone, being suppressed and not matched by a KEEP
		// pattern, CHAMFER_1 stays with its suppression because it matches CHAM*, NAME holds
		// "lid", and the relation line is removed while the RELATIONS and END RELATIONS markers
		// stay.
		assertEquals(List.of("model BOX.PRT", "  param NAME STRING - \"lid\"", "  feature 1 RIGHT", "  feature 8 CHAMFER_1",
				"  suppressed 8", "  program RELATIONS", "  program END RELATIONS"), Files.readAllLines(dir.resolve("box.prt")));
		RawRowCollection main = read(book, INitroCell.MAIN_SHEET_NAME);
		// Column 6 of the main sheet holds each step's result: the opened model's name on the
		// OPEN_MODEL row 2, OK on the first close in row 6, and an error on the repeated close in
		// row 7.
		assertEquals("BOX.PRT", main.getValue(2, 6));
		assertEquals("OK", main.getValue(6, 6));
		assertEquals("ERROR: Model BOX.PRT was not opened by OPEN_MODEL", main.getValue(7, 6));
	}

	@Test
	void refusedLicenceStopsTheJobBeforeTheCadSession() throws Exception {
		LicenceCache.remove(NitroCellProduct.PRODUCT);
		String book = dir.resolve("licence.xlsx").toString();
		cell.createNewSpreadsheet(book);
		cell.addDataSheet(book, "Values", false);

		NitroException e = assertThrows(NitroException.class, () -> cell.exportModelCheck(book));
		assertTrue(e.getMessage().startsWith(LicenseUtil.licenseError));
		// With no licence, a missing workbook still comes back as a returned message rather than a
		// NitroException, so the workbook is checked before the licence.
		assertEquals("The workbook " + dir.resolve("none.xlsx") + " does not exist", cell.exportModelCheck(dir.resolve("none.xlsx").toString()));
	}

	/**
	 * Each read opens its own access object on the workbook and closes it after reading one fixed
	 * block of the sheet.
	 */
	private static RawRowCollection read(String book, String sheet) throws Exception {
		ISpreadsheetAccess port = sheets.newAccessObject();
		port.setFile(book);
		port.open(false);
		RawRowCollection rows = port.readRange(port.sheetrangeref(sheet, 1, 1, 8, 20));
		port.close(false);
		return rows;
	}
}
