/*
 * Stand-in for the spreadsheet program's automation bridge, which is not available here: ISpreadsheetFunctions
 * carried out with Apache POI (embedded in this bundle) on real .xls and .xlsx/.xlsm files, without the
 * program. Workbooks, worksheets, cell values and formulas, clearing, used ranges, named ranges, colors,
 * fonts, number formats, column and row sizes, panes and the reference helpers do real work. Members that
 * need the running program (macros, add-ins, pivot tables, queries, tables, windows, selection, clipboard
 * and the like) throw SpreadsheetException("... not available in this stand-in").
 */
package com.zalsafen.spreadsheet.poi;

import com.zalsafen.nitro.common.NitroException;
import com.zalsafen.nitro.common.SpreadsheetException;
import com.zalsafen.spreadsheet.ISpreadsheetAccess;
import com.zalsafen.spreadsheet.ISpreadsheetFunctions;
import com.zalsafen.spreadsheet.data.AddinData;
import com.zalsafen.spreadsheet.data.HyperlinkData;
import com.zalsafen.spreadsheet.data.RangeLimits;
import com.zalsafen.spreadsheet.data.RawRowCollection;
import com.zalsafen.spreadsheet.data.RawRowData;
import com.zalsafen.spreadsheet.data.SpreadsheetBorder;
import com.zalsafen.spreadsheet.data.SpreadsheetFill;
import com.zalsafen.spreadsheet.data.SpreadsheetFont;
import com.zalsafen.spreadsheet.data.TableStyleFlags;

import org.apache.poi.hssf.usermodel.HSSFEvaluationWorkbook;
import org.apache.poi.hssf.usermodel.HSSFPalette;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.formula.FormulaParser;
import org.apache.poi.ss.formula.FormulaParsingWorkbook;
import org.apache.poi.ss.formula.FormulaRenderer;
import org.apache.poi.ss.formula.FormulaRenderingWorkbook;
import org.apache.poi.ss.formula.FormulaType;
import org.apache.poi.ss.formula.ptg.AreaPtgBase;
import org.apache.poi.ss.formula.ptg.Ptg;
import org.apache.poi.ss.formula.ptg.RefPtgBase;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.CellType;
import org.apache.poi.ss.usermodel.FillPatternType;
import org.apache.poi.ss.usermodel.Font;
import org.apache.poi.ss.usermodel.FormulaError;
import org.apache.poi.ss.usermodel.FormulaEvaluator;
import org.apache.poi.ss.usermodel.Name;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;
import org.apache.poi.ss.util.NumberToTextConverter;
import org.apache.poi.xssf.usermodel.XSSFCellStyle;
import org.apache.poi.xssf.usermodel.XSSFColor;
import org.apache.poi.xssf.usermodel.XSSFEvaluationWorkbook;
import org.apache.poi.xssf.usermodel.XSSFFont;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.apache.poi.xssf.usermodel.XSSFWorkbookType;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Consumer;

/**
 * Each port keeps its workbook in its sheet data (PoiWorkbookData). Rows and columns are one-based, as in
 * RawRowCollection; the rowids of a collection are worksheet rows. The active worksheet is the workbook's
 * active sheet. Color ids are the spreadsheet program's palette (1 to 56); RGB colors are packed as
 * red | green << 8 | blue << 16.
 */
public class PoiSpreadsheetFunctions implements ISpreadsheetFunctions {

	/**
	 * The 56 palette colors, by color id (entry 0 is unused): the default palette of an .xls workbook,
	 * where color id n has palette index n + 7.
	 */
	static final int[][] PALETTE = new int[57][];

	static {
		try (HSSFWorkbook wb = new HSSFWorkbook()) {
			HSSFPalette palette = wb.getCustomPalette();
			for (int id = 1; id < PALETTE.length; id++) {
				short[] t = palette.getColor((short) (id + 7)).getTriplet();
				PALETTE[id] = new int[] { t[0], t[1], t[2] };
			}
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * The workbooks open through any port, for getWorkbookNames().
	 */
	private static final List<PoiWorkbookData> OPEN = new ArrayList<PoiWorkbookData>();

	/**
	 * A rectangle of one worksheet, zero-based and inclusive. allRows is set for whole columns, allCols
	 * for whole rows.
	 */
	private static class Area {
		Sheet sheet;
		int r1, c1, r2, c2;
		boolean allRows, allCols;
	}

	private interface Work<T> {
		T run() throws NitroException;
	}

	private interface VoidWork {
		void run() throws NitroException;
	}

	// ------------------------------------------------------------------ common helpers

	private static SpreadsheetException notAvailable(String member) {
		return new SpreadsheetException(member + " is not available in this stand-in");
	}

	/**
	 * Runs a piece of work on the workbook, turning POI's unchecked errors into a SpreadsheetException
	 * with a message.
	 */
	private static <T> T poi(String member, Work<T> work) throws NitroException {
		try {
			return work.run();
		} catch (RuntimeException e) {
			String msg = e.getMessage() == null ? e.getClass().getSimpleName() : e.getMessage();
			throw new SpreadsheetException(member + " failed: " + msg, e);
		}
	}

	private static void poiDo(String member, VoidWork work) throws NitroException {
		poi(member, () -> {
			work.run();
			return null;
		});
	}

	private static PoiWorkbookData data(ISpreadsheetAccess port) throws SpreadsheetException {
		if (!(port.getSheetData() instanceof PoiWorkbookData))
			throw new SpreadsheetException("The access object has no spreadsheet session of this handler");
		return (PoiWorkbookData) port.getSheetData();
	}

	private static Workbook wb(ISpreadsheetAccess port) throws SpreadsheetException {
		PoiWorkbookData d = data(port);
		if (d.workbook == null)
			throw new SpreadsheetException("No workbook is open");
		return d.workbook;
	}

	private static Sheet active(ISpreadsheetAccess port) throws SpreadsheetException {
		Workbook wb = wb(port);
		return wb.getSheetAt(wb.getActiveSheetIndex());
	}

	private static Sheet sheet(Workbook wb, String name) throws SpreadsheetException {
		Sheet sheet = name == null ? null : wb.getSheet(name);
		if (sheet == null)
			throw new SpreadsheetException("The worksheet " + name + " does not exist");
		return sheet;
	}

	/**
	 * The workbook file of the port: getFile(), resolved against getDirectory() unless it is absolute.
	 */
	private static File resolve(ISpreadsheetAccess port) throws SpreadsheetException {
		String name = port.getFile();
		if (name == null || name.trim().isEmpty())
			throw new SpreadsheetException("No spreadsheet file is set");
		File file = new File(name);
		if (!file.isAbsolute() && port.getDirectory() != null)
			file = new File(port.getDirectory(), name);
		return file.getAbsoluteFile();
	}

	private static String extension(File file) {
		String name = file.getName().toLowerCase(Locale.ROOT);
		int dot = name.lastIndexOf('.');
		return dot < 0 ? "" : name.substring(dot + 1);
	}

	private static void setActive(Workbook wb, int index) {
		wb.setActiveSheet(index);
		wb.setSelectedTab(index);
	}

	/**
	 * Finds a defined name: with sheet null at the workbook level, else local to that worksheet.
	 */
	private static Name findName(Workbook wb, String name, Sheet sheet) {
		int index = sheet == null ? -1 : wb.getSheetIndex(sheet);
		for (Name n : wb.getAllNames()) {
			if (n.getNameName().equalsIgnoreCase(name) && n.getSheetIndex() == index)
				return n;
		}
		return null;
	}

	/**
	 * Resolves "Sheet.Name" to the worksheet and the name local to it, or null when the text has no such form.
	 */
	private static Object[] splitLocalName(Workbook wb, String name) {
		int dot = name.indexOf('.');
		if (dot > 0 && wb.getSheet(name.substring(0, dot)) != null)
			return new Object[] { wb.getSheet(name.substring(0, dot)), name.substring(dot + 1) };
		return null;
	}

	/**
	 * Resolves a range of the port's workbook: a cell, area, whole-column or whole-row reference with an
	 * optional worksheet part, or a defined name (local to the active worksheet first, then the workbook's).
	 */
	private static Area area(ISpreadsheetAccess port, String range) throws SpreadsheetException {
		Workbook wb = wb(port);
		if (range == null || range.trim().isEmpty())
			throw new SpreadsheetException("No range is given");
		String ref = range.trim();
		if (ref.startsWith("="))
			ref = ref.substring(1);
		if (PoiReferences.range(ref) == null) {
			Object[] local = splitLocalName(wb, ref);
			Name name = local != null ? findName(wb, (String) local[1], (Sheet) local[0]) : findName(wb, ref, active(port));
			if (name == null && local == null)
				name = findName(wb, ref, null);
			if (name == null || PoiReferences.range(name.getRefersToFormula()) == null)
				throw new SpreadsheetException("The range " + range + " is not a valid reference or range name");
			ref = name.getRefersToFormula();
		}
		String sheetName = PoiReferences.sheetPart(ref);
		Area a = new Area();
		a.sheet = sheetName == null ? active(port) : sheet(wb, sheetName);
		int[] r = PoiReferences.range(ref);
		a.allRows = r[1] == 1 && r[3] == PoiReferences.MAX_ROWS;
		a.allCols = r[0] == 1 && r[2] == PoiReferences.MAX_COLS;
		int maxRow = wb.getSpreadsheetVersion().getMaxRows();
		int maxCol = wb.getSpreadsheetVersion().getMaxColumns();
		a.r1 = r[1] - 1;
		a.c1 = r[0] - 1;
		a.r2 = a.allRows ? maxRow - 1 : r[3] - 1;
		a.c2 = a.allCols ? maxCol - 1 : r[2] - 1;
		if (a.r2 >= maxRow || a.c2 >= maxCol)
			throw new SpreadsheetException("The range " + range + " is outside the worksheet");
		return a;
	}

	private static Area whole(Sheet sheet) {
		Area a = new Area();
		a.sheet = sheet;
		a.r2 = sheet.getWorkbook().getSpreadsheetVersion().getMaxRows() - 1;
		a.c2 = sheet.getWorkbook().getSpreadsheetVersion().getMaxColumns() - 1;
		a.allRows = true;
		a.allCols = true;
		return a;
	}

	private static int defaultStyleIndex(Workbook wb) {
		return wb instanceof HSSFWorkbook ? 0x0F : 0;
	}

	/**
	 * The extent of the cells of an area: with values only, the non-blank cells, else every cell that has a
	 * value or a format. Returns {r1, c1, r2, c2} zero-based, or null when there is none.
	 */
	private static int[] extent(Area a, boolean valuesOnly) {
		int[] e = null;
		int plain = defaultStyleIndex(a.sheet.getWorkbook());
		for (Row row : a.sheet) {
			if (row.getRowNum() < a.r1 || row.getRowNum() > a.r2)
				continue;
			for (Cell cell : row) {
				int c = cell.getColumnIndex();
				if (c < a.c1 || c > a.c2)
					continue;
				boolean blank = cell.getCellType() == CellType.BLANK
						|| (cell.getCellType() == CellType.STRING && cell.getStringCellValue().isEmpty());
				if (blank && (valuesOnly || cell.getCellStyle().getIndex() == plain))
					continue;
				int r = row.getRowNum();
				if (e == null)
					e = new int[] { r, c, r, c };
				e[0] = Math.min(e[0], r);
				e[1] = Math.min(e[1], c);
				e[2] = Math.max(e[2], r);
				e[3] = Math.max(e[3], c);
			}
		}
		return e;
	}

	/**
	 * Visits the cells of an area. With create, missing cells are made; whole rows and columns then stop at
	 * the worksheet's used range, so a whole column is not filled down to the last worksheet row.
	 */
	private static void forEachCell(Area a, boolean create, Consumer<Cell> action) {
		if (!create) {
			for (Row row : a.sheet) {
				if (row.getRowNum() < a.r1 || row.getRowNum() > a.r2)
					continue;
				List<Cell> cells = new ArrayList<Cell>();
				for (Cell cell : row) {
					if (cell.getColumnIndex() >= a.c1 && cell.getColumnIndex() <= a.c2)
						cells.add(cell);
				}
				cells.forEach(action);
			}
			return;
		}
		int r2 = a.r2;
		int c2 = a.c2;
		if (a.allRows || a.allCols) {
			int[] used = extent(whole(a.sheet), false);
			if (used == null)
				return;
			r2 = a.allRows ? Math.min(r2, used[2]) : r2;
			c2 = a.allCols ? Math.min(c2, used[3]) : c2;
		}
		for (int r = a.r1; r <= r2; r++) {
			for (int c = a.c1; c <= c2; c++)
				action.accept(cellAt(a.sheet, r, c));
		}
	}

	private static Cell cellAt(Sheet sheet, int r, int c) {
		Row row = sheet.getRow(r);
		if (row == null)
			row = sheet.createRow(r);
		Cell cell = row.getCell(c);
		return cell != null ? cell : row.createCell(c);
	}

	/**
	 * Writes one value as the spreadsheet program takes a typed-in value: boolean cells stay booleans;
	 * with forceText everything else is text; otherwise "=..." is a formula, a number is a number,
	 * TRUE/FALSE are booleans and the rest is text. An empty string empties the cell.
	 */
	private static void putValue(Cell cell, String value, boolean bool, boolean forceText) {
		if (bool) {
			cell.setCellValue(RawRowData.BOOL_TRUE.equals(value));
		}
		else if (value.isEmpty()) {
			cell.setBlank();
		}
		else if (forceText) {
			cell.setCellValue(value);
		}
		else if (value.startsWith("=") && value.length() > 1) {
			cell.setCellFormula(value.substring(1));
		}
		else if (value.trim().matches("[+-]?(\\d+\\.?\\d*|\\.\\d+)([eE][+-]?\\d+)?")) {
			cell.setCellValue(Double.parseDouble(value.trim()));
		}
		else if (value.equalsIgnoreCase("true") || value.equalsIgnoreCase("false")) {
			cell.setCellValue(Boolean.parseBoolean(value));
		}
		else {
			cell.setCellValue(value);
		}
	}

	/**
	 * Reads a cell's value into the collection: numbers as the spreadsheet program shows them in the
	 * General format, booleans as boolean cells, formulas as their (evaluated) result, errors as "#N/A" etc.
	 * With formulas set, formula cells give their formula text instead.
	 */
	private static void getValue(Cell cell, FormulaEvaluator eval, boolean formulas, RawRowCollection rr) {
		int row = cell.getRowIndex() + 1;
		int col = cell.getColumnIndex() + 1;
		CellType type = cell.getCellType();
		if (type == CellType.FORMULA && formulas) {
			rr.setValue(row, col, "=" + cell.getCellFormula());
			return;
		}
		if (type == CellType.FORMULA) {
			try {
				type = eval.evaluateFormulaCell(cell);
			} catch (RuntimeException e) {
				type = cell.getCachedFormulaResultType();
			}
		}
		switch (type) {
		case STRING:
			if (!cell.getStringCellValue().isEmpty())
				rr.setValue(row, col, cell.getStringCellValue());
			break;
		case NUMERIC:
			rr.setValue(row, col, NumberToTextConverter.toText(cell.getNumericCellValue()));
			break;
		case BOOLEAN:
			rr.setValue(row, col, cell.getBooleanCellValue());
			break;
		case ERROR:
			rr.setValue(row, col, FormulaError.forInt(cell.getErrorCellValue()).getString());
			break;
		default:
			break;
		}
	}

	private static RawRowCollection read(Area a, boolean formulas) {
		RawRowCollection rr = new RawRowCollection();
		FormulaEvaluator eval = a.sheet.getWorkbook().getCreationHelper().createFormulaEvaluator();
		forEachCell(a, false, cell -> getValue(cell, eval, formulas, rr));
		rr.calcLimits();
		rr.startrow = a.r1 + 1;
		rr.startcol = a.c1 + 1;
		int[] e = extent(a, false);
		rr.rowlimit = a.allRows ? (e == null ? 1 : e[2] + 1) : a.r2 + 1;
		rr.collimit = a.allCols ? (e == null ? 1 : e[3] + 1) : a.c2 + 1;
		return rr;
	}

	private static void write(Sheet sheet, RawRowCollection rr, int rowOffset, int colOffset, Area clip, int onlyCol,
			boolean forceText) throws SpreadsheetException {
		for (RawRowData row : rr.getData()) {
			for (int col = 1; col <= row.size(); col++) {
				String value = row.getValue(col);
				if (value == null || (onlyCol > 0 && col != onlyCol))
					continue;
				int r = row.rowid - 1 + rowOffset;
				int c = col - 1 + colOffset;
				if (r < 0)
					throw new SpreadsheetException("Row " + row.rowid + " is not a worksheet row");
				if (clip != null && (r > clip.r2 || c > clip.c2))
					continue;
				putValue(cellAt(sheet, r, c), value, row.isBoolean(col), forceText);
			}
		}
	}

	// ------------------------------------------------------------------ styles, fonts and colors

	/**
	 * Gives the cell a copy of its style with one change. Copies are shared by key per workbook.
	 */
	private static void restyle(PoiWorkbookData d, Cell cell, String key, Consumer<CellStyle> change) {
		CellStyle base = cell.getCellStyle();
		String k = base.getIndex() + "|" + key;
		CellStyle style = d.styles.get(k);
		if (style == null) {
			style = d.workbook.createCellStyle();
			style.cloneStyleFrom(base);
			change.accept(style);
			d.styles.put(k, style);
		}
		cell.setCellStyle(style);
	}

	/**
	 * Gives the cell a copy of its font with one change.
	 */
	private static void refont(PoiWorkbookData d, Cell cell, String key, Consumer<Font> change) {
		Workbook wb = d.workbook;
		Font base = wb.getFontAt(cell.getCellStyle().getFontIndex());
		String k = base.getIndex() + "|" + key;
		Font font = d.fonts.get(k);
		if (font == null) {
			font = wb.createFont();
			font.setFontName(base.getFontName());
			font.setFontHeight(base.getFontHeight());
			font.setBold(base.getBold());
			font.setItalic(base.getItalic());
			font.setUnderline(base.getUnderline());
			font.setStrikeout(base.getStrikeout());
			font.setTypeOffset(base.getTypeOffset());
			font.setCharSet(base.getCharSet());
			font.setColor(base.getColor());
			if (base instanceof XSSFFont && ((XSSFFont) base).getXSSFColor() != null)
				((XSSFFont) font).setColor(((XSSFFont) base).getXSSFColor());
			change.accept(font);
			d.fonts.put(k, font);
		}
		Font f = font;
		restyle(d, cell, "font" + f.getIndex(), s -> s.setFont(f));
	}

	private static int[] unpack(int rgb) {
		return new int[] { rgb & 0xFF, (rgb >> 8) & 0xFF, (rgb >> 16) & 0xFF };
	}

	private static int[] paletteColor(int colorId) throws SpreadsheetException {
		if (colorId < 1 || colorId >= PALETTE.length)
			throw new SpreadsheetException("Color id " + colorId + " is not one of the allowed colors (1-56)");
		return PALETTE[colorId];
	}

	/**
	 * The palette index nearest to the color, for .xls workbooks, which hold only palette colors.
	 */
	private static short hssfIndex(Workbook wb, int[] rgb) {
		return ((HSSFWorkbook) wb).getCustomPalette().findSimilarColor(rgb[0], rgb[1], rgb[2]).getIndex();
	}

	private static XSSFColor xssfColor(int[] rgb) {
		return new XSSFColor(new byte[] { (byte) rgb[0], (byte) rgb[1], (byte) rgb[2] }, null);
	}

	/**
	 * Fills the cells of the range with the color, or removes the fill when rgb is null.
	 */
	private static void fill(ISpreadsheetAccess port, Area a, int[] rgb) throws SpreadsheetException {
		PoiWorkbookData d = data(port);
		String key = rgb == null ? "nofill" : "fill" + rgb[0] + "," + rgb[1] + "," + rgb[2];
		forEachCell(a, true, cell -> fillCell(d, cell, key, rgb));
	}

	private static void fillCell(PoiWorkbookData d, Cell cell, String key, int[] rgb) {
		restyle(d, cell, key, s -> {
			if (rgb == null) {
				s.setFillPattern(FillPatternType.NO_FILL);
				return;
			}
			if (s instanceof XSSFCellStyle)
				((XSSFCellStyle) s).setFillForegroundColor(xssfColor(rgb));
			else
				s.setFillForegroundColor(hssfIndex(d.workbook, rgb));
			s.setFillPattern(FillPatternType.SOLID_FOREGROUND);
		});
	}

	private static void fontColor(PoiWorkbookData d, Cell cell, int[] rgb) {
		refont(d, cell, "color" + rgb[0] + "," + rgb[1] + "," + rgb[2], f -> {
			if (f instanceof XSSFFont)
				((XSSFFont) f).setColor(xssfColor(rgb));
			else
				f.setColor(hssfIndex(d.workbook, rgb));
		});
	}

	/**
	 * A color of setCellColors: "r,g,b", or a color id; a value below 1 means no color.
	 */
	private static int[] cellColor(String value) throws SpreadsheetException {
		String[] parts = value.trim().split("\\s*,\\s*");
		try {
			if (parts.length == 3)
				return new int[] { Integer.parseInt(parts[0]), Integer.parseInt(parts[1]), Integer.parseInt(parts[2]) };
			int id = Integer.parseInt(parts[0]);
			return id < 1 ? null : paletteColor(id);
		} catch (NumberFormatException e) {
			throw new SpreadsheetException("The color " + value + " is neither r,g,b nor a color id");
		}
	}

	// ------------------------------------------------------------------ workbook files

	private static Workbook load(File file) throws SpreadsheetException {
		Thread thread = Thread.currentThread();
		ClassLoader tccl = thread.getContextClassLoader();
		thread.setContextClassLoader(PoiSpreadsheetFunctions.class.getClassLoader());
		try (InputStream in = new FileInputStream(file)) {
			return WorkbookFactory.create(in);
		} catch (IOException | RuntimeException e) {
			throw new SpreadsheetException("The spreadsheet file " + file.getPath() + " cannot be opened: " + e.getMessage(), e);
		} finally {
			thread.setContextClassLoader(tccl);
		}
	}

	private static Workbook create(File file) {
		Thread thread = Thread.currentThread();
		ClassLoader tccl = thread.getContextClassLoader();
		thread.setContextClassLoader(PoiSpreadsheetFunctions.class.getClassLoader());
		try {
			String ext = extension(file);
			Workbook wb = ext.equals("xls") ? new HSSFWorkbook()
					: new XSSFWorkbook(ext.equals("xlsm") ? XSSFWorkbookType.XLSM : XSSFWorkbookType.XLSX);
			wb.createSheet("Sheet1");
			return wb;
		} finally {
			thread.setContextClassLoader(tccl);
		}
	}

	private static void open(ISpreadsheetAccess port, Workbook wb, File file, boolean onDisk) throws SpreadsheetException {
		PoiWorkbookData d = data(port);
		drop(d);
		d.workbook = wb;
		d.file = file;
		d.onDisk = onDisk;
		synchronized (OPEN) {
			OPEN.add(d);
		}
	}

	/**
	 * Forgets the port's workbook without saving it.
	 */
	private static void drop(PoiWorkbookData d) {
		if (d.workbook instanceof XSSFWorkbook)
			((XSSFWorkbook) d.workbook).getPackage().revert();
		else if (d.workbook != null) {
			try {
				d.workbook.close();
			} catch (IOException e) {
				// nothing was written, so nothing is lost
			}
		}
		synchronized (OPEN) {
			OPEN.remove(d);
		}
		d.clear();
	}

	/**
	 * Writes the workbook to a temporary file beside the target, then moves it over the target.
	 */
	private static void writeFile(PoiWorkbookData d, File target) throws SpreadsheetException {
		File dir = target.getAbsoluteFile().getParentFile();
		if (dir == null || !dir.isDirectory())
			throw new SpreadsheetException("The folder of " + target.getPath() + " does not exist");
		File tmp = null;
		try {
			tmp = File.createTempFile(".nitro", ".tmp", dir);
			d.workbook.setForceFormulaRecalculation(true);
			try (OutputStream out = Files.newOutputStream(tmp.toPath())) {
				d.workbook.write(out);
			}
			Files.move(tmp.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
		} catch (IOException | RuntimeException e) {
			if (tmp != null)
				tmp.delete();
			throw new SpreadsheetException("The spreadsheet file " + target.getPath() + " cannot be saved: " + e.getMessage(), e);
		}
		d.file = target.getAbsoluteFile();
		d.onDisk = true;
	}

	// ------------------------------------------------------------------ session

	@Override
	public Object makeDataObject() {
		return new PoiWorkbookData();
	}

	/**
	 * Opens the port's file (getFile() in getDirectory()); a missing file is an error.
	 */
	@Override
	public void openExcel(ISpreadsheetAccess port, boolean visible) throws NitroException {
		// visible has no effect in this stub: no program window exists, and POI reads the file
		// into memory, whereas the spreadsheet program would open the workbook in a window that
		// visible shows or hides.
		File file = resolve(port);
		if (!file.isFile())
			throw new SpreadsheetException("The spreadsheet file " + file.getPath() + " does not exist");
		open(port, load(file), file, true);
	}

	@Override
	public void openExcelFile(ISpreadsheetAccess port, boolean visible) throws NitroException {
		openExcel(port, visible);
	}

	@Override
	public boolean isFileOpen(ISpreadsheetAccess port) throws NitroException {
		return data(port).workbook != null;
	}

	/**
	 * Makes a new workbook with one worksheet, "Sheet1", for the port's file: .xls, .xlsm or else .xlsx by
	 * its extension. It is written when saved.
	 */
	@Override
	public void newExcelFile(ISpreadsheetAccess port, boolean visible) throws NitroException {
		File file = resolve(port);
		open(port, create(file), file, false);
	}

	@Override
	public void activateWorkbook(ISpreadsheetAccess port) throws NitroException {
		throw notAvailable("activateWorkbook");
	}

	@Override
	public String getWorkbookName(ISpreadsheetAccess port) throws NitroException {
		PoiWorkbookData d = data(port);
		return d.workbook != null && d.onDisk ? d.file.getPath() : null;
	}

	@Override
	public void appVisible(ISpreadsheetAccess port) throws NitroException {
		throw notAvailable("appVisible");
	}

	@Override
	public void saveFileAs(ISpreadsheetAccess port) throws NitroException {
		wb(port);
		writeFile(data(port), data(port).file);
	}

	/**
	 * Saves under a new name: filename in the folder fullPath, or fullPath alone when it already ends with
	 * the file name or no file name is given. The extension decides the format (the code is not needed); a
	 * name without one gets the workbook's own. An .xls workbook stays .xls and an .xlsx/.xlsm one stays
	 * .xlsx/.xlsm. The port's file becomes the new name.
	 */
	@Override
	public void saveFileAs(ISpreadsheetAccess port, String fullPath, String filename, int format) throws NitroException {
		Workbook wb = wb(port);
		boolean noPath = fullPath == null || fullPath.isEmpty();
		boolean noName = filename == null || filename.isEmpty();
		if (noPath && noName)
			throw new SpreadsheetException("No file name is given to save the workbook as");
		File target;
		if (noPath)
			target = new File(filename);
		else if (noName || new File(fullPath).getName().equals(filename))
			target = new File(fullPath);
		else
			target = new File(fullPath, filename);
		if (!target.isAbsolute() && port.getDirectory() != null)
			target = new File(port.getDirectory(), target.getPath());
		String ext = extension(target);
		boolean xls = wb instanceof HSSFWorkbook;
		if (ext.isEmpty()) {
			ext = xls ? "xls" : ((XSSFWorkbook) wb).getWorkbookType() == XSSFWorkbookType.XLSM ? "xlsm" : "xlsx";
			target = new File(target.getPath() + "." + ext);
		}
		if (xls != ext.equals("xls") || (!xls && !ext.equals("xlsx") && !ext.equals("xlsm")))
			throw new SpreadsheetException("A " + (xls ? ".xls" : ".xlsx") + " workbook cannot be saved as " + target.getName()
					+ " in this stand-in");
		if (!xls)
			((XSSFWorkbook) wb).setWorkbookType(ext.equals("xlsm") ? XSSFWorkbookType.XLSM : XSSFWorkbookType.XLSX);
		writeFile(data(port), target.getAbsoluteFile());
		port.setFile(target.getAbsolutePath());
	}

	/**
	 * Closes the port's workbook without saving it.
	 */
	@Override
	public void quitExcel(ISpreadsheetAccess port) throws NitroException {
		// Only this port's workbook is dropped, and workbooks that other ports opened stay in
		// OPEN; quitting the spreadsheet program instead ends the whole application with every
		// workbook it holds.
		drop(data(port));
	}

	@Override
	public void setWorkbookSaved(ISpreadsheetAccess port, boolean saved) throws NitroException {
		throw notAvailable("setWorkbookSaved");
	}

	@Override
	public void close(ISpreadsheetAccess port, boolean save) throws NitroException {
		PoiWorkbookData d = data(port);
		if (d.workbook != null && save)
			saveFileAs(port);
		drop(d);
	}

	/**
	 * Like close, but a save that fails is given up and the workbook is closed all the same.
	 */
	@Override
	public void closeForce(ISpreadsheetAccess port, boolean save) throws NitroException {
		PoiWorkbookData d = data(port);
		try {
			if (d.workbook != null && save)
				saveFileAs(port);
		} catch (SpreadsheetException e) {
			// closing without prompting is the point of closeForce
		}
		drop(d);
	}

	/**
	 * Lets go of the workbook without writing it.
	 */
	@Override
	public void release(ISpreadsheetAccess port) {
		if (port.getSheetData() instanceof PoiWorkbookData)
			drop((PoiWorkbookData) port.getSheetData());
	}

	@Override
	public void resetConnection(ISpreadsheetAccess port, boolean force) throws NitroException {
		release(port);
	}

	/**
	 * Empties every cell of the active worksheet, keeping the formats.
	 */
	@Override
	public void clearAllContent(ISpreadsheetAccess port) throws NitroException {
		Sheet sheet = active(port);
		poiDo("clearAllContent", () -> forEachCell(whole(sheet), false, Cell::setBlank));
	}

	/**
	 * Recalculates every formula of the workbook (there are no data connections to refresh).
	 */
	@Override
	public void refreshAll(ISpreadsheetAccess port) throws NitroException {
		Workbook wb = wb(port);
		FormulaEvaluator eval = wb.getCreationHelper().createFormulaEvaluator();
		eval.clearAllCachedResultValues();
		for (Sheet sheet : wb) {
			forEachCell(whole(sheet), false, cell -> {
				if (cell.getCellType() == CellType.FORMULA) {
					try {
						eval.evaluateFormulaCell(cell);
					} catch (RuntimeException e) {
						// a function POI does not know keeps its last result
					}
				}
			});
		}
	}

	@Override
	public Map<String, Boolean> offConnBackgroundQuery(ISpreadsheetAccess port) throws NitroException {
		throw notAvailable("offConnBackgroundQuery");
	}

	@Override
	public void onConnBackgroundQuery(ISpreadsheetAccess port, Map<String, Boolean> states) throws NitroException {
		throw notAvailable("onConnBackgroundQuery");
	}

	// ------------------------------------------------------------------ values

	/**
	 * Writes every non-null cell of the collection to the active worksheet, at its rowid and column. With
	 * port.isForceText() the values are written as text.
	 */
	@Override
	public void writeToWorksheet(ISpreadsheetAccess port, RawRowCollection rawData) throws NitroException {
		Sheet sheet = active(port);
		poiDo("writeToWorksheet", () -> write(sheet, rawData, 0, 0, null, 0, port.isForceText()));
	}

	@Override
	public void writeToWorksheetBatch(ISpreadsheetAccess port, RawRowCollection rawData) throws NitroException {
		writeToWorksheet(port, rawData);
	}

	/**
	 * Writes only the collection's column columnNumber (one-based) to the same column of the worksheet.
	 */
	@Override
	public void writeColumnToWorksheet(ISpreadsheetAccess port, RawRowCollection rawData, int columnNumber) throws NitroException {
		Sheet sheet = active(port);
		if (columnNumber < 1)
			throw new SpreadsheetException("Column " + columnNumber + " is not a worksheet column");
		poiDo("writeColumnToWorksheet", () -> write(sheet, rawData, 0, 0, null, columnNumber, port.isForceText()));
	}

	@Override
	public void rangeNumberFormat(ISpreadsheetAccess port, String rangeName, String format) throws NitroException {
		Area a = area(port, rangeName);
		PoiWorkbookData d = data(port);
		poiDo("rangeNumberFormat", () -> {
			short fmt = d.workbook.createDataFormat().getFormat(format);
			forEachCell(a, true, cell -> restyle(d, cell, "format" + fmt, s -> s.setDataFormat(fmt)));
		});
	}

	@Override
	public String getCellNumberFormat(ISpreadsheetAccess port, String cellName) throws NitroException {
		Area a = area(port, cellName);
		Row row = a.sheet.getRow(a.r1);
		Cell cell = row == null ? null : row.getCell(a.c1);
		return cell == null ? "General" : cell.getCellStyle().getDataFormatString();
	}

	/**
	 * Reads the used range of the active worksheet.
	 */
	@Override
	public RawRowCollection readFromWorksheet(ISpreadsheetAccess port) throws NitroException {
		Sheet sheet = active(port);
		return poi("readFromWorksheet", () -> {
			RangeLimits used = usedRange(sheet);
			RawRowCollection rr = read(whole(sheet), false);
			rr.startrow = used.startrow;
			rr.startcol = used.startcol;
			rr.rowlimit = used.rowlimit;
			rr.collimit = used.collimit;
			return rr;
		});
	}

	/**
	 * Reads the cells of the range; the collection's start and limits are the range's corners.
	 */
	@Override
	public RawRowCollection readRange(ISpreadsheetAccess port, String rangeName) throws NitroException {
		Area a = area(port, rangeName);
		return poi("readRange", () -> read(a, false));
	}

	/**
	 * Writes to the range as the spreadsheet program assigns a range's value: a RawRowCollection is laid
	 * out from the range's top left corner (its first row and column there) and cut off at the range's
	 * edge; a List is one row of values, written to every row of the range; anything else is one value,
	 * written to every cell.
	 */
	@Override
	public void writeRange(ISpreadsheetAccess port, String rangeName, Object data) throws NitroException {
		Area a = area(port, rangeName);
		boolean text = port.isForceText();
		poiDo("writeRange", () -> {
			if (data instanceof RawRowCollection) {
				RawRowCollection rr = (RawRowCollection) data;
				rr.calcLimits();
				write(a.sheet, rr, a.r1 + 1 - rr.minrow, a.c1 + 1 - rr.mincol, a, 0, text);
			}
			else if (data instanceof List) {
				List<?> list = (List<?>) data;
				forEachCell(a, true, cell -> {
					int i = cell.getColumnIndex() - a.c1;
					if (i < list.size() && list.get(i) != null)
						putValue(cell, String.valueOf(list.get(i)), list.get(i) instanceof Boolean, text);
				});
			}
			else if (data != null) {
				forEachCell(a, true, cell -> putValue(cell, String.valueOf(data), data instanceof Boolean, text));
			}
		});
	}

	@Override
	public RawRowCollection readSelectedRange(ISpreadsheetAccess port) throws NitroException {
		throw notAvailable("readSelectedRange");
	}

	@Override
	public String getSelectedRange(ISpreadsheetAccess port) throws NitroException {
		throw notAvailable("getSelectedRange");
	}

	@Override
	public String getErrorRange(ISpreadsheetAccess port, String range) throws NitroException {
		throw notAvailable("getErrorRange");
	}

	@Override
	public String getRangeWorksheet(ISpreadsheetAccess port, String range) throws NitroException {
		return area(port, range).sheet.getSheetName();
	}

	/**
	 * The file names of the workbooks open through any access object.
	 */
	@Override
	public List<String> getWorkbookNames() throws NitroException {
		List<String> names = new ArrayList<String>();
		synchronized (OPEN) {
			for (PoiWorkbookData d : OPEN)
				names.add(d.file.getName());
		}
		return names;
	}

	// ------------------------------------------------------------------ worksheets

	/**
	 * Copies the active worksheet under a new name to position sheetNumber (one-based; 0 or past the end
	 * appends it).
	 */
	@Override
	public void copyWorksheet(ISpreadsheetAccess port, String sheetName, int sheetNumber) throws NitroException {
		Workbook wb = wb(port);
		poiDo("copyWorksheet", () -> {
			Sheet copy = wb.cloneSheet(wb.getActiveSheetIndex());
			wb.setSheetName(wb.getSheetIndex(copy), sheetName);
			place(wb, sheetName, sheetNumber);
		});
	}

	private static void place(Workbook wb, String sheetName, int position) {
		if (position >= 1 && position <= wb.getNumberOfSheets())
			wb.setSheetOrder(sheetName, position - 1);
		setActive(wb, wb.getSheetIndex(sheetName));
	}

	@Override
	public void moveWorksheet(ISpreadsheetAccess port, int sheetNumber) throws NitroException {
		Sheet sheet = active(port);
		poiDo("moveWorksheet", () -> place(sheet.getWorkbook(), sheet.getSheetName(), sheetNumber));
	}

	@Override
	public void setWorksheetVisible(ISpreadsheetAccess port, boolean visible, boolean hide) throws NitroException {
		throw notAvailable("setWorksheetVisible");
	}

	@Override
	public int getNumberOfWorksheets(ISpreadsheetAccess port) throws NitroException {
		return wb(port).getNumberOfSheets();
	}

	/**
	 * The worksheet names of a workbook: the port's own when the name is null, empty or its own, else
	 * another open workbook of that file name.
	 */
	@Override
	public List<String> getNames(ISpreadsheetAccess port, String sheetName) throws NitroException {
		Workbook wb = wb(port);
		PoiWorkbookData own = data(port);
		if (sheetName != null && !sheetName.isEmpty() && !own.file.getName().equalsIgnoreCase(sheetName)
				&& !own.file.getPath().equalsIgnoreCase(sheetName)) {
			wb = null;
			synchronized (OPEN) {
				for (PoiWorkbookData d : OPEN) {
					if (d.file.getName().equalsIgnoreCase(sheetName) || d.file.getPath().equalsIgnoreCase(sheetName))
						wb = d.workbook;
				}
			}
			if (wb == null)
				throw new SpreadsheetException("The workbook " + sheetName + " is not open");
		}
		List<String> names = new ArrayList<String>();
		for (Sheet sheet : wb)
			names.add(sheet.getSheetName());
		return names;
	}

	@Override
	public String getActiveWorksheetName(ISpreadsheetAccess port) throws NitroException {
		return active(port).getSheetName();
	}

	/**
	 * Adds a worksheet at position index (one-based; 0 or past the end appends it) and makes it active.
	 */
	@Override
	public void addWorksheet(ISpreadsheetAccess port, String sheetName, int index) throws NitroException {
		Workbook wb = wb(port);
		if (wb.getSheet(sheetName) != null)
			throw new SpreadsheetException("The worksheet " + sheetName + " already exists");
		poiDo("addWorksheet", () -> {
			wb.createSheet(sheetName);
			place(wb, sheetName, index);
		});
	}

	/**
	 * Deletes the active worksheet; the one before it becomes active.
	 */
	@Override
	public void deleteWorksheet(ISpreadsheetAccess port) throws NitroException {
		Workbook wb = wb(port);
		if (wb.getNumberOfSheets() < 2)
			throw new SpreadsheetException("The only worksheet of a workbook cannot be deleted");
		int index = wb.getActiveSheetIndex();
		wb.removeSheetAt(index);
		setActive(wb, Math.max(0, index - 1));
	}

	@Override
	public void renameWorksheet(ISpreadsheetAccess port, String sheetName) throws NitroException {
		Workbook wb = wb(port);
		poiDo("renameWorksheet", () -> wb.setSheetName(wb.getActiveSheetIndex(), sheetName));
	}

	/**
	 * Makes the worksheet active. A missing one is added at the end when create is set; the result says
	 * whether the worksheet is now active.
	 */
	@Override
	public boolean selectWorksheet(ISpreadsheetAccess port, String sheetName, boolean create) throws NitroException {
		Workbook wb = wb(port);
		if (sheetName == null || (wb.getSheet(sheetName) == null && !create))
			return false;
		if (wb.getSheet(sheetName) == null)
			addWorksheet(port, sheetName, 0);
		setActive(wb, wb.getSheetIndex(sheetName));
		return true;
	}

	@Override
	public void selectRange(ISpreadsheetAccess port, String range) throws NitroException {
		throw notAvailable("selectRange");
	}

	@Override
	public boolean worksheetExists(ISpreadsheetAccess port, String sheetName) throws NitroException {
		return sheetName != null && wb(port).getSheet(sheetName) != null;
	}

	@Override
	public void writeComments(ISpreadsheetAccess port, RawRowCollection rawComments) throws NitroException {
		throw notAvailable("writeComments");
	}

	@Override
	public RawRowCollection readComments(ISpreadsheetAccess port) throws NitroException {
		throw notAvailable("readComments");
	}

	@Override
	public RawRowCollection readComments(ISpreadsheetAccess port, String range) throws NitroException {
		throw notAvailable("readComments");
	}

	@Override
	public boolean commentExists(ISpreadsheetAccess port, int row, int column) throws NitroException {
		throw notAvailable("commentExists");
	}

	@Override
	public void clearAllComments(ISpreadsheetAccess port) throws NitroException {
		throw notAvailable("clearAllComments");
	}

	@Override
	public void clearRangeComments(ISpreadsheetAccess port, String range) throws NitroException {
		throw notAvailable("clearRangeComments");
	}

	/**
	 * Empties the cells of the range, keeping their formats.
	 */
	@Override
	public void clearRangeContent(ISpreadsheetAccess port, String range) throws NitroException {
		Area a = area(port, range);
		poiDo("clearRangeContent", () -> forEachCell(a, false, Cell::setBlank));
	}

	// ------------------------------------------------------------------ formulas

	/**
	 * Writes each cell of the collection as a formula when it starts with "=", else as a value.
	 */
	@Override
	public void writeFormulas(ISpreadsheetAccess port, RawRowCollection formulas) throws NitroException {
		Sheet sheet = active(port);
		poiDo("writeFormulas", () -> write(sheet, formulas, 0, 0, null, 0, false));
	}

	/**
	 * Writes the formula (English names, "," between arguments) to every cell of the range; relative
	 * references move with each cell, as when the spreadsheet program fills a range with a formula.
	 */
	@Override
	public void writeFormula(ISpreadsheetAccess port, String range, String formula) throws NitroException {
		Area a = area(port, range);
		Workbook wb = a.sheet.getWorkbook();
		poiDo("writeFormula", () -> {
			if (!formula.startsWith("=")) {
				forEachCell(a, true, cell -> putValue(cell, formula, false, false));
				return;
			}
			String f = formula.substring(1);
			FormulaParsingWorkbook fpw = wb instanceof HSSFWorkbook ? HSSFEvaluationWorkbook.create((HSSFWorkbook) wb)
					: XSSFEvaluationWorkbook.create((XSSFWorkbook) wb);
			Ptg[] ptgs = FormulaParser.parse(f, fpw, FormulaType.CELL, wb.getSheetIndex(a.sheet), a.r1);
			forEachCell(a, true, cell -> {
				int dr = cell.getRowIndex() - a.r1;
				int dc = cell.getColumnIndex() - a.c1;
				cell.setCellFormula(dr == 0 && dc == 0 ? f
						: FormulaRenderer.toFormulaString((FormulaRenderingWorkbook) fpw, shift(ptgs, dr, dc, wb)));
			});
		});
	}

	/**
	 * Copies the parsed formula with its relative references moved by dr rows and dc columns.
	 */
	private static Ptg[] shift(Ptg[] ptgs, int dr, int dc, Workbook wb) {
		int lastRow = wb.getSpreadsheetVersion().getLastRowIndex();
		int lastCol = wb.getSpreadsheetVersion().getLastColumnIndex();
		Ptg[] out = new Ptg[ptgs.length];
		for (int i = 0; i < ptgs.length; i++) {
			Ptg p = ptgs[i].copy();
			if (p instanceof RefPtgBase) {
				RefPtgBase r = (RefPtgBase) p;
				if (r.isRowRelative())
					r.setRow(check(r.getRow() + dr, lastRow));
				if (r.isColRelative())
					r.setColumn(check(r.getColumn() + dc, lastCol));
			}
			else if (p instanceof AreaPtgBase) {
				AreaPtgBase r = (AreaPtgBase) p;
				boolean wholeCols = r.getFirstRow() == 0 && r.getLastRow() == lastRow;
				boolean wholeRows = r.getFirstColumn() == 0 && r.getLastColumn() == lastCol;
				if (!wholeCols && r.isFirstRowRelative())
					r.setFirstRow(check(r.getFirstRow() + dr, lastRow));
				if (!wholeCols && r.isLastRowRelative())
					r.setLastRow(check(r.getLastRow() + dr, lastRow));
				if (!wholeRows && r.isFirstColRelative())
					r.setFirstColumn(check(r.getFirstColumn() + dc, lastCol));
				if (!wholeRows && r.isLastColRelative())
					r.setLastColumn(check(r.getLastColumn() + dc, lastCol));
			}
			out[i] = p;
		}
		return out;
	}

	private static int check(int index, int last) {
		if (index < 0 || index > last)
			throw new IllegalArgumentException("a relative reference of the formula moves off the worksheet");
		return index;
	}

	/**
	 * Reads the range with formula cells as their formula text ("=...").
	 */
	@Override
	public RawRowCollection readRangeFormulas(ISpreadsheetAccess port, String range) throws NitroException {
		Area a = area(port, range);
		return poi("readRangeFormulas", () -> read(a, true));
	}

	// ------------------------------------------------------------------ colors and fonts

	@Override
	public void setCellColors(ISpreadsheetAccess port, RawRowCollection colors) throws NitroException {
		setCellColors(port, colors, false);
	}

	/**
	 * Colors each cell named by the collection with its value: "r,g,b" or a color id; below 1 removes the
	 * fill. With isFont the font is colored instead of the fill.
	 */
	@Override
	public void setCellColors(ISpreadsheetAccess port, RawRowCollection colors, boolean isFont) throws NitroException {
		Sheet sheet = active(port);
		PoiWorkbookData d = data(port);
		for (RawRowData row : colors.getData()) {
			for (int col = 1; col <= row.size(); col++) {
				String value = row.getValue(col);
				if (value == null || value.trim().isEmpty() || row.rowid < 1)
					continue;
				int[] rgb = cellColor(value);
				Cell cell = cellAt(sheet, row.rowid - 1, col - 1);
				if (isFont && rgb != null)
					poiDo("setCellColors", () -> fontColor(d, cell, rgb));
				else if (!isFont)
					poiDo("setCellColors", () -> fillCell(d, cell, rgb == null ? "nofill" : "fill" + rgb[0] + "," + rgb[1] + "," + rgb[2], rgb));
			}
		}
	}

	/**
	 * Fills the range with a color id of the allowed colors; an id below 1 removes the fill.
	 */
	@Override
	public void setRangeColor(ISpreadsheetAccess port, String range, int colorInt) throws NitroException {
		Area a = area(port, range);
		int[] rgb = colorInt < 1 ? null : paletteColor(colorInt);
		poiDo("setRangeColor", () -> fill(port, a, rgb));
	}

	/**
	 * Fills the range with a packed RGB color; a negative value removes the fill.
	 */
	@Override
	public void setRangeColorRGB(ISpreadsheetAccess port, String range, int colorInt) throws NitroException {
		Area a = area(port, range);
		poiDo("setRangeColorRGB", () -> fill(port, a, colorInt < 0 ? null : unpack(colorInt)));
	}

	@Override
	public void setRangeColorRGB(ISpreadsheetAccess port, String range, int red, int green, int blue) throws NitroException {
		setRangeColorRGB(port, range, RGB(red, green, blue));
	}

	@Override
	public void addFormatCondition(ISpreadsheetAccess port, String range, String whenText, SpreadsheetFill fill, SpreadsheetFont font,
			List<SpreadsheetBorder> borders, boolean subsequentSkip) throws NitroException {
		throw notAvailable("addFormatCondition");
	}

	/**
	 * Removes the cells of the range: values and formats.
	 */
	@Override
	public void clearRange(ISpreadsheetAccess port, String range) throws NitroException {
		Area a = area(port, range);
		poiDo("clearRange", () -> forEachCell(a, false, cell -> cell.getRow().removeCell(cell)));
	}

	/**
	 * Gives the cells of the range the workbook's plain format, keeping their values.
	 */
	@Override
	public void clearRangeFormat(ISpreadsheetAccess port, String range) throws NitroException {
		Area a = area(port, range);
		Workbook wb = a.sheet.getWorkbook();
		CellStyle plain = wb.getCellStyleAt(defaultStyleIndex(wb));
		poiDo("clearRangeFormat", () -> forEachCell(a, false, cell -> cell.setCellStyle(plain)));
	}

	@Override
	public void clearUsedRangeFormat(ISpreadsheetAccess port) throws NitroException {
		throw notAvailable("clearUsedRangeFormat");
	}

	@Override
	public void rangeFontSize(ISpreadsheetAccess port, String range, int size) throws NitroException {
		Area a = area(port, range);
		PoiWorkbookData d = data(port);
		poiDo("rangeFontSize", () -> forEachCell(a, true, cell -> refont(d, cell, "size" + size, f -> f.setFontHeightInPoints((short) size))));
	}

	/**
	 * Colors the font of the range with a color id of the allowed colors.
	 */
	@Override
	public void rangeFontColor(ISpreadsheetAccess port, String range, int colorInt) throws NitroException {
		Area a = area(port, range);
		PoiWorkbookData d = data(port);
		int[] rgb = paletteColor(colorInt);
		poiDo("rangeFontColor", () -> forEachCell(a, true, cell -> fontColor(d, cell, rgb)));
	}

	/**
	 * Sets the parts of the font that the SpreadsheetFont gives (color is a packed RGB, colorIndex a color id).
	 */
	@Override
	public void setRangeFont(ISpreadsheetAccess port, String range, SpreadsheetFont font) throws NitroException {
		Area a = area(port, range);
		PoiWorkbookData d = data(port);
		int[] rgb = font.getColor() >= 0 ? unpack(font.getColor()) : font.getColorIndex() > 0 ? paletteColor(font.getColorIndex()) : null;
		String key = "font:" + font.getName() + "/" + font.getSize() + "/" + font.getBold() + "/" + font.getItalic() + "/"
				+ font.getUnderline() + "/" + font.getStrikethrough();
		poiDo("setRangeFont", () -> forEachCell(a, true, cell -> {
			refont(d, cell, key, f -> {
				if (font.getName() != null)
					f.setFontName(font.getName());
				if (font.getSize() > 0)
					f.setFontHeight((short) Math.round(font.getSize() * 20));
				if (font.getBold() != null)
					f.setBold(font.getBold());
				if (font.getItalic() != null)
					f.setItalic(font.getItalic());
				if (font.getUnderline() != null)
					f.setUnderline(font.getUnderline() ? Font.U_SINGLE : Font.U_NONE);
				if (font.getStrikethrough() != null)
					f.setStrikeout(font.getStrikethrough());
			});
			if (rgb != null)
				fontColor(d, cell, rgb);
		}));
	}

	@Override
	public void rangeOrientation(ISpreadsheetAccess port, String range, int orientation) throws NitroException {
		throw notAvailable("rangeOrientation");
	}

	@Override
	public void rangeHAlignment(ISpreadsheetAccess port, String range, String alignment) throws NitroException {
		throw notAvailable("rangeHAlignment");
	}

	@Override
	public void setCutCopyMode(ISpreadsheetAccess port) throws NitroException {
		throw notAvailable("setCutCopyMode");
	}

	@Override
	public void copyRange(ISpreadsheetAccess port, String range) throws NitroException {
		throw notAvailable("copyRange");
	}

	@Override
	public void cutRange(ISpreadsheetAccess port, String range) throws NitroException {
		throw notAvailable("cutRange");
	}

	@Override
	public void pasteRange(ISpreadsheetAccess port, String range) throws NitroException {
		throw notAvailable("pasteRange");
	}

	@Override
	public void pasteRange(ISpreadsheetAccess port, int row, int column) throws NitroException {
		throw notAvailable("pasteRange");
	}

	@Override
	public void pasteRange(ISpreadsheetAccess port, int startRow, int endRow, int startCol, int endCol) throws NitroException {
		throw notAvailable("pasteRange");
	}

	@Override
	public void pasteRangeRows(ISpreadsheetAccess port, int row) throws NitroException {
		throw notAvailable("pasteRangeRows");
	}

	@Override
	public void pasteRangeCols(ISpreadsheetAccess port, int col) throws NitroException {
		throw notAvailable("pasteRangeCols");
	}

	// ------------------------------------------------------------------ columns, rows and panes

	@Override
	public void autoFitColumns(ISpreadsheetAccess port) throws NitroException {
		Sheet sheet = active(port);
		int[] used = extent(whole(sheet), true);
		if (used != null)
			autoFit(sheet, used[1], used[3]);
	}

	@Override
	public void autoFitColumns(ISpreadsheetAccess port, String range) throws NitroException {
		Area a = area(port, range);
		int[] used = extent(a, true);
		if (used != null)
			autoFit(a.sheet, a.allCols ? used[1] : a.c1, a.allCols ? used[3] : a.c2);
	}

	/**
	 * Sizes the columns to their contents. Without usable fonts (java.awt), the width comes from the
	 * longest text.
	 */
	private static void autoFit(Sheet sheet, int c1, int c2) throws NitroException {
		for (int c = c1; c <= c2; c++) {
			try {
				sheet.autoSizeColumn(c);
			} catch (Exception | LinkageError e) {
				int chars = 8;
				for (Row row : sheet) {
					Cell cell = row.getCell(c);
					if (cell != null)
						chars = Math.max(chars, cell.toString().length());
				}
				int col = c;
				int width = Math.min(255, chars + 2) * 256;
				poiDo("autoFitColumns", () -> sheet.setColumnWidth(col, width));
			}
		}
	}

	/**
	 * The column width in characters of the standard font.
	 */
	@Override
	public double getColumnSize(ISpreadsheetAccess port, int column) throws NitroException {
		Sheet sheet = active(port);
		return poi("getColumnSize", () -> sheet.getColumnWidth(column - 1) / 256.0);
	}

	@Override
	public void columnSize(ISpreadsheetAccess port, int column, double size) throws NitroException {
		Sheet sheet = active(port);
		poiDo("columnSize", () -> sheet.setColumnWidth(column - 1, (int) Math.round(size * 256)));
	}

	/**
	 * The row height in points.
	 */
	@Override
	public double getRowSize(ISpreadsheetAccess port, int row) throws NitroException {
		Sheet sheet = active(port);
		Row r = row < 1 ? null : sheet.getRow(row - 1);
		return r == null ? sheet.getDefaultRowHeightInPoints() : r.getHeightInPoints();
	}

	@Override
	public void rowSize(ISpreadsheetAccess port, int row, double size) throws NitroException {
		Sheet sheet = active(port);
		poiDo("rowSize", () -> {
			Row r = sheet.getRow(row - 1);
			(r == null ? sheet.createRow(row - 1) : r).setHeightInPoints((float) size);
		});
	}

	@Override
	public void hideColumn(ISpreadsheetAccess port, int column) throws NitroException {
		Sheet sheet = active(port);
		poiDo("hideColumn", () -> sheet.setColumnHidden(column - 1, true));
	}

	@Override
	public void mergeRange(ISpreadsheetAccess port, String range) throws NitroException {
		throw notAvailable("mergeRange");
	}

	@Override
	public void rangeBorder(ISpreadsheetAccess port, String range, String side, int line_style, int weight) throws NitroException {
		throw notAvailable("rangeBorder");
	}

	@Override
	public void rangeBorders(ISpreadsheetAccess port, String range, String style) throws NitroException {
		throw notAvailable("rangeBorders");
	}

	@Override
	public void insertRows(ISpreadsheetAccess port, String range) throws NitroException {
		throw notAvailable("insertRows");
	}

	@Override
	public void insertColumns(ISpreadsheetAccess port, String range) throws NitroException {
		throw notAvailable("insertColumns");
	}

	@Override
	public void deleteRows(ISpreadsheetAccess port, String range) throws NitroException {
		throw notAvailable("deleteRows");
	}

	@Override
	public void deleteColumns(ISpreadsheetAccess port, String range) throws NitroException {
		throw notAvailable("deleteColumns");
	}

	@Override
	public void sortRange(ISpreadsheetAccess port, String range, String keyFields, boolean hasHeader, boolean orientationDown)
			throws NitroException {
		throw notAvailable("sortRange");
	}

	/**
	 * A cell freezes the rows above it and the columns left of it; a range freezes its own rows and columns.
	 */
	@Override
	public void freezePanes(ISpreadsheetAccess port, String range) throws NitroException {
		Area a = area(port, range);
		boolean cell = PoiReferences.cell(PoiReferences.rangePart(range)) != null;
		int cols = cell ? a.c1 : a.allCols ? 0 : a.c2 + 1;
		int rows = cell ? a.r1 : a.allRows ? 0 : a.r2 + 1;
		poiDo("freezePanes", () -> a.sheet.createFreezePane(cols, rows));
	}

	@Override
	public void thawPanes(ISpreadsheetAccess port) throws NitroException {
		Sheet sheet = active(port);
		poiDo("thawPanes", () -> sheet.createFreezePane(0, 0));
	}

	@Override
	public void setSplitCell(ISpreadsheetAccess port, String cell) throws NitroException {
		throw notAvailable("setSplitCell");
	}

	@Override
	public String getSplitCell(ISpreadsheetAccess port) throws NitroException {
		throw notAvailable("getSplitCell");
	}

	// ------------------------------------------------------------------ named ranges

	/**
	 * Adds or replaces names. With sheetName they are local to that worksheet, else workbook names; a key
	 * "Sheet.Name" is local to Sheet. A reference without a worksheet part refers to sheetName's worksheet,
	 * or the active one.
	 */
	@Override
	public void addNamedRanges(ISpreadsheetAccess port, String sheetName, Map<String, String> ranges) throws NitroException {
		Workbook wb = wb(port);
		Sheet scope = sheetName == null ? null : sheet(wb, sheetName);
		for (Map.Entry<String, String> e : ranges.entrySet()) {
			Object[] local = splitLocalName(wb, e.getKey());
			Sheet s = local != null ? (Sheet) local[0] : scope;
			String nameName = local != null ? (String) local[1] : e.getKey();
			String ref = e.getValue().startsWith("=") ? e.getValue().substring(1) : e.getValue();
			int[] r = PoiReferences.range(ref);
			if (r != null) {
				String target = PoiReferences.sheetPart(ref);
				target = target != null ? target : s != null ? s.getSheetName() : active(port).getSheetName();
				ref = PoiReferences.quoteSheet(target) + "!" + absolute(r);
			}
			String refersTo = ref;
			poiDo("addNamedRanges", () -> {
				Name name = findName(wb, nameName, s);
				if (name == null) {
					name = wb.createName();
					name.setNameName(nameName);
					if (s != null)
						name.setSheetIndex(wb.getSheetIndex(s));
				}
				name.setRefersToFormula(refersTo);
			});
		}
	}

	private static String absolute(int[] r) {
		if (r[1] == 1 && r[3] == PoiReferences.MAX_ROWS)
			return "$" + PoiReferences.colNumToLetter(r[0]) + ":$" + PoiReferences.colNumToLetter(r[2]);
		if (r[0] == 1 && r[2] == PoiReferences.MAX_COLS)
			return "$" + r[1] + ":$" + r[3];
		if (r[0] == r[2] && r[1] == r[3])
			return PoiReferences.cellref(r[0], r[1], true, true);
		return PoiReferences.cellref(r[0], r[1], true, true) + ":" + PoiReferences.cellref(r[2], r[3], true, true);
	}

	/**
	 * Without sheetName the workbook's names; with it, the names local to that worksheet and the workbook
	 * names that refer to it. Each maps to what it refers to, such as "Sheet1!$A$1:$B$2".
	 */
	@Override
	public Map<String, String> getNamedRanges(ISpreadsheetAccess port, String sheetName, boolean withValues) throws NitroException {
		Workbook wb = wb(port);
		int index = sheetName == null ? -1 : wb.getSheetIndex(sheet(wb, sheetName));
		Map<String, String> map = new LinkedHashMap<String, String>();
		for (Name n : wb.getAllNames()) {
			if (n.isFunctionName() || n.getNameName().startsWith("_xlnm"))
				continue;
			String refersTo = n.getRefersToFormula();
			boolean refersHere = index >= 0 && n.getSheetIndex() < 0 && refersTo != null
					&& sheetName.equalsIgnoreCase(PoiReferences.sheetPart(refersTo));
			if (n.getSheetIndex() == index || refersHere)
				map.put(n.getNameName(), refersTo);
		}
		return map;
	}

	/**
	 * The reference of a name, without its worksheet part, or null when there is no such name. "Sheet.Name"
	 * is local to Sheet; otherwise a sheetName looks at that worksheet's names, then the workbook's.
	 */
	@Override
	public String getNamedRange(ISpreadsheetAccess port, String name, String sheetName) throws NitroException {
		Workbook wb = wb(port);
		Object[] local = splitLocalName(wb, name);
		Name n;
		if (local != null)
			n = findName(wb, (String) local[1], (Sheet) local[0]);
		else {
			n = sheetName == null ? null : findName(wb, name, sheet(wb, sheetName));
			n = n != null ? n : findName(wb, name, null);
		}
		return n == null ? null : PoiReferences.rangePart(n.getRefersToFormula());
	}

	/**
	 * Deletes a name: "Sheet.Name" local to Sheet; else the workbook's when workbook is set or there is no
	 * sheetName, else the one local to sheetName.
	 */
	@Override
	public void deleteNamedRange(ISpreadsheetAccess port, String name, String sheetName, boolean workbook) throws NitroException {
		Workbook wb = wb(port);
		Object[] local = splitLocalName(wb, name);
		Name n;
		if (local != null)
			n = findName(wb, (String) local[1], (Sheet) local[0]);
		else
			n = findName(wb, name, workbook || sheetName == null ? null : sheet(wb, sheetName));
		if (n == null)
			throw new SpreadsheetException("The named range " + name + " does not exist");
		wb.removeName(n);
	}

	@Override
	public void fillDown(ISpreadsheetAccess port, String range) throws NitroException {
		throw notAvailable("fillDown");
	}

	@Override
	public void fillRight(ISpreadsheetAccess port, String range) throws NitroException {
		throw notAvailable("fillRight");
	}

	@Override
	public HyperlinkData readCellHyperlink(ISpreadsheetAccess port, String cell) throws NitroException {
		throw notAvailable("readCellHyperlink");
	}

	@Override
	public void addCellHyperlink(ISpreadsheetAccess port, String cell, HyperlinkData link) throws NitroException {
		throw notAvailable("addCellHyperlink");
	}

	/**
	 * The active worksheet's name, or null when no workbook is open.
	 */
	@Override
	public String getCurSheetName(ISpreadsheetAccess port) {
		Workbook wb = port.getSheetData() instanceof PoiWorkbookData ? ((PoiWorkbookData) port.getSheetData()).workbook : null;
		return wb == null ? null : wb.getSheetName(wb.getActiveSheetIndex());
	}

	@Override
	public void insertPicture(ISpreadsheetAccess port, String filepath) throws NitroException {
		throw notAvailable("insertPicture");
	}

	@Override
	public void clearPictures(ISpreadsheetAccess port) throws NitroException {
		throw notAvailable("clearPictures");
	}

	@Override
	public void setScreenUpdating(ISpreadsheetAccess port, boolean enabled) throws NitroException {
		throw notAvailable("setScreenUpdating");
	}

	// ------------------------------------------------------------------ pivot tables, objects, tables, queries

	@Override
	public void createPivotTable(ISpreadsheetAccess port, String worksheetName, String dataRange, String destinationRange,
			String pivotTableName, String destinationTop) throws NitroException {
		throw notAvailable("createPivotTable");
	}

	@Override
	public void updateAllPivotTables(ISpreadsheetAccess port) throws NitroException {
		throw notAvailable("updateAllPivotTables");
	}

	@Override
	public void updateSheetPivotTables(ISpreadsheetAccess port, String destinationRange, String destinationTop) throws NitroException {
		throw notAvailable("updateSheetPivotTables");
	}

	@Override
	public void updatePivotTable(ISpreadsheetAccess port, String pivotTableName) throws NitroException {
		throw notAvailable("updatePivotTable");
	}

	@Override
	public boolean deletePivotTable(ISpreadsheetAccess port, String pivotTableName) throws NitroException {
		throw notAvailable("deletePivotTable");
	}

	@Override
	public boolean pivotTableExists(ISpreadsheetAccess port, String pivotTableName) throws NitroException {
		throw notAvailable("pivotTableExists");
	}

	@Override
	public void addPivotField(ISpreadsheetAccess port, String pivotTableName, String field) throws NitroException {
		throw notAvailable("addPivotField");
	}

	@Override
	public void addPivotValueField(ISpreadsheetAccess port, String pivotTableName, String field, String caption, int agg)
			throws NitroException {
		throw notAvailable("addPivotValueField");
	}

	@Override
	public void deletePivotField(ISpreadsheetAccess port, String pivotTableName, String field) throws NitroException {
		throw notAvailable("deletePivotField");
	}

	@Override
	public void formatPivotDataField(ISpreadsheetAccess port, String pivotTableName, String oldname, String newname) throws NitroException {
		throw notAvailable("formatPivotDataField");
	}

	@Override
	public List<String> getPivotFields(ISpreadsheetAccess port, String pivotTableName) throws NitroException {
		throw notAvailable("getPivotFields");
	}

	@Override
	public List<String> getPivotVisibleFields(ISpreadsheetAccess port, String pivotTableName) throws NitroException {
		throw notAvailable("getPivotVisibleFields");
	}

	@Override
	public List<String> getObjectNames(ISpreadsheetAccess port, String objName) throws NitroException {
		throw notAvailable("getObjectNames");
	}

	@Override
	public boolean objectExists(ISpreadsheetAccess port, String objName) throws NitroException {
		throw notAvailable("objectExists");
	}

	@Override
	public void deleteTableColumns(ISpreadsheetAccess port, String tableName) throws NitroException {
		throw notAvailable("deleteTableColumns");
	}

	@Override
	public void deleteTableRows(ISpreadsheetAccess port, String tableName) throws NitroException {
		throw notAvailable("deleteTableRows");
	}

	@Override
	public void deleteTableRowsColumns(ISpreadsheetAccess port, String tableName) throws NitroException {
		throw notAvailable("deleteTableRowsColumns");
	}

	@Override
	public void clearTableData(ISpreadsheetAccess port, String tableName) throws NitroException {
		throw notAvailable("clearTableData");
	}

	@Override
	public void clearTableFilter(ISpreadsheetAccess port, String tableName, boolean data) throws NitroException {
		throw notAvailable("clearTableFilter");
	}

	@Override
	public void createTable(ISpreadsheetAccess port, String tableName, String rangeName, TableStyleFlags flags) throws NitroException {
		throw notAvailable("createTable");
	}

	@Override
	public void deleteTable(ISpreadsheetAccess port, String tableName) throws NitroException {
		throw notAvailable("deleteTable");
	}

	@Override
	public boolean tableExists(ISpreadsheetAccess port, String tableName) throws NitroException {
		throw notAvailable("tableExists");
	}

	@Override
	public RangeLimits getTableRange(ISpreadsheetAccess port, String tableName) throws NitroException {
		throw notAvailable("getTableRange");
	}

	@Override
	public String getTableHeaderRange(ISpreadsheetAccess port, String tableName) throws NitroException {
		throw notAvailable("getTableHeaderRange");
	}

	@Override
	public List<String> getTableHeaderText(ISpreadsheetAccess port, String tableName) throws NitroException {
		throw notAvailable("getTableHeaderText");
	}

	@Override
	public String getTableBodyRange(ISpreadsheetAccess port, String tableName) throws NitroException {
		throw notAvailable("getTableBodyRange");
	}

	@Override
	public String getTableRowRange(ISpreadsheetAccess port, String tableName, int row) throws NitroException {
		throw notAvailable("getTableRowRange");
	}

	@Override
	public int getTableRowCount(ISpreadsheetAccess port, String tableName) throws NitroException {
		throw notAvailable("getTableRowCount");
	}

	@Override
	public String getTableColumnRange(ISpreadsheetAccess port, String tableName, int column, boolean zeroBased) throws NitroException {
		throw notAvailable("getTableColumnRange");
	}

	@Override
	public String getTableColumnRange(ISpreadsheetAccess port, String tableName, String column, boolean zeroBased) throws NitroException {
		throw notAvailable("getTableColumnRange");
	}

	@Override
	public String getTableWorksheet(ISpreadsheetAccess port, String tableName) throws NitroException {
		throw notAvailable("getTableWorksheet");
	}

	@Override
	public void writeTableHeader(ISpreadsheetAccess port, String tableName, RawRowData rawData) throws NitroException {
		throw notAvailable("writeTableHeader");
	}

	@Override
	public void appendTableBody(ISpreadsheetAccess port, String tableName, RawRowCollection rawData) throws NitroException {
		throw notAvailable("appendTableBody");
	}

	@Override
	public void writeTableComments(ISpreadsheetAccess port, String tableName, RawRowCollection rawComments) throws NitroException {
		throw notAvailable("writeTableComments");
	}

	@Override
	public void setTableCellColor(ISpreadsheetAccess port, String tableName, int row, int col, int colorInt) throws NitroException {
		throw notAvailable("setTableCellColor");
	}

	@Override
	public void setTableCellColors(ISpreadsheetAccess port, String tableName, RawRowCollection colors) throws NitroException {
		throw notAvailable("setTableCellColors");
	}

	@Override
	public List<String> getTableStyles(ISpreadsheetAccess port, String reserved) throws NitroException {
		throw notAvailable("getTableStyles");
	}

	@Override
	public void addTableStyle(ISpreadsheetAccess port, String styleName) throws NitroException {
		throw notAvailable("addTableStyle");
	}

	@Override
	public String getDefaultTableStyle(ISpreadsheetAccess port) throws NitroException {
		throw notAvailable("getDefaultTableStyle");
	}

	@Override
	public boolean tableStyleExists(ISpreadsheetAccess port, String styleName) throws NitroException {
		throw notAvailable("tableStyleExists");
	}

	@Override
	public void setTableStyle(ISpreadsheetAccess port, String tableName, String styleName) throws NitroException {
		throw notAvailable("setTableStyle");
	}

	@Override
	public void setTableStyleFlags(ISpreadsheetAccess port, String tableName, TableStyleFlags flags) throws NitroException {
		throw notAvailable("setTableStyleFlags");
	}

	@Override
	public String getTableStyleName(ISpreadsheetAccess port, String tableName) throws NitroException {
		throw notAvailable("getTableStyleName");
	}

	@Override
	public void moveTableColumn(ISpreadsheetAccess port, String tableName, int column, int position) throws NitroException {
		throw notAvailable("moveTableColumn");
	}

	@Override
	public void addTableCellHyperlink(ISpreadsheetAccess port, String worksheetName, String rangeName, HyperlinkData hyperlink)
			throws NitroException {
		throw notAvailable("addTableCellHyperlink");
	}

	@Override
	public boolean queriesSupported(ISpreadsheetAccess port) throws NitroException {
		throw notAvailable("queriesSupported");
	}

	@Override
	public List<String> getQueries(ISpreadsheetAccess port) throws NitroException {
		throw notAvailable("getQueries");
	}

	@Override
	public void deleteQuery(ISpreadsheetAccess port, String queryName) throws NitroException {
		throw notAvailable("deleteQuery");
	}

	@Override
	public boolean queryExists(ISpreadsheetAccess port, String queryName) throws NitroException {
		throw notAvailable("queryExists");
	}

	@Override
	public void createTableQuery(ISpreadsheetAccess port, String queryName, String dataSource, String command) throws NitroException {
		throw notAvailable("createTableQuery");
	}

	@Override
	public void setRangeValidation(ISpreadsheetAccess port, String rangeName, String[] values) throws NitroException {
		throw notAvailable("setRangeValidation");
	}

	@Override
	public void deleteRangeValidation(ISpreadsheetAccess port, String rangeName) throws NitroException {
		throw notAvailable("deleteRangeValidation");
	}

	@Override
	public void groupRows(ISpreadsheetAccess port, int fromRow, int toRow) throws NitroException {
		throw notAvailable("groupRows");
	}

	@Override
	public void groupColumns(ISpreadsheetAccess port, int fromColumn, int toColumn) throws NitroException {
		throw notAvailable("groupColumns");
	}

	@Override
	public void ungroupRows(ISpreadsheetAccess port, int fromRow, int toRow) throws NitroException {
		throw notAvailable("ungroupRows");
	}

	@Override
	public void ungroupColumns(ISpreadsheetAccess port, int fromColumn, int toColumn) throws NitroException {
		throw notAvailable("ungroupColumns");
	}

	@Override
	public void expandCollapseRowGroup(ISpreadsheetAccess port, int row, boolean expand) throws NitroException {
		throw notAvailable("expandCollapseRowGroup");
	}

	@Override
	public void expandCollapseColumnGroup(ISpreadsheetAccess port, int column, boolean expand) throws NitroException {
		throw notAvailable("expandCollapseColumnGroup");
	}

	@Override
	public void runAppMacro(ISpreadsheetAccess port, String runString) throws NitroException {
		throw notAvailable("runAppMacro");
	}

	@Override
	public void runWorkbookMacro(ISpreadsheetAccess port, String runString) throws NitroException {
		throw notAvailable("runWorkbookMacro");
	}

	@Override
	public void runWorksheetMacro(ISpreadsheetAccess port, String runString, String sheetName) throws NitroException {
		throw notAvailable("runWorksheetMacro");
	}

	@Override
	public void runWorksheetMacro(ISpreadsheetAccess port, String runString) throws NitroException {
		throw notAvailable("runWorksheetMacro");
	}

	@Override
	public List<AddinData> listAddins(ISpreadsheetAccess port, String filePattern) throws NitroException {
		throw notAvailable("listAddins");
	}

	@Override
	public void openAddin(ISpreadsheetAccess port, String file) throws NitroException {
		throw notAvailable("openAddin");
	}

	// ------------------------------------------------------------------ extents

	private static RangeLimits usedRange(Sheet sheet) {
		int[] e = extent(whole(sheet), false);
		RangeLimits rl = new RangeLimits();
		rl.startrow = e == null ? 1 : e[0] + 1;
		rl.startcol = e == null ? 1 : e[1] + 1;
		rl.rowlimit = e == null ? 1 : e[2] + 1;
		rl.collimit = e == null ? 1 : e[3] + 1;
		return rl;
	}

	/**
	 * One corner of the data (non-blank cells) of the active worksheet, or of the given column or row
	 * ("C", "4" or a range): index 0-3 of {r1, c1, r2, c2}, one-based, or -1 when there is no data.
	 */
	private static int dataLimit(ISpreadsheetAccess port, String part, int index) throws NitroException {
		Area a;
		if (part == null)
			a = whole(active(port));
		else if (part.trim().matches("\\$?[A-Za-z]{1,3}"))
			a = area(port, part.trim() + ":" + part.trim());
		else if (part.trim().matches("\\$?[0-9]{1,7}"))
			a = area(port, part.trim() + ":" + part.trim());
		else
			a = area(port, part);
		int[] e = extent(a, true);
		return e == null ? -1 : e[index] + 1;
	}

	/**
	 * The number of rows of the used range.
	 */
	@Override
	public int getNumRows(ISpreadsheetAccess port) throws NitroException {
		RangeLimits rl = usedRange(active(port));
		return rl.rowlimit - rl.startrow + 1;
	}

	@Override
	public int getNumCols(ISpreadsheetAccess port) throws NitroException {
		RangeLimits rl = usedRange(active(port));
		return rl.collimit - rl.startcol + 1;
	}

	@Override
	public int getMaxRow(ISpreadsheetAccess port) throws NitroException {
		return dataLimit(port, null, 2);
	}

	@Override
	public int getMaxRow(ISpreadsheetAccess port, String column) throws NitroException {
		return dataLimit(port, column, 2);
	}

	@Override
	public int getMinRow(ISpreadsheetAccess port) throws NitroException {
		return dataLimit(port, null, 0);
	}

	@Override
	public int getMinRow(ISpreadsheetAccess port, String column) throws NitroException {
		return dataLimit(port, column, 0);
	}

	@Override
	public int getMaxCol(ISpreadsheetAccess port) throws NitroException {
		return dataLimit(port, null, 3);
	}

	@Override
	public int getMaxCol(ISpreadsheetAccess port, String row) throws NitroException {
		return dataLimit(port, row, 3);
	}

	@Override
	public int getMinCol(ISpreadsheetAccess port) throws NitroException {
		return dataLimit(port, null, 1);
	}

	@Override
	public int getMinCol(ISpreadsheetAccess port, String row) throws NitroException {
		return dataLimit(port, row, 1);
	}

	/**
	 * The cells with a value or a format of the active worksheet; A1 alone when there are none.
	 */
	@Override
	public RangeLimits getUsedRange(ISpreadsheetAccess port) throws NitroException {
		return usedRange(active(port));
	}

	@Override
	public RangeLimits getUsedRange(ISpreadsheetAccess port, String worksheetName) throws NitroException {
		return usedRange(sheet(wb(port), worksheetName));
	}

	// ------------------------------------------------------------------ locale

	/**
	 * True when the JVM's default locale is not an English one.
	 */
	@Override
	public boolean useNonEnglishFunctions() throws NitroException {
		return !Locale.getDefault().getLanguage().equals(Locale.ENGLISH.getLanguage());
	}

	/**
	 * ";" where the decimal separator is a comma, else ",".
	 */
	@Override
	public String getListSeparator() throws NitroException {
		return getDecimalSeparator().equals(",") ? ";" : ",";
	}

	/**
	 * The decimal separator of the JVM's default locale.
	 */
	@Override
	public String getDecimalSeparator() throws NitroException {
		return String.valueOf(DecimalFormatSymbols.getInstance().getDecimalSeparator());
	}

	// ------------------------------------------------------------------ references

	private static String ref(String ref, Object... what) throws SpreadsheetException {
		if (ref == null)
			throw new SpreadsheetException("Not a worksheet reference: " + java.util.Arrays.toString(what));
		return ref;
	}

	@Override
	public String cellref(int X, int Y) throws SpreadsheetException {
		return cellref(X, Y, false, false);
	}

	@Override
	public String cellref(int X, int Y, boolean absoluteRow) throws SpreadsheetException {
		return cellref(X, Y, absoluteRow, false);
	}

	@Override
	public String cellref(int X, int Y, boolean absoluteRow, boolean absoluteColumn) throws SpreadsheetException {
		return ref(PoiReferences.cellref(X, Y, absoluteRow, absoluteColumn), "column " + X, "row " + Y);
	}

	@Override
	public String rangeref(int startCol, int startRow, int endCol, int endRow) throws SpreadsheetException {
		return cellref(startCol, startRow) + ":" + cellref(endCol, endRow);
	}

	@Override
	public String rangeref(String start, String end) throws SpreadsheetException {
		if (PoiReferences.cell(start) == null || PoiReferences.cell(end) == null)
			throw new SpreadsheetException("Not a pair of cell references: " + start + ", " + end);
		return start + ":" + end;
	}

	@Override
	public String sheetrangeref(String worksheetName, int startCol, int startRow, int endCol, int endRow) throws SpreadsheetException {
		return sheetrangeref(worksheetName, rangeref(startCol, startRow, endCol, endRow));
	}

	@Override
	public String sheetrangeref(String worksheetName, String range) {
		return PoiReferences.quoteSheet(worksheetName) + "!" + range;
	}

	@Override
	public String rowrangeref(int startRow, int endRow) throws SpreadsheetException {
		if (startRow < 1 || endRow < 1 || startRow > PoiReferences.MAX_ROWS || endRow > PoiReferences.MAX_ROWS)
			throw new SpreadsheetException("Not a pair of worksheet rows: " + startRow + ", " + endRow);
		return startRow + ":" + endRow;
	}

	@Override
	public String colrangeref(int startCol, int endCol) throws SpreadsheetException {
		return ref(PoiReferences.colNumToLetter(startCol), "column " + startCol) + ":" + ref(PoiReferences.colNumToLetter(endCol), "column " + endCol);
	}

	/**
	 * The smallest range holding both, when together they fill it; null when they do not (an L shape or a gap).
	 */
	@Override
	public String addRange(String range1, String range2) throws NitroException {
		int[] a = PoiReferences.range(range1);
		int[] b = PoiReferences.range(range2);
		if (a == null || b == null)
			throw new SpreadsheetException("Not a pair of range references: " + range1 + ", " + range2);
		int[] u = { Math.min(a[0], b[0]), Math.min(a[1], b[1]), Math.max(a[2], b[2]), Math.max(a[3], b[3]) };
		long w = Math.max(0, Math.min(a[2], b[2]) - Math.max(a[0], b[0]) + 1);
		long h = Math.max(0, Math.min(a[3], b[3]) - Math.max(a[1], b[1]) + 1);
		if (size(u) != size(a) + size(b) - w * h)
			return null;
		return PoiReferences.rangeref(u);
	}

	private static long size(int[] r) {
		return (long) (r[2] - r[0] + 1) * (r[3] - r[1] + 1);
	}

	/**
	 * {column, row}, or null when the text is not a cell reference.
	 */
	@Override
	public int[] cellrefToColRow(String ref) {
		return PoiReferences.cell(ref);
	}

	/**
	 * {startCol, startRow, endCol, endRow}, or null when the text is not a range reference.
	 */
	@Override
	public int[] rangerefToColRow(String ref) {
		return PoiReferences.range(ref);
	}

	/**
	 * Completes a whole-column or whole-row reference with the rows or columns of the extents.
	 */
	@Override
	public String partialRangerefToRangeref(String partialRange, RangeLimits extents) throws SpreadsheetException {
		int[] r = PoiReferences.range(partialRange);
		if (r == null)
			throw new SpreadsheetException("Not a range reference: " + partialRange);
		if (PoiReferences.isColRange(partialRange))
			return rangeref(r[0], extents.startrow, r[2], extents.rowlimit);
		if (PoiReferences.isRowRange(partialRange))
			return rangeref(extents.startcol, r[1], extents.collimit, r[3]);
		return PoiReferences.rangePart(partialRange);
	}

	@Override
	public String sheetRangerefToSheet(String sheetRange) {
		return PoiReferences.sheetPart(sheetRange);
	}

	@Override
	public String sheetRangerefToRange(String sheetRange) {
		return PoiReferences.rangePart(sheetRange);
	}

	@Override
	public boolean rangesIntersect(String range1, String range2) {
		int[] a = PoiReferences.range(range1);
		int[] b = PoiReferences.range(range2);
		return a != null && b != null && a[0] <= b[2] && b[0] <= a[2] && a[1] <= b[3] && b[1] <= a[3];
	}

	/**
	 * The column number of "A" to "XFD", or -1.
	 */
	@Override
	public int letterToColNum(String letter) {
		return PoiReferences.letterToColNum(letter);
	}

	/**
	 * The letters of column 1 to 16384, or null.
	 */
	@Override
	public String colNumToLetter(int column) {
		return PoiReferences.colNumToLetter(column);
	}

	/**
	 * 256 for an .xls workbook, 16384 otherwise (by the open workbook, else by the port's file name).
	 */
	@Override
	public int getAllowedColumns(ISpreadsheetAccess port) {
		Workbook wb = port.getSheetData() instanceof PoiWorkbookData ? ((PoiWorkbookData) port.getSheetData()).workbook : null;
		boolean xls = wb != null ? wb instanceof HSSFWorkbook : port.getFile() != null && port.getFile().toLowerCase(Locale.ROOT).endsWith(".xls");
		return xls ? 256 : PoiReferences.MAX_COLS;
	}

	@Override
	public boolean validateRangeRef(String range) {
		return PoiReferences.range(range) != null;
	}

	@Override
	public boolean validateCellRef(String cell) {
		return PoiReferences.cell(cell) != null;
	}

	@Override
	public boolean isRowRangeRef(String range) {
		return PoiReferences.isRowRange(range);
	}

	@Override
	public boolean isColRangeRef(String range) {
		return PoiReferences.isColRange(range);
	}

	/**
	 * True when both name the same cells of the same worksheet ("$" and letter case aside), or, for names,
	 * the same name.
	 */
	@Override
	public boolean equalRangeNames(String range1, String range2) {
		if (range1 == null || range2 == null)
			return range1 == range2;
		int[] a = PoiReferences.range(range1);
		int[] b = PoiReferences.range(range2);
		if (a == null || b == null)
			return range1.equalsIgnoreCase(range2);
		String s1 = PoiReferences.sheetPart(range1);
		String s2 = PoiReferences.sheetPart(range2);
		return java.util.Arrays.equals(a, b) && (s1 == null ? s2 == null : s1.equalsIgnoreCase(s2));
	}

	@Override
	public String rangeLimitsToRange(RangeLimits rl) throws SpreadsheetException {
		return rangeref(rl.startcol, rl.startrow, rl.collimit, rl.rowlimit);
	}

	@Override
	public int RGB(int red, int green, int blue) {
		return (red & 0xFF) | (green & 0xFF) << 8 | (blue & 0xFF) << 16;
	}

	@Override
	public int RGB(int rgb[]) {
		return RGB(rgb[0], rgb[1], rgb[2]);
	}

	@Override
	public String formatDecimal(DecimalFormat format, double number) {
		return format.format(number);
	}

	/**
	 * Writes a number given with a "." with the default locale's decimal separator.
	 */
	@Override
	public String formatDecimal(String number) {
		return number.replace(".", String.valueOf(DecimalFormatSymbols.getInstance().getDecimalSeparator()));
	}
}
