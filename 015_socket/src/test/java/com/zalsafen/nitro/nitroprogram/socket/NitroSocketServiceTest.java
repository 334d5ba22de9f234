/*
 * Runs the socket service end to end inside one JVM and drives it through the client proxies. A
 * one-time setup starts an OSGi framework, registers the shell and spreadsheet services, runs the
 * product activators, gives every registered INitroCallHandler to a NitroSocketServer, and creates
 * the three proxies only after the port accepts connections. All proxies report into one shared
 * status list. Before each test that list is emptied and the licence entries are put back, so a
 * test that removes one cannot affect the next. Each test checks both the values returned over the
 * socket and the status messages that came back.
 */
package com.zalsafen.nitro.nitroprogram.socket;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zalsafen.lm.loaders.LicenceCache;
import com.zalsafen.lm.loaders.LicenseUtil;
import com.zalsafen.nitro.common.ExportConfig;
import com.zalsafen.nitro.common.NitroException;
import com.zalsafen.nitro.common.NitroStatusMessage;
import com.zalsafen.nitro.common.NitroUtilities;
import com.zalsafen.nitro.common.internal.NitroShared;
import com.zalsafen.nitro.jlink.intf.IJShellProvider;
import com.zalsafen.nitro.jlink.intf.JShellProvider;
import com.zalsafen.nitro.nitrobom.ExportCellResults;
import com.zalsafen.nitro.nitrobom.deff.NitroBomProduct;
import com.zalsafen.nitro.nitrobom.socket.NitroBomSocket;
import com.zalsafen.nitro.nitrocell.ExceededLimitsException;
import com.zalsafen.nitro.nitrocell.common.internal.NitroCellCommonActivator;
import com.zalsafen.nitro.nitrocell.deff.NitroCellProduct;
import com.zalsafen.nitro.nitrocell.socket.NitroCellSocket;
import com.zalsafen.nitro.nitroprogram.FeatureRenameData;
import com.zalsafen.nitro.nitroprogram.ProgramExportValues;
import com.zalsafen.nitro.nitroprogram.deff.NitroProgramProduct;
import com.zalsafen.nitro.socket.INitroCallHandler;
import com.zalsafen.nitro.socket.NitroSocketServer;
import com.zalsafen.nitro.socket.SocketRequestData;
import com.zalsafen.spreadsheet.ISpreadsheetAccess;
import com.zalsafen.spreadsheet.ISpreadsheetService;
import com.zalsafen.spreadsheet.internal.SpreadsheetService;
import com.zalsafen.spreadsheet.poi.PoiFunctionProvider;

import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.ServiceLoader;
import java.util.Vector;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;
import org.osgi.framework.BundleContext;
import org.osgi.framework.Constants;
import org.osgi.framework.ServiceReference;
import org.osgi.framework.launch.Framework;
import org.osgi.framework.launch.FrameworkFactory;

/**
 * The socket service in one JVM: the engines of PROGRAM, BOM and CELL as their activators export
 * them (on the stand-in CAD session and the spreadsheet stand-in), a NitroSocketServer bound to
 * their call handlers on a free loopback port, and the client proxies the UI process uses, each
 * holding its own connection. Each test starts behind the licence check: fresh entries in
 * LicenseUtil's in-memory cache for the product codes.
 */
@Timeout(value = 60, threadMode = Timeout.ThreadMode.SEPARATE_THREAD)
class NitroSocketServiceTest {
	/**
	 * Model name for every program call and for the raw request; the first test expects the export
	 * file to be named after it in lower case with an .als extension.
	 */
	private static final String ASSY = "PLATE_ASSY.ASM";

	/**
	 * Static, so JUnit creates it once for the whole class; it holds the area directories, the
	 * OSGi storage and the workbooks.
	 */
	@TempDir
	static Path dir;

	private static int port;
	private static Framework framework;
	private static ISpreadsheetService sheets;
	private static NitroProgramSocket program;
	private static NitroBomSocket bom;
	private static NitroCellSocket cell;
	/**
	 * Every proxy's listener adds to this list; a copy-on-write list lets messages be added while
	 * a test streams over it.
	 */
	private static List<NitroStatusMessage> messages = new CopyOnWriteArrayList<NitroStatusMessage>();

	@BeforeAll
	static void startServiceAndClients() throws Exception {
		// Binding port 0 lets the OS choose a free port; the socket is closed at once so the
		// service can bind that port.
		try (ServerSocket free = new ServerSocket(0)) {
			port = free.getLocalPort();
		}
		System.setProperty("sli.socket.port", String.valueOf(port));
		// The last test relies on this one-second value: it sleeps 1.5 s and expects no
		// start-timeout status.
		System.setProperty("sli.startTimeout", "1");
		// Each area property gets a file URI under the temp directory, in a subdirectory named
		// after the property's value.
		for (String area : new String[] { NitroUtilities.USER_AREA_PROP, NitroUtilities.CONFIG_AREA_PROP, NitroUtilities.INSTALL_AREA_PROP })
			System.setProperty(area, dir.resolve(area).toUri().toString());

		Map<String, String> config = new HashMap<String, String>();
		config.put(Constants.FRAMEWORK_STORAGE, dir.resolve("osgi").toString());
		// Uses the first FrameworkFactory that ServiceLoader finds on the classpath; with none,
		// next() throws NoSuchElementException.
		framework = ServiceLoader.load(FrameworkFactory.class).iterator().next().newFramework(config);
		framework.start();
		BundleContext context = framework.getBundleContext();
		context.registerService(IJShellProvider.class.getName(), new JShellProvider(), null);
		SpreadsheetService service = new SpreadsheetService();
		service.setFuncProvider(new PoiFunctionProvider());
		sheets = service;
		context.registerService(ISpreadsheetService.class.getName(), service, null);
		// The activators run directly against the framework's context, each product's pair in
		// turn, with the CELL common activator before the two CELL ones.
		new com.zalsafen.nitro.nitroprogram.deff.NitroActivator().start(context);
		new com.zalsafen.nitro.nitroprogram.internal.NitroProgramActivator().start(context);
		new com.zalsafen.nitro.nitrobom.deff.NitroActivator().start(context);
		new com.zalsafen.nitro.nitrobom.internal.NitroBomActivator().start(context);
		new NitroCellCommonActivator().start(context);
		new com.zalsafen.nitro.nitrocell.deff.NitroActivator().start(context);
		new com.zalsafen.nitro.nitrocell.internal.NitroCellActivator().start(context);

		// as Declarative Services binds every exported call handler to the server component
		NitroSocketServer server = new NitroSocketServer();
		// Only handlers that the activators above registered are found, so the activators must run
		// before this loop.
		for (ServiceReference<INitroCallHandler> ref : context.getServiceReferences(INitroCallHandler.class, null))
			server.setCallHandler(context.getService(ref));
		// The proxies are created only after the port accepts a connection, so their first calls
		// reach a listening server.
		waitForListener(port);

		program = new NitroProgramSocket("nitro");
		bom = new NitroBomSocket("nitro");
		cell = new NitroCellSocket("nitro");
		for (NitroShared proxy : new NitroShared[] { program, bom, cell })
			proxy.addStatusListener(messages::add);
	}

	/**
	 * Tries up to 100 times, 100 ms apart (about 10 s), then returns without error; a server that
	 * never listens shows up later as failed calls.
	 */
	private static void waitForListener(int port) throws InterruptedException {
		for (int i = 0; i < 100; i++) {
			try (Socket probe = new Socket("localhost", port)) {
				return;
			} catch (IOException e) {
				Thread.sleep(100);
			}
		}
	}

	@AfterAll
	static void stopFramework() throws Exception {
		framework.stop();
		// Waits up to 10 s for the framework to finish stopping.
		framework.waitForStop(10000);
	}

	@BeforeEach
	void behindLicenceCheck() throws Exception {
		// Emptied here so texts() sees only this test's messages; the put calls restore any
		// licence entry a previous test removed.
		messages.clear();
		for (String product : new String[] { NitroProgramProduct.PRODUCT, NitroBomProduct.PRODUCT, NitroCellProduct.PRODUCT })
			LicenceCache.put(product);
	}

	/**
	 * Returns message texts in arrival order for one status, e.g. texts(NitroStatusMessage.ERROR)
	 * gives only the errors.
	 */
	private static List<String> texts(int status) {
		return messages.stream().filter(m -> m.getStatus() == status).map(NitroStatusMessage::getMessage)
				.collect(Collectors.toList());
	}

	@Test
	void programJobsComeBackWithTheServicesStatus() throws Exception {
		ProgramExportValues values = program.exportProgram(ASSY);

		assertTrue(values.getFilename().endsWith("plate_assy.als"));
		// Parameter 6 is REVISION; its value B is edited to C in a copy of the export and read
		// back after import, which proves the round trip.
		assertEquals("REVISION", values.getParams()[6].getName());
		// the client's own steps, then the engine's messages streamed from the service
		List<String> info = texts(NitroStatusMessage.INFO);
		// The client's own step message must come before the engine's message from the service;
		// the list is printed if the order is wrong.
		assertTrue(info.indexOf("Sending request to service...") < info.indexOf("Successful Export!"), info.toString());

		Path exported = Paths.get(values.getFilename());
		Path edited = exported.resolveSibling("edited.als");
		Files.writeString(edited, Files.readString(exported).replace("REVISION = \"B\"", "REVISION = \"C\""));
		assertTrue(program.importProgram(ASSY, edited.toString()));
		assertEquals("C", program.exportProgram(ASSY).getParams()[6].getValue());

		assertEquals(Arrays.asList("BOLT_KIT.ASM"), program.getComponents(ASSY, null, 13));
		program.regenModel(ASSY);
		Vector<FeatureRenameData> renames = new Vector<FeatureRenameData>();
		renames.add(new FeatureRenameData(null, 3, "TOP_PLANE"));
		assertTrue(program.renameFeatures(ASSY, renames));
		assertEquals(Arrays.asList("d0", "d1:0", "THICKNESS:1"), program.getSelectedDimensions(ASSY, 0));
		// Importing a model other than ASSY returns false and produces exactly one error message.
		assertFalse(program.importProgram("BASE_PLATE.PRT", "base_plate.pls"));
		assertEquals(Arrays.asList("Model 'BASE_PLATE.PRT' is not the currently active model in Pro/E"),
				texts(NitroStatusMessage.ERROR));
	}

	@Test
	void bomJobsRunInTheServiceWithTheClientsSettings() throws Exception {
		String book = dir.resolve("bom.xlsx").toString();
		// Only the file name part of the path comes back.
		assertEquals("bom.xlsx", bom.createNewSpreadsheet(book));
		// the client's settings reach the service through the settings file
		bom.getConfig().setReportSummaryBOM(false);

		// The export runs with the setting changed above, so the workbook should lack a Summary
		// sheet.
		ExportCellResults results = bom.exportReport(book);

		assertFalse(results.isFailed());
		assertTrue(messages.stream().anyMatch(m -> m.isStart() && m.getMessage().equals("Exporting BOM reports to " + book)));
		// This local variable hides the static port field; it opens the workbook through the same
		// spreadsheet service the engines use, to inspect the sheets the service wrote.
		ISpreadsheetAccess port = sheets.newAccessObject();
		port.setFile(book);
		port.open(false);
		try {
			assertTrue(port.selectWorksheet("Full", false));
			assertFalse(port.selectWorksheet("Summary", false));
		} finally {
			port.close(false);
		}
		assertFalse(bom.importParameters(book).isFailed());
		assertEquals(56, bom.getAppColors().size());
		assertTrue(bom.getParamList().contains("PART_NO"), bom.getParamList().toString());
	}

	@Test
	void cellJobsRunInTheServiceAndItsRefusalIsThrownHere() throws Exception {
		String book = dir.resolve("cell.xlsx").toString();
		ExportConfig dims = new ExportConfig();
		dims.setExportDimensions(true);

		cell.createNewSpreadsheet(book);
		cell.addExecuteSheet(book, "Run", true);
		cell.addDataSheet(book, "Dims", false);
		assertNull(cell.exportModelCheck(book));
		assertEquals(0, cell.exportModel(book, dims));
		assertEquals(0, cell.execAutomation(book));
		assertFalse(cell.listFunctions().isEmpty());
		assertFalse(cell.listSymbols().isEmpty());

		// The service's refusal comes back as an ExceededLimitsException thrown here, not as a
		// return value.
		assertThrows(ExceededLimitsException.class, () -> cell.addBatchSheet(book, "Batch", true),
				"no batch sheets in the freemium version");
	}

	@Test
	void exceptionOnTheServerIsThrownOnTheClientAndEndsTheCall() throws Exception {
		// Without this entry the export fails inside the service, and the test expects that
		// failure to be thrown on the client.
		LicenceCache.remove(NitroProgramProduct.PRODUCT);

		NitroException e = assertThrows(NitroException.class, () -> program.exportProgram(ASSY));

		assertTrue(e.getMessage().startsWith(LicenseUtil.licenseError), e.getMessage());
		// The client's first error message repeats the exception text after a fixed prefix.
		assertEquals("Error connecting to Pro/E: " + e.getMessage(), texts(NitroStatusMessage.ERROR).get(0));
		// the start timeout (1 s here) is over with the call: no status 9 follows
		messages.clear();
		// Waits past the one-second start timeout; if the timer had outlived the failed call, a
		// START_TIMEOUT message would arrive in this window.
		Thread.sleep(1500);
		assertTrue(texts(NitroStatusMessage.START_TIMEOUT).isEmpty());
	}

	@Test
	void requestHoldingAClassOutsideTheRequestTypesIsNotRead() throws Exception {
		// Built by hand, bypassing the proxy, so that a java.io.File can travel among the
		// parameters.
		SocketRequestData request = new SocketRequestData();
		request.setHandlerid("nitroprogram");
		request.setFunction(5);
		request.addParam(ASSY);
		request.addParam(new File(ASSY));

		try (Socket socket = new Socket("localhost", port)) {
			// The 2 s read timeout turns "no answer" into a SocketTimeoutException instead of
			// waiting for the 60 s test timeout.
			socket.setSoTimeout(2000);
			ObjectOutputStream out = new ObjectOutputStream(socket.getOutputStream());
			// The output stream is created first so its header goes out; this constructor then
			// blocks until the server's stream header arrives, which must happen within the 2 s
			// timeout.
			ObjectInputStream in = new ObjectInputStream(socket.getInputStream());
			out.writeObject(request);
			out.flush();
			// the server stops reading at the File: no status and no answer come back
			assertThrows(SocketTimeoutException.class, in::readObject);
		}
	}
}
