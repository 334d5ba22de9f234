package com.zalsafen.spreadsheet.poi;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zalsafen.nitro.common.SpreadsheetException;
import com.zalsafen.spreadsheet.ISpreadsheetAccess;
import com.zalsafen.spreadsheet.ISpreadsheetService;
import com.zalsafen.spreadsheet.SpreadsheetColor;
import com.zalsafen.spreadsheet.data.RangeLimits;
import com.zalsafen.spreadsheet.data.RawRowCollection;
import com.zalsafen.spreadsheet.internal.SpreadsheetService;

import org.apache.poi.hssf.util.HSSFColor;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.Color;
import org.apache.poi.ss.usermodel.FillPatternType;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;
import org.apache.poi.xssf.usermodel.XSSFColor;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The spreadsheet service as the program joins it: SpreadsheetService bound to the stand-in's
 * ISpreadsheetFunctionProvider, used through the access objects it hands out.
 */
class SpreadsheetServiceTest {
	@TempDir
	Path dir;

	private final ISpreadsheetService service = service();

	private static ISpreadsheetService service() {
		SpreadsheetService service = new SpreadsheetService();
		service.setFuncProvider(new PoiFunctionProvider());
		return service;
	}

	private ISpreadsheetAccess port(String file) {
		ISpreadsheetAccess port = service.newAccessObject();
		port.setDirectory(dir.toString());
		port.setFile(file);
		return port;
	}

	@ParameterizedTest
	@ValueSource(strings = { "xls", "xlsx" })
	void createWriteColorSaveReopenRead(String ext) throws Exception {
		ISpreadsheetAccess port = port("bom." + ext);
		port.newExcelFile(false);
		port.addWorksheet("Report", 0);
		port.addWorksheet("Params", 0);
		assertEquals(List.of("Sheet1", "Report", "Params"), port.getWorksheetNames(null));
		assertTrue(port.selectWorksheet("Report", false));
		assertFalse(port.selectWorksheet("Missing", false));

		port.setForceText(false);
		RawRowCollection rows = new RawRowCollection();
		rows.setValue(1, 1, "Name");
		rows.setValue(1, 2, "Qty");
		rows.setValue(1, 3, "Keep");
		rows.setValue(2, 1, "PART_A");
		rows.setValue(2, 2, "3");
		rows.setValue(2, 3, true);
		rows.setValue(3, 1, "PART_B");
		rows.setValue(3, 2, "4.5");
		port.writeToWorksheet(rows);
		port.writeFormula("B4:C4", "=SUM(B2:B3)");
		SpreadsheetColor red = service.getAllowedColors().findColor(255, 0, 0);
		port.setRangeColors(port.rangeref(1, 1, 3, 1), red.getColorId());
		port.setRangeColorsRGB("A2:C3", port.RGB(0, 0, 255));
		port.addNamedRanges(null, Map.of("NITRO_SUB_1", "A2:C3"));
		port.save();
		port.close(false);

		ISpreadsheetAccess again = port("bom." + ext);
		again.open(false);
		assertEquals(3, again.getNumWorksheets());
		assertTrue(again.selectWorksheet("Report"));
		RawRowCollection back = again.readWorksheet();
		assertEquals("PART_A", back.getValue(2, 1));
		assertEquals("3", back.getValue(2, 2));
		assertEquals(Boolean.TRUE, back.getBooleanValue(2, 3));
		assertEquals("7.5", back.getValue(4, 2));
		assertEquals("0", back.getValue(4, 3), "the relative reference moves with the cell: SUM(C2:C3)");
		assertEquals("=SUM(C2:C3)", again.readRangeFormulas("C4").getValue(4, 3));
		RangeLimits used = again.getUsedRange();
		assertArrayEquals(new int[] { 1, 1, 4, 3 }, new int[] { used.startrow, used.startcol, used.rowlimit, used.collimit });
		assertEquals(4, again.getMaxRow("B"));
		assertEquals("$A$2:$C$3", again.getNamedRange("NITRO_SUB_1", null));
		assertEquals("PART_B", again.readRange("NITRO_SUB_1").getValue(3, 1));
		assertEquals(List.of("bom." + ext), again.getWorkbookNames());
		again.close(false);

		try (Workbook wb = WorkbookFactory.create(dir.resolve("bom." + ext).toFile())) {
			assertArrayEquals(new int[] { 255, 0, 0 }, fill(wb.getSheet("Report").getRow(0).getCell(2).getCellStyle()));
			assertArrayEquals(new int[] { 0, 0, 255 }, fill(wb.getSheet("Report").getRow(2).getCell(0).getCellStyle()));
		}
	}

	private static int[] fill(CellStyle style) {
		assertEquals(FillPatternType.SOLID_FOREGROUND, style.getFillPattern());
		Color color = style.getFillForegroundColorColor();
		if (color instanceof XSSFColor) {
			byte[] rgb = ((XSSFColor) color).getRGB();
			return new int[] { rgb[0] & 0xFF, rgb[1] & 0xFF, rgb[2] & 0xFF };
		}
		short[] t = ((HSSFColor) color).getTriplet();
		return new int[] { t[0], t[1], t[2] };
	}

	@Test
	void missingFileIsASpreadsheetExceptionWithAMessage() {
		ISpreadsheetAccess port = port(dir.resolve("missing.xlsx").toString());
		SpreadsheetException e = assertThrows(SpreadsheetException.class, () -> port.open(false));
		assertTrue(e.getMessage().contains("missing.xlsx"), e.getMessage());
		assertFalse(Files.exists(dir.resolve("missing.xlsx")));
	}

	@Test
	void forcedTextCloseWithoutSaveAndMembersTheStandInLacks() throws Exception {
		ISpreadsheetAccess port = port("cell.xlsx");
		port.newExcelFile(false);
		assertNull(port.getWorkbookName(), "never saved");
		port.writeRange("A1", "=1+1");
		port.save();
		port.writeRange("A2", "changed");
		port.close(false);

		ISpreadsheetAccess again = port(dir.resolve("cell.xlsx").toString());
		again.open(false);
		RawRowCollection back = again.readWorksheet();
		assertEquals("=1+1", back.getValue(1, 1), "force text is on by default");
		assertNull(back.getValue(2, 1), "closed without saving");
		SpreadsheetException e = assertThrows(SpreadsheetException.class, () -> again.runWorkbookMacro("Refresh"));
		assertEquals("runWorkbookMacro is not available in this stand-in", e.getMessage());
		assertThrows(SpreadsheetException.class, () -> again.deleteNamedRange("NOT_THERE", null, true));
		again.close(false);
	}

	@Test
	void referencesAreColumnFirst() throws Exception {
		ISpreadsheetAccess port = port("refs.xlsx");
		assertEquals("B3", port.cellref(2, 3));
		assertEquals("$AB$12", port.cellref(28, 12, true, true));
		assertEquals("'My Sheet'!A2:C4", port.sheetrangeref("My Sheet", 1, 2, 3, 4));
		assertEquals(28, port.letterToColNum("AB"));
		assertEquals("XFD", port.colNumToLetter(16384));
		assertArrayEquals(new int[] { 1, 2, 3, 4 }, port.rangerefToColRow("Sheet1!$C$4:A2"));
		assertEquals("A1:C4", port.addRange("A1:C2", "A3:C4"));
		assertNull(port.addRange("A1:A2", "B1:B1"), "an L shape is no range");
		assertEquals("B5:C9", port.partialRangerefToRangeref("B:C", limits(5, 9)));
		assertThrows(SpreadsheetException.class, () -> port.cellref(0, 1));
	}

	private static RangeLimits limits(int startrow, int rowlimit) {
		RangeLimits rl = new RangeLimits();
		rl.startrow = startrow;
		rl.rowlimit = rowlimit;
		return rl;
	}

	@Test
	void nonEnglishFunctionsFollowTheDefaultLocale() throws Exception {
		ISpreadsheetAccess port = port("locale.xlsx");
		Locale before = Locale.getDefault();
		try {
			Locale.setDefault(Locale.GERMANY);
			assertTrue(port.useNonEnglishFunctions());
			assertEquals(";", port.getListSeparator());
			Locale.setDefault(Locale.US);
			assertFalse(port.useNonEnglishFunctions());
			assertEquals(",", port.getListSeparator());
		} finally {
			Locale.setDefault(before);
		}
	}
}
