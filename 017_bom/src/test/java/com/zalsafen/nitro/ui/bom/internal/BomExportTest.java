/*
 * Drives the BOM window set up by BomTestBase. Each test configures BomConfig, points the settings
 * at a workbook, presses the export button and reads the written sheets back as rows of cell
 * strings. Assertions check the sheet contents, the texts shown to the user in shown and the
 * status messages in messages. An empty shown list means the export raised no dialog. Tests change
 * model parameters, the locale or the BOM licence to reach the filtered, non-English and refused
 * cases.
 */
package com.zalsafen.nitro.ui.bom.internal;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zalsafen.lm.loaders.LicenceCache;
import com.zalsafen.lm.loaders.LicenseUtil;
import com.zalsafen.nitro.common.NitroStatusMessage;
import com.zalsafen.nitro.common.SpreadsheetException;
import com.zalsafen.nitro.jlink.data.ParameterData;
import com.zalsafen.nitro.nitrobom.common.BomConfig;
import com.zalsafen.nitro.nitrobom.common.ParamMapItem;
import com.zalsafen.nitro.nitrobom.deff.NitroBomProduct;
import com.zalsafen.nitro.ui.common.Ui;
import com.zalsafen.spreadsheet.ISpreadsheetAccess;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.stream.Collectors;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.Test;

/**
 * B1, B3-B5, B7: export, the workbook, the parameter map, the non-English check.
 */
class BomExportTest extends BomTestBase {

	private static List<String> row(List<List<String>> rows, int i) {
		return rows.get(i);
	}

	@Test
	void exportReportsWritesTheReportsOfTheActiveAssembly() throws Exception {
		File file = new File(dir, "report.xlsx");
		assertEquals("report.xlsx", bom.createNewSpreadsheet(file.getPath()));
		BomConfig config = bom.getConfig();
		// With the export map on, only the mapped parameters are written, under their labels and
		// in the order they were added, after the LEVEL column.
		config.setApplyExportMap(true);
		config.addParamMapValue("$COMPONENT", "ITEM");
		config.addParamMapValue("PART_NO", "PART NUMBER");
		config.addParamMapValue("$QTY", "COUNT");
		config.addParamMapValue("DESCRIPTION", "DESCRIPTION");
		config.setLevelwaveSum(false);
		config.setLevelTypeFull(BomConfig.LEVEL_SINGLE);
		showSettings(file.getPath());

		press(window.exportReports);

		assertEquals(List.of(), shown);
		List<List<String>> full = read(file, "Full");
		assertEquals(List.of("LEVEL", "ITEM", "PART NUMBER", "COUNT", "DESCRIPTION"), row(full, 0));
		assertEquals(List.of("1", "PLATE_ASSY.ASM", "A-1000", "1", "Bolted plate assembly"), row(full, 1));
		assertEquals(List.of("1.3", "BOLT_KIT.ASM", "K-0808", "1", "Bolt kit M8"), row(full, 4));
		assertEquals(List.of("1.3.3", "WASHER_M8.PRT", "ISO7089-8", "1", "Washer M8"), row(full, 7));
		// 24 rows: 1 header, 3 for the top assembly and both plates, and 5 for each of the 4 bolt
		// kits (the kit, its bolt, two washers, its nut).
		assertEquals(1 + 3 + 4 * 5, full.size());
		List<List<String>> summary = read(file, "Summary");
		// The Summary lists each model once, with its quantity under its parent: BOLT_KIT.ASM 4
		// for four instances, WASHER_M8.PRT 2 per kit.
		assertEquals(Arrays.asList("PLATE_ASSY.ASM 1", "BASE_PLATE.PRT 1", "COVER_PLATE.PRT 1", "BOLT_KIT.ASM 4",
				"BOLT_M8X30.PRT 1", "WASHER_M8.PRT 2", "NUT_M8.PRT 1"),
				summary.subList(1, summary.size()).stream().map(r -> r.get(0) + " " + r.get(2)).collect(Collectors.toList()));
		assertEquals(List.of("BASE_PLATE.PRT", "P-1001", "1", "Base plate"), row(summary, 2));
		List<List<String>> total = read(file, "Total Items");
		// 8 washers in total: 2 per kit times 4 kits.
		assertEquals(List.of("WASHER_M8.PRT", "ISO7089-8", "8", "Washer M8"), row(total, 5));
		// ALL_PARAMS: every model once, with the mapped parameters
		assertEquals(List.of("COMPONENT", "PART NUMBER", "DESCRIPTION"), row(read(file, "ALL_PARAMS"), 0));
		// 8 rows: the header and the seven distinct models.
		assertEquals(8, read(file, "ALL_PARAMS").size());
		assertEquals(56, bom.getAppColors().size());
	}

	@Test
	void exportOptionsShapeTheReports() throws Exception {
		File file = new File(dir, "options.xlsx");
		BomConfig config = bom.getConfig();
		config.setReportFullBOM(false);
		config.setReportSummaryBOM(false);
		config.setReportTotalBOM(false);
		config.setReportAllParams(false);
		config.setDropextensions(true);
		config.setToplevelonly(true);
		config.setInvertCompQtyCol(true);
		config.setExportdesignatedonly(true);
		config.setLevelwaveFullSum(false);
		config.setIncludeparentcolFullSum(true);
		// the macro type chosen last is the one run (both radios used to stay selected)
		config.setExecuteMacroAfterExport(true);
		config.setMacroNameAfterExport("Refresh");
		// The macro type is set once before setBom and once after it. The single WARNING expected
		// below names the workbook macro, so only the later choice runs.
		config.setExportMacroType(BomConfig.MACRO_APP);
		window.setBom(bom);
		config.setExportMacroType(BomConfig.MACRO_WORKBOOK);
		showSettings(new File(dir, bom.getDefaultFilename()).getPath());

		press(window.exportReports);

		// No workbook was created by hand here, so the export writes to the default file name in
		// dir.
		List<List<String>> sum = read(new File(dir, bom.getDefaultFilename()), "Full-Sum");
		assertEquals(List.of("PARENT", "QTY", "COMPONENT", "DESCRIPTION", "MATERIAL", "PART_NO", "REVISION"), row(sum, 0));
		// Extensions are dropped, and the kit's quantity 4 sits beside its parent column.
		assertEquals(List.of("PLATE_ASSY", "4", "BOLT_KIT", "Bolt kit M8", "", "K-0808", ""), row(sum, 4));
		assertEquals(5, sum.size());
		assertEquals(List.of("Macro 'Refresh' was not run: runWorkbookMacro is not available in this stand-in"),
				messages.stream().filter(m -> m.getStatus() == NitroStatusMessage.WARNING)
						.map(NitroStatusMessage::getMessage).collect(Collectors.toList()));
	}

	@Test
	void filterAndSubSheetParametersOfTheModels() throws Exception {
		// NOREPORT as NITRO_BOM_FILTER takes the cover plate out of the reports, while
		// setIncludeInAllParams keeps it in ALL_PARAMS.
		model("COVER_PLATE.PRT").getParams().add(new ParameterData("NITRO_BOM_FILTER", "STRING", "NOREPORT", false));
		// NITRO_SUB_SHEET gives the kit's children their own sheet, named after the parameter
		// value Kit.
		model("BOLT_KIT.ASM").getParams().add(new ParameterData("NITRO_SUB_SHEET", "STRING", "Kit", false));
		File file = new File(dir, "filters.xlsx");
		bom.createNewSpreadsheet(file.getPath());
		BomConfig config = bom.getConfig();
		config.setApplyFilterParams(true);
		config.setIncludeInAllParams(true);
		config.setApplySubSheetParams(true);
		config.setLevelwaveFullSum(false);
		showSettings(file.getPath());

		press(window.exportReports);

		assertFalse(read(file, "Full").stream().anyMatch(r -> r.contains("COVER_PLATE.PRT")));
		assertTrue(read(file, "ALL_PARAMS").stream().anyMatch(r -> r.contains("COVER_PLATE.PRT")));
		assertEquals(List.of("PLATE_ASSY.ASM", "BASE_PLATE.PRT", "BOLT_KIT.ASM"),
				read(file, "Full-Sum").stream().skip(1).map(r -> r.get(0)).collect(Collectors.toList()));
		assertEquals(List.of("BOLT_M8X30.PRT 1", "WASHER_M8.PRT 2", "NUT_M8.PRT 1"),
				read(file, "Kit").stream().skip(1).map(r -> r.get(0) + " " + r.get(1)).collect(Collectors.toList()));
		ISpreadsheetAccess port = sheets.newAccessObject();
		port.setFile(file.getPath());
		port.open(false);
		// The sub-sheet's rows 2 to 4, one per kit child, are named NITRO_SUB_1 on the Kit sheet.
		assertEquals("$A$2:$K$4", port.getNamedRange("NITRO_SUB_1", "Kit"));
		port.close(false);
	}

	@Test
	void childrenOfAnUnreportedTopModelAreNumberedInTurn() throws Exception {
		// With the top assembly filtered out, its children take the first-level numbers 1, 2 and
		// 3, and the kit's children continue from 3 as 3.1.
		model("PLATE_ASSY.ASM").getParams().add(new ParameterData("NITRO_BOM_FILTER", "STRING", "NOREPORT", false));
		File file = new File(dir, "top.xlsx");
		bom.createNewSpreadsheet(file.getPath());
		bom.getConfig().setApplyFilterParams(true);
		bom.getConfig().setLevelTypeFull(BomConfig.LEVEL_SINGLE);
		showSettings(file.getPath());

		press(window.exportReports);

		assertEquals(List.of("1 BASE_PLATE.PRT", "2 COVER_PLATE.PRT", "3 BOLT_KIT.ASM", "3.1 BOLT_M8X30.PRT"),
				read(file, "Full").stream().skip(1).limit(4).map(r -> r.get(0) + " " + r.get(1)).collect(Collectors.toList()));
	}

	@Test
	void exportIsRefusedWithoutAWorkbookOrALicence() throws Exception {
		// A text file given as the workbook is refused with a single error dialog naming its path.
		File notes = new File(dir, "notes.txt");
		Files.writeString(notes.toPath(), "not a workbook");
		showSettings(notes.getPath());
		press(window.exportReports);
		assertEquals(List.of("error: Export Report error: '" + notes.getPath() + "' is not an Excel workbook (.xls, .xlsx or .xlsm)"),
				shown);

		shown.clear();
		// Without the BOM licence the export is refused with the licence error text after the
		// Export Report prefix.
		LicenceCache.remove(NitroBomProduct.PRODUCT);
		showSettings(new File(dir, bom.getDefaultFilename()).getPath());
		press(window.exportReports);
		assertTrue(shown.get(0).startsWith("error: Export Report error: " + LicenseUtil.licenseError), shown.toString());
	}

	@Test
	void workbookIsCreatedAndOpened() throws Exception {
		File file = new File(dir, "new.xls");
		assertEquals("new.xls", bom.createNewSpreadsheet(file.getPath()));
		assertTrue(file.isFile());
		bom.openSpreadsheet(file.getPath());
		// Opening a missing file throws SpreadsheetException naming the file.
		SpreadsheetException e = assertThrows(SpreadsheetException.class,
				() -> bom.openSpreadsheet(new File(dir, "missing.xlsx").getPath()));
		assertTrue(e.getMessage().contains("missing.xlsx"));
	}

	@Test
	void populateFillsTheParameterMap() throws Exception {
		ParameterMappings maps = window.parameterMappings;
		maps.init(bom.getConfig());
		press(button(maps, "Populate"));
		// Populate completes later, so the test waits until the local map holds 11 entries.
		waitFor(() -> maps.localMap.size() == 11);
		// a name entered by hand keeps its underscores
		Combo combo = (Combo) Arrays.stream(maps.getChildren()).filter(c -> c instanceof Combo).findFirst().get();
		combo.setText("SPEC_");
		Event enter = new Event();
		enter.character = '\r';
		// A KeyUp with a carriage return enters the combo's text as a new map entry.
		combo.notifyListeners(SWT.KeyUp, enter);

		BomConfig config = bom.getConfig();
		maps.fillConfig(config);
		// 12 entries: the 11 populated ones plus SPEC_, sorted so that the $ entries come first
		// and SPEC_ comes after REVISION.
		assertEquals(List.of("$COMPONENT", "$QTY", "ASSY_NOTE", "BOM_QTY", "DESCRIPTION", "MASS", "MATERIAL", "PART_NO",
				"PURCHASED", "RELEASED", "REVISION", "SPEC_"),
				config.getParamMap().stream().map(ParamMapItem::getParam).collect(Collectors.toList()));
		assertTrue(config.isApplyExportMap());
	}

	@Test
	void nonEnglishSpreadsheetIsReported() throws Exception {
		// The default locale is process-wide, so it is restored in finally for the later tests.
		Locale before = Locale.getDefault();
		try {
			Locale.setDefault(Locale.GERMANY);
			assertTrue(bom.checkNonEnglish());
			Locale.setDefault(Locale.US);
			assertFalse(bom.checkNonEnglish());
		} finally {
			Locale.setDefault(before);
		}
	}

	@Test
	void nonEnglishDialogOpensOnTheWindowsDisplayThenTheReportsAreWritten() throws Exception {
		File file = new File(dir, "german.xlsx");
		bom.createNewSpreadsheet(file.getPath());
		bom.getConfig().setNoNonEnglishDialog(false);
		showSettings(file.getPath());
		// Ui answers the warning dialog when it appears: it ticks Don't show this again, then
		// closes the dialog with GOT IT.
		Ui first = new Ui().on("VISUAL FORMAT WARNING", s -> {
			Ui.click(Ui.button(s, "Don't show this again"));
			Ui.click(Ui.button(s, "       GOT IT!       "));
		}).start();
		Locale before = Locale.getDefault();
		try {
			Locale.setDefault(Locale.GERMANY);
			press(window.exportReports);
			assertTrue(first.done());
			assertTrue(bom.getConfig().isNoNonEnglishDialog());
			assertTrue(read(file, "Full").size() > 1);
			// "Don't show this again" keeps it away on the next export
			Ui second = new Ui().on("VISUAL FORMAT WARNING", Shell::dispose).start();
			press(window.exportReports);
			assertFalse(second.done());
		} finally {
			Locale.setDefault(before);
		}
		assertEquals(List.of(), shown);
	}
}
