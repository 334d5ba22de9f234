/*
 * Drives the export, import, component, regeneration, rename and dimension jobs through the
 * INitroProgram service and checks both the returned values and the CAD model state. One
 * framework, provider and service are set up once and shared by all tests. Status messages from
 * the service collect in a static list that is emptied before each test, when the licence entry is
 * also restored. The provider here is the same instance registered as the service, so model() sees
 * the session the service changed, and a job's effects can be checked directly.
 */
package com.zalsafen.nitro.nitroprogram.internal;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zalsafen.lm.loaders.LicenceCache;
import com.zalsafen.lm.loaders.LicenseUtil;
import com.zalsafen.nitro.common.NitroException;
import com.zalsafen.nitro.common.NitroStatusMessage;
import com.zalsafen.nitro.jlink.cad.CadModel;
import com.zalsafen.nitro.jlink.intf.IJShellProvider;
import com.zalsafen.nitro.jlink.intf.JShellProvider;
import com.zalsafen.nitro.nitroprogram.DimValue;
import com.zalsafen.nitro.nitroprogram.FeatureRenameData;
import com.zalsafen.nitro.nitroprogram.ParamValue;
import com.zalsafen.nitro.nitroprogram.ProgramExportValues;
import com.zalsafen.nitro.nitroprogram.common.internal.INitroProgram;
import com.zalsafen.nitro.nitroprogram.deff.NitroActivator;
import com.zalsafen.nitro.nitroprogram.deff.NitroProgramProduct;
import com.zalsafen.nitro.socket.INitroCallHandler;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.ServiceLoader;
import java.util.Vector;
import java.util.stream.Collectors;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.osgi.framework.BundleContext;
import org.osgi.framework.Constants;
import org.osgi.framework.launch.Framework;
import org.osgi.framework.launch.FrameworkFactory;

/**
 * The Nitro-PROGRAM jobs through the INitroProgram service as the 012 activator exports it in an
 * OSGi framework, once the CAD connector service (as 005 registers it) and the product service
 * (the 014 activator) are there. The CAD session is the stand-in's sample session
 * (stubs/jshell/creo/session.txt, through NITRO_PROE_DIR). Each test starts behind the licence
 * check: a fresh entry in LicenseUtil's in-memory cache for the product code.
 */
class NitroProgramTest {
	private static final String ASSY = "PLATE_ASSY.ASM";

	private static Framework framework;
	private static JShellProvider cad;
	private static BundleContext context;
	private static INitroProgram program;
	/**
	 * Shared by all tests and filled by the service's status listener; it is cleared before each
	 * test, so a test sees only its own messages.
	 */
	private static List<NitroStatusMessage> messages = new ArrayList<NitroStatusMessage>();

	@BeforeAll
	static void startFramework() throws Exception {
		Map<String, String> config = new HashMap<String, String>();
		config.put(Constants.FRAMEWORK_STORAGE, System.getProperty("java.io.tmpdir") + "/osgi");
		// Storage is wiped on the first init, so bundles cached by an earlier run are not reused.
		config.put(Constants.FRAMEWORK_STORAGE_CLEAN, Constants.FRAMEWORK_STORAGE_CLEAN_ONFIRSTINIT);
		framework = ServiceLoader.load(FrameworkFactory.class).iterator().next().newFramework(config);
		framework.start();
		context = framework.getBundleContext();
		cad = new JShellProvider();
		// Registered before either activator starts; the product activator then runs before the
		// program activator, and the service is fetched only after both.
		context.registerService(IJShellProvider.class.getName(), cad, null);
		new NitroActivator().start(context);
		new NitroProgramActivator().start(context);
		program = context.getService(context.getServiceReference(INitroProgram.class));
		// Every status message the service sends from now on goes into messages.
		program.addStatusListener(messages::add);
	}

	@AfterAll
	static void stopFramework() throws Exception {
		framework.stop();
		framework.waitForStop(10000);
	}

	@BeforeEach
	void behindLicenceCheck() throws Exception {
		messages.clear();
		// Restores the entry that refusedLicenceStopsTheJob removes, so the order of the tests
		// does not matter.
		LicenceCache.put(NitroProgramProduct.PRODUCT);
	}

	private static List<String> errors() {
		// Keeps only the text of error messages, in the order they were sent.
		return messages.stream().filter(m -> m.getStatus() == NitroStatusMessage.ERROR)
				.map(NitroStatusMessage::getMessage).collect(Collectors.toList());
	}

	private static CadModel model() throws Exception {
		cad.getCadSession().load();
		return cad.getCadSession().getModel(ASSY);
	}

	private static String param(ProgramExportValues values, String name) {
		// Takes the first parameter with that name; get fails the test if there is none.
		return Arrays.stream(values.getParams()).filter(p -> p.getName().equals(name)).findFirst().get().getValue();
	}

	@Test
	void exportsActiveModelProgramWithValues() throws Exception {
		// Null takes the active model, here the assembly, as the plate_assy.als file name shows.
		ProgramExportValues values = program.exportProgram(null);

		assertTrue(values.getFilename().endsWith(File.separator + "plate_assy.als"));
		assertTrue(Files.readAllLines(Paths.get(values.getFilename())).contains("LISTING FOR ASSEMBLY PLATE_ASSY"));
		ParamValue[] params = values.getParams();
		assertEquals(Arrays.asList("ASSY_NOTE", "BOM_QTY", "DESCRIPTION", "MASS", "PART_NO", "RELEASED", "REVISION"),
				Arrays.stream(params).map(ParamValue::getName).collect(Collectors.toList()));
		// types 0 string, 1 double, 2 integer, 3 boolean, 4 note
		assertEquals(Arrays.asList(4, 2, 0, 1, 0, 3, 0),
				Arrays.stream(params).map(ParamValue::getType).collect(Collectors.toList()));
		// Index 3 is MASS, a double, and index 4 is PART_NO, the one checked as designated.
		assertEquals("4.61", params[3].getValue());
		assertTrue(params[4].isDesignate());
		assertFalse(params[3].isDesignate());
		DimValue[] dims = values.getDims();
		// dims[1] is d0; dims[0] is the GAP dimension that the import test edits.
		assertEquals("d0", dims[1].getName());
		assertEquals("10.0", dims[1].getValue());
		// the same jobs are offered to the socket service
		assertNotNull(context.getServiceReference(INitroCallHandler.class));
	}

	@Test
	void importsEditedProgramIntoModel() throws Exception {
		Path exported = Paths.get(program.exportProgram(ASSY).getFilename());
		Path edited = exported.resolveSibling("edited.als");
		// Makes two edits to the exported text, REVISION from B to C and GAP from 0.5 to 0.75, and
		// writes the result beside the original file.
		Files.writeString(edited, Files.readString(exported).replace("REVISION = \"B\"", "REVISION = \"C\"")
				.replace("GAP = 0.5", "GAP = 0.75"));

		assertTrue(program.importProgram(ASSY, edited.toString()));

		ProgramExportValues values = program.exportProgram(ASSY);
		assertEquals("C", param(values, "REVISION"));
		assertEquals("0.75", values.getDims()[0].getValue());
		// The import leaves the model marked as modified.
		assertTrue(model().isModified());
	}

	@Test
	void listsComponentsOfProgramItem() throws Exception {
		// matched on the last id of each component path; the same part twice is listed once
		assertEquals(Arrays.asList("WASHER_M8.PRT"), program.getComponents(ASSY, null, 3));
		assertEquals(Arrays.asList("BOLT_KIT.ASM"), program.getComponents(ASSY, null, 13));
		// An id that matches no component gives null, not an empty list.
		assertNull(program.getComponents(ASSY, null, 99));
	}

	@Test
	void regeneratesModel() throws Exception {
		CadModel model = model();
		// The model is marked modified first, so the regeneration can be seen to clear the flag.
		model.setModified(true);
		int count = model.getRegenCount();

		program.regenModel(ASSY);

		// One regeneration happens per call.
		assertEquals(count + 1, model.getRegenCount());
		assertFalse(model.isModified());
	}

	@Test
	void renamesFeaturesGoingOnPastFailuresThenRegenerates() throws Exception {
		Vector<FeatureRenameData> renames = new Vector<FeatureRenameData>();
		renames.add(new FeatureRenameData("CUT_ACCESS", 0, "CUT_SERVICE"));
		renames.add(new FeatureRenameData("NO_SUCH", 0, "X"));
		// A null name selects the feature by its id, 3 here, instead of by name.
		renames.add(new FeatureRenameData(null, 3, "TOP_PLANE"));
		int count = model().getRegenCount();

		// Returns true even though NO_SUCH failed: the failure is sent as an error status and the
		// other renames still run.
		assertTrue(program.renameFeatures(ASSY, renames));

		// CUT_ACCESS now reads CUT_SERVICE and the feature with id 3 reads TOP_PLANE; the other
		// features keep their names and order.
		assertEquals(Arrays.asList("ASM_RIGHT", "TOP_PLANE", "ASM_FRONT", "ASM_DEF_CSYS", "CUT_SERVICE"),
				model().getFeatures().stream().map(f -> f.name).collect(Collectors.toList()));
		assertEquals(Arrays.asList("Error renaming feature NO_SUCH: Feature 'NO_SUCH' is not in model 'PLATE_ASSY.ASM'"),
				errors());
		// All the renames share one regeneration at the end.
		assertEquals(count + 1, model().getRegenCount());
	}

	@Test
	void listsDimensionsPickedInCad() throws Exception {
		// dimensions of other models carry the relation id of their model
		assertEquals(Arrays.asList("d0", "d1:0", "THICKNESS:1"), program.getSelectedDimensions(ASSY, 0));
	}

	@Test
	void refusedLicenceStopsTheJob() throws Exception {
		// Without the cache entry the licence check refuses, and exportProgram throws instead of
		// returning.
		LicenceCache.remove(NitroProgramProduct.PRODUCT);

		NitroException e = assertThrows(NitroException.class, () -> program.exportProgram(ASSY));

		assertTrue(e.getMessage().startsWith(LicenseUtil.licenseError));
		// The same text is also sent as the first error status, behind a connection-error prefix.
		assertEquals("Error connecting to Pro/E: " + e.getMessage(), errors().get(0));
	}

	@Test
	void refusesModelsItCannotWorkOn() throws Exception {
		// Import is refused for a model that is not active; export returns null for a family-table
		// instance and for a drawing.
		assertFalse(program.importProgram("BASE_PLATE.PRT", "base_plate.pls"));
		assertNull(program.exportProgram("BOLT_M8X30<BOLT>.PRT"));
		assertNull(program.exportProgram("PLATE_ASSY.DRW"));

		// There is one error for each refusal, in call order.
		assertEquals(Arrays.asList("Model 'BASE_PLATE.PRT' is not the currently active model in Pro/E",
				"Family Table instances cannot export program data",
				"You may only export Assemblies, Parts, or Manufacturing Models"), errors());
	}
}
