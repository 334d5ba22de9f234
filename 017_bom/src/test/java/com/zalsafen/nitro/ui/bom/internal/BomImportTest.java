/*
 * Tests that the BOM import writes values edited in an exported workbook back to the models, and
 * the batch flow over models in a working directory. Import tests export first, edit cells found
 * by component row and header column, then press import. Batch tests write model files into WORK
 * and generate the batch sheet. They then run export and import through run, which waits for an
 * end status or a shown dialog.
 */
package com.zalsafen.nitro.ui.bom.internal;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zalsafen.nitro.common.NitroStatusListener;
import com.zalsafen.nitro.common.NitroStatusMessage;
import com.zalsafen.nitro.jlink.intf.IJLFile;
import com.zalsafen.nitro.nitrobom.common.BomConfig;
import com.zalsafen.nitro.nitrobom.common.internal.KillFile;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * B2, B6: importing the changes made in the workbook, and the all-params batching.
 */
class BomImportTest extends BomTestBase {
	/**
	 * Working directory under the system temp directory: the batch tests write model files here,
	 * and the import saves the renamed top assembly here.
	 */
	static final File WORK = new File(System.getProperty("java.io.tmpdir"), "creo_work");

	/**
	 * @return the reference of the cell in the component's row and the header's column
	 */
	private static String cell(List<List<String>> rows, String component, String header) {
		// The column letter is 'A' plus the header's index, and the sheet row is the list index
		// plus one, since list row 0 is sheet row 1. Example: header at index 3 and component at
		// list index 2 give D3.
		int col = rows.get(0).indexOf(header);
		for (int r = 1; r < rows.size(); r++) {
			if (rows.get(r).contains(component))
				return (char) ('A' + col) + String.valueOf(r + 1);
		}
		throw new AssertionError(component);
	}

	@Test
	void importAppliesChangedValuesAndRenames() throws Exception {
		File file = new File(dir, "import.xlsx");
		bom.createNewSpreadsheet(file.getPath());
		BomConfig config = bom.getConfig();
		config.setRenameonlyinsession(false);
		config.setRenamedrawings(true);
		showSettings(file.getPath());
		press(window.exportReports);
		List<List<String>> summary = read(file, "Summary");
		edit(file, "Summary", cell(summary, "COVER_PLATE.PRT", "MASS"), "0.52");
		// Renaming the base plate in its COMPONENT cell renames it in the assembly and, with
		// rename of drawings on, its drawing too.
		edit(file, "Summary", cell(summary, "BASE_PLATE.PRT", "COMPONENT"), "BASE_PLATE_2");

		press(window.importChanges);

		assertEquals(0.52, model("COVER_PLATE.PRT").getParam("MASS").getValue());
		assertEquals("BASE_PLATE_2.PRT", model("PLATE_ASSY.ASM").getComponents().get(0).filename);
		assertEquals("BASE_PLATE_2.DRW", model("BASE_PLATE_2.DRW").getName());
		assertEquals(List.of("message: Import did a Rename: Due to a rename in your structure, the Top-Level Assembly has been saved."),
				shown);
		assertTrue(new File(WORK, "plate_assy.asm").isFile());
		assertFalse(model("COVER_PLATE.PRT").isModified(), "regenerated");
	}

	/**
	 * Three models in the working directory and a workbook whose batch sheet lists those matching
	 * F*.asm, HW_*.prt.
	 */
	private static File batchSheet(String name) throws Exception {
		WORK.mkdirs();
		Files.writeString(new File(WORK, "frame_weld.asm").toPath(),
				"model FRAME_WELD.ASM\n  param PART_NO STRING designated F-200\n  param MASS DOUBLE - 12.5\n");
		Files.writeString(new File(WORK, "hw_washer_m6.prt").toPath(), "model HW_WASHER_M6.PRT\n  param PART_NO STRING - ISO7089-6\n");
		Files.writeString(new File(WORK, "flange_a.prt").toPath(), "model FLANGE_A.PRT\n  param PART_NO STRING - F-1\n");
		File file = new File(dir, name);
		bom.createNewSpreadsheet(file.getPath());
		BomConfig config = bom.getConfig();
		config.setBatchSource(IJLFile.WORKING_DIRECTORY);
		// Only two models match: FRAME_WELD.ASM and HW_WASHER_M6.PRT. flange_a.prt starts with F
		// but isn't an .asm.
		config.setBatchFileFilter("F*.asm, HW_*.prt");
		showSettings(file.getPath());
		run(window.batchTab::generateBatch);
		return file;
	}

	private static void run(Runnable batchCall) {
		messages.clear();
		batchCall.run();
		// Returns on an end status or on any shown dialog, so a run that fails with a dialog
		// doesn't wait for an end that never comes.
		waitFor(() -> messages.stream().anyMatch(NitroStatusMessage::isEnd) || !shown.isEmpty());
	}

	@Test
	void batchListsExportsAndImportsTheMatchingModels() throws Exception {
		File file = batchSheet("batch.xlsx");
		assertEquals(List.of(List.of("COMPONENT"), List.of("FRAME_WELD.ASM"), List.of("HW_WASHER_M6.PRT")), read(file, "ALL_PARAMS"));

		run(window.batchTab::batchExport);
		assertEquals(List.of(List.of("COMPONENT", "MASS", "PART_NO"), List.of("FRAME_WELD.ASM", "12.5", "F-200"),
				List.of("HW_WASHER_M6.PRT", "", "ISO7089-6")), read(file, "ALL_PARAMS"));

		// B2 is FRAME_WELD.ASM's MASS: sheet row 2 is the first model, and column B is the MASS
		// header.
		edit(file, "ALL_PARAMS", "B2", "13.25");
		run(window.batchTab::batchImport);
		assertEquals(List.of(), shown);
		// opened from the working directory, changed, saved and erased again
		assertTrue(Files.readString(new File(WORK, "frame_weld.asm").toPath()).contains("param MASS DOUBLE - 13.25"));
		assertFalse(cad.getCadSession().getModelNames().contains("FRAME_WELD.ASM"));
	}

	@Test
	void stopEndsARunningBatch() throws Exception {
		File file = batchSheet("stop.xlsx");
		// On the first Exporting status the listener asks the batch to stop, then spins up to 5 s
		// until the kill file exists. The first model is still written in full; the second gets no
		// values.
		NitroStatusListener stop = m -> {
			if (m.getMessage() != null && m.getMessage().startsWith("Exporting ")) {
				window.batchTab.stopAutomation();
				long end = System.currentTimeMillis() + 5000;
				while (!KillFile.exists() && System.currentTimeMillis() < end)
					Thread.onSpinWait();
			}
		};
		bom.addStatusListener(stop);
		try {
			run(window.batchTab::batchExport);
		} finally {
			bom.removeStatusListener(stop);
		}
		assertEquals(List.of("FRAME_WELD.ASM", "12.5", "F-200"), read(file, "ALL_PARAMS").get(1));
		assertEquals(List.of("HW_WASHER_M6.PRT", "", ""), read(file, "ALL_PARAMS").get(2));
		assertTrue(messages.stream().anyMatch(m -> "Batch stopped".equals(m.getMessage())));
		// The kill file is gone again once the batch has stopped.
		assertFalse(KillFile.exists());
	}
}
