/*
 * Holds the application's settings: six report switches stored on this class, plus a larger set of
 * options kept in a BomShareConfig that most accessors read and write through. On loading,
 * setValue routes each key/value pair to the superclass first, then to its own six keys, then to
 * the shared object; writeValues saves them in the same order. Many report-specific options are
 * nullable overrides that fall back to one general shared value when unset. A main method prints
 * the instance fields of a freshly built object.
 */
package com.zalsafen.nitro.nitrobom.common;

import com.zalsafen.nitro.common.AppConfig2;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.List;

public class BomConfig extends AppConfig2 implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * The crumbs and level constants use the same two strings, so a stored value matches either
	 * pair.
	 */
	public static final String CRUMBS_SINGLE = "single";
	public static final String CRUMBS_MULTI = "multi";
	public static final String LEVEL_SINGLE = "single";
	public static final String LEVEL_MULTI = "multi";
	public static final String MACRO_WORKBOOK = "workbook";
	public static final String MACRO_APP = "app";
	public static final int DEFAULT_HEADER_COLOR[] = new int[] { 0x99, 0x99, 0xFF };
	public static final int DEFAULT_ASSEMBLIES_COLOR[] = new int[] { 0xCC, 0xCC, 0xFF };
	public static final int DEFAULT_PARTS_COLOR[] = new int[] { 0xFF, 0xFF, 0x99 };
	/**
	 * These private keys are used both when loading in setValue and when saving in writeValues, so
	 * the names read back always match the names written.
	 */
	private static final String REPORT_FULL_BOM = "bom.reportFullBOM";
	private static final String REPORT_FULL_SUM_BOM = "bom.reportFullSumBOM";
	private static final String REPORT_SUMMARY_BOM = "bom.reportSummaryBOM";
	private static final String REPORT_TOTAL_BOM = "bom.reportTotalBOM";
	private static final String REPORT_ALL_PARAMS = "bom.reportAllParams";
	private static final String NO_NON_ENGLISH_DIALOG = "bom.noNonEnglishDialog";
	
	public static final String CONFIG_APPNAME = "Nitro-BOM";
	public static final String EXE_APPNAME = "Nitro-BOM.exe";

	/**
	 * Neither setValue nor writeValues touches this index, so it lives only in memory and starts
	 * at 0 for each new object.
	 */
	private int namedRangeIndex = 0;
	
	private boolean reportFullBOM;
	private boolean reportFullSumBOM;
	private boolean reportSummaryBOM;
	private boolean reportTotalBOM;
	private boolean reportAllParams;
	private boolean noNonEnglishDialog;
	
	/**
	 * Most option accessors below delegate to this object. Replacing it with setInner changes what
	 * they read, and also where setValue and writeValues route unknown keys and saved values.
	 */
	protected BomShareConfig inner = null;
	
	/**
	 * Every report is switched on by default, and only the non-English dialog flag starts off. The
	 * shared object is created last and receives this instance.
	 */
	public BomConfig() {
		super(CONFIG_APPNAME);
		
		reportFullBOM = true;
		reportFullSumBOM = true;
		reportSummaryBOM = true;
		reportTotalBOM = true;
		reportAllParams = true;
		noNonEnglishDialog = false;
		
		inner = new BomShareConfig(this);
	}
	
	/**
	 * The superclass is asked first, so a key it accepts never reaches the six local keys or the
	 * shared object. Returns false only when no layer takes the key.
	 */
	protected boolean setValue(String name, String value) {
		if (super.setValue(name, value)) {
			return true;
		}
		
		if (name == null) {
			return false;
		} else if (name.equals(REPORT_FULL_BOM)) {
			// parseBoolean ignores case and yields true only for "true": "TRUE" gives true, while
			// "yes", an empty string or null give false. A malformed value therefore turns a
			// switch off; it never throws.
			reportFullBOM = Boolean.parseBoolean(value);
			return true;
		} else if (name.equals(REPORT_FULL_SUM_BOM)) {
			reportFullSumBOM = Boolean.parseBoolean(value);
			return true;
		} else if (name.equals(REPORT_SUMMARY_BOM)) {
			reportSummaryBOM = Boolean.parseBoolean(value);
			return true;
		} else if (name.equals(REPORT_TOTAL_BOM)) {
			reportTotalBOM = Boolean.parseBoolean(value);
			return true;
		} else if (name.equals(REPORT_ALL_PARAMS)) {
			reportAllParams = Boolean.parseBoolean(value);
			return true;
		} else if (name.equals(NO_NON_ENGLISH_DIALOG)) {
			noNonEnglishDialog = Boolean.parseBoolean(value);
			return true;
		} else {
			// Keys outside this class's own six go to the shared object, which decides whether
			// they count as handled.
			if (inner.setValue(name, value)) {
				return true;
			}
		}
		
		return false;
	}
	
	/**
	 * Writes the superclass values, then the six local switches as "true"/"false" text, then the
	 * shared options, mirroring the order setValue reads them in.
	 */
	protected void writeValues() {
		super.writeValues();
		
		writeValue(REPORT_FULL_BOM, String.valueOf(reportFullBOM));
		writeValue(REPORT_FULL_SUM_BOM, String.valueOf(reportFullSumBOM));
		writeValue(REPORT_SUMMARY_BOM, String.valueOf(reportSummaryBOM));
		writeValue(REPORT_TOTAL_BOM, String.valueOf(reportTotalBOM));
		writeValue(REPORT_ALL_PARAMS, String.valueOf(reportAllParams));
		writeValue(NO_NON_ENGLISH_DIALOG, String.valueOf(noNonEnglishDialog));
		
		inner.writeValues();
	}
	
	/**
	 * Two nulls are equal. One null against a non-null is unequal. Otherwise the result is
	 * identity or equals. For example, (null, "a") gives false without calling equals, which
	 * avoids a NullPointerException.
	 */
	public boolean compareValue(Object o1, Object o2) {
		if ((o1 == null && o2 != null) || (o1 != null && o2 == null)) {
			return false;
		}
		if (o1 == o2) {
			return true;
		} else if (o1.equals(o2)) {
			return true;
		}
		
		return false;
	}
	
	/**
	 * The param-map methods only forward to the shared object, so the map they change is the one
	 * getParamMap returns.
	 */
	public void addParamMapValue(String regexp, String export) {
		inner.addParamMapValue(regexp, export);
	}
	
	public void addParamMapValue(ParamMapItem item) {
		inner.addParamMapValue(item);
	}
	
	public void setParamMapValue(int row, String regexp, String export) {
		inner.setParamMapValue(row, regexp, export);
	}
	
	public void clearParamMap() {
		inner.clearParamMap();
	}

	public BomShareConfig getInner() {
		return inner;
	}

	public void setInner(BomShareConfig inner) {
		this.inner = inner;
	}

	public boolean isReportFullBOM() {
		return reportFullBOM;
	}

	public void setReportFullBOM(boolean reportFullBOM) {
		this.reportFullBOM = reportFullBOM;
	}

	public boolean isReportFullSumBOM() {
		return reportFullSumBOM;
	}

	public void setReportFullSumBOM(boolean reportFullSumBOM) {
		this.reportFullSumBOM = reportFullSumBOM;
	}

	public boolean isReportSummaryBOM() {
		return reportSummaryBOM;
	}

	public void setReportSummaryBOM(boolean reportSummaryBOM) {
		this.reportSummaryBOM = reportSummaryBOM;
	}

	public boolean isReportTotalBOM() {
		return reportTotalBOM;
	}

	public void setReportTotalBOM(boolean reportTotalBOM) {
		this.reportTotalBOM = reportTotalBOM;
	}

	public boolean isReportAllParams() {
		return reportAllParams;
	}

	public void setReportAllParams(boolean reportAllParams) {
		this.reportAllParams = reportAllParams;
	}

	public boolean isNoNonEnglishDialog() {
		return noNonEnglishDialog;
	}

	public void setNoNonEnglishDialog(boolean noNonEnglishDialog) {
		this.noNonEnglishDialog = noNonEnglishDialog;
	}

	/**
	 * From here on, each getter and setter reads or writes a field of the shared object directly,
	 * so a change is seen by every holder of that same object.
	 */
	public boolean isForceAllParams() {
		return inner.forceAllParams;
	}

	public void setForceAllParams(boolean forceAllParams) {
		inner.forceAllParams = forceAllParams;
	}

	/**
	 * The per-report override is null until it is set and then wins over the general flag. For
	 * example, with levelwaveFull null and levelwave true this returns true; after
	 * setLevelwaveFull(false) it returns false whatever levelwave holds.
	 */
	public boolean isLevelwaveFull() {
		if (inner.levelwaveFull == null) {
			return inner.levelwave;
		}
		return inner.levelwaveFull;
	}

	/**
	 * The setter always stores a non-null value, so once it is called, the general levelwave flag
	 * no longer affects the full report.
	 */
	public void setLevelwaveFull(boolean levelwaveFull) {
		inner.levelwaveFull = levelwaveFull;
	}

	public boolean isLevelwaveFullSum() {
		if (inner.levelwaveFullSum == null) {
			return inner.levelwave;
		}
		return inner.levelwaveFullSum;
	}

	public void setLevelwaveFullSum(boolean levelwaveFullSum) {
		inner.levelwaveFullSum = levelwaveFullSum;
	}

	public boolean isLevelwaveSum() {
		if (inner.levelwaveSum == null) {
			return inner.levelwave;
		}
		return inner.levelwaveSum;
	}

	public void setLevelwaveSum(boolean levelwaveSum) {
		inner.levelwaveSum = levelwaveSum;
	}

	public boolean isFormatwave() {
		return inner.formatwave;
	}

	public void setFormatwave(boolean formatwave) {
		inner.formatwave = formatwave;
	}

	public boolean isDropextensions() {
		return inner.dropextensions;
	}

	public void setDropextensions(boolean dropextensions) {
		inner.dropextensions = dropextensions;
	}

	public boolean isExportdesignatedonly() {
		return inner.exportdesignatedonly;
	}

	public void setExportdesignatedonly(boolean exportdesignatedonly) {
		inner.exportdesignatedonly = exportdesignatedonly;
	}

	/**
	 * The parent-column getters use the same rule: the Full, FullSum or Sum override when set,
	 * otherwise the shared includeparentcol value.
	 */
	public boolean isIncludeparentcolFull() {
		if (inner.includeparentcolFull == null) {
			return inner.includeparentcol;
		}
		return inner.includeparentcolFull;
	}

	public void setIncludeparentcolFull(boolean includeparentcolFull) {
		inner.includeparentcolFull = includeparentcolFull;
	}

	public boolean isIncludeparentcolFullSum() {
		if (inner.includeparentcolFullSum == null) {
			return inner.includeparentcol;
		}
		return inner.includeparentcolFullSum;
	}

	public void setIncludeparentcolFullSum(boolean includeparentcolFullSum) {
		inner.includeparentcolFullSum = includeparentcolFullSum;
	}

	public boolean isIncludeparentcolSum() {
		if (inner.includeparentcolSum == null) {
			return inner.includeparentcol;
		}
		return inner.includeparentcolSum;
	}

	public void setIncludeparentcolSum(boolean includeparentcolSum) {
		inner.includeparentcolSum = includeparentcolSum;
	}

	public boolean isIncludeskeletons() {
		return inner.includeskeletons;
	}

	public void setIncludeskeletons(boolean includeskeletons) {
		inner.includeskeletons = includeskeletons;
	}

	public boolean isToplevelonly() {
		return inner.toplevelonly;
	}

	public void setToplevelonly(boolean toplevelonly) {
		inner.toplevelonly = toplevelonly;
	}

	public boolean isWriteheaders() {
		return inner.writeheaders;
	}

	public void setWriteheaders(boolean writeheaders) {
		inner.writeheaders = writeheaders;
	}

	public boolean isExcludesmartsyncparams() {
		return inner.excludesmartsyncparams;
	}
	
	public void setExcludesmartsyncparams(boolean excludesmartsyncparams) {
		inner.excludesmartsyncparams = excludesmartsyncparams;
	}

	public boolean isUseSimplifiedRep() {
		return inner.useSimplifiedRep;
	}

	public void setUseSimplifiedRep(boolean useSimplifiedRep) {
		inner.useSimplifiedRep = useSimplifiedRep;
	}

	public boolean isAllparamssortbyfilename() {
		return inner.allparamssortbyfilename;
	}

	public void setAllparamssortbyfilename(boolean allparamssortbyfilename) {
		inner.allparamssortbyfilename = allparamssortbyfilename;
	}

	public boolean isSkipAllPlugins() {
		return inner.skipAllPlugins;
	}

	public void setSkipAllPlugins(boolean skipAllPlugins) {
		inner.skipAllPlugins = skipAllPlugins;
	}
	
	public boolean isRenameonlyinsession() {
		return inner.renameonlyinsession;
	}

	public void setRenameonlyinsession(boolean renameonlyinsession) {
		inner.renameonlyinsession = renameonlyinsession;
	}

	public boolean isRenamedrawings() {
		return inner.renamedrawings;
	}

	public void setRenamedrawings(boolean renamedrawings) {
		inner.renamedrawings = renamedrawings;
	}
	
	public boolean isApplyExportMap() {
		return inner.applyExportMap;
	}

	public void setApplyExportMap(boolean applyExportMap) {
		inner.applyExportMap = applyExportMap;
	}

	public boolean isInvertCompQtyCol() {
		return inner.invertCompQtyCol;
	}

	public void setInvertCompQtyCol(boolean invertCompQtyCol) {
		inner.invertCompQtyCol = invertCompQtyCol;
	}

	/**
	 * Returns the shared object's list reference itself, so changes to it show up in all later
	 * reads and in checkUseCompQtyInMaps.
	 */
	public List<ParamMapItem> getParamMap() {
		return inner.paramMap;
	}

	public void setParamMap(List<ParamMapItem> paramMap) {
		inner.paramMap = paramMap;
	}
	
	/**
	 * Builds a default object and prints each of its instance fields. getDeclaredFields covers
	 * only fields declared in BomConfig itself, not inherited ones, and their order is not fixed.
	 * The static check skips the constants and key names.
	 */
	public static void main(String[] args) {
		try {
			BomConfig config = new BomConfig();
			
			Class<BomConfig> c = BomConfig.class;
			Field f[] = c.getDeclaredFields();
			for (Field field : f) {
				if ((field.getModifiers() & Modifier.STATIC) == 0) {
					Object o = field.get(config);
					System.out.println("Field " + field.getName() + " = " + o);
				}
			}
		} catch (Exception ex) {
			// Any reflection failure is printed, and main returns normally.
			ex.printStackTrace();
		}
	}

	/**
	 * The breadcrumbs getters use the same override-or-fallback rule: the Full or FullSum value
	 * when non-null, otherwise the shared breadcrumbs flag.
	 */
	public boolean isBreadcrumbsFull() {
		if (inner.breadcrumbsFull == null) {
			return inner.breadcrumbs;
		} else {
			return inner.breadcrumbsFull;
		}
	}

	public void setBreadcrumbsFull(boolean breadcrumbsFull) {
		inner.breadcrumbsFull = breadcrumbsFull;
	}

	public boolean isBreadcrumbsFullSum() {
		if (inner.breadcrumbsFullSum == null) {
			return inner.breadcrumbs;
		} else {
			return inner.breadcrumbsFullSum;
		}
	}

	public void setBreadcrumbsFullSum(boolean breadcrumbsFullSum) {
		inner.breadcrumbsFullSum = breadcrumbsFullSum;
	}

	/**
	 * A String override that falls back to the shared crumbsType when null. An empty string counts
	 * as set and is returned as is.
	 */
	public String getCrumbsTypeFull() {
		if (inner.crumbsTypeFull == null) {
			return inner.crumbsType;
		} else {
			return inner.crumbsTypeFull;
		}
	}

	public void setCrumbsTypeFull(String crumbsTypeFull) {
		inner.crumbsTypeFull = crumbsTypeFull;
	}

	public String getCrumbsTypeFullSum() {
		if (inner.crumbsTypeFullSum == null) {
			return inner.crumbsType;
		} else {
			return inner.crumbsTypeFullSum;
		}
	}

	public void setCrumbsTypeFullSum(String crumbsTypeFullSum) {
		inner.crumbsTypeFullSum = crumbsTypeFullSum;
	}

	public boolean isApplyFilterParams() {
		return inner.applyFilterParams;
	}

	public void setApplyFilterParams(boolean applyFilterParams) {
		inner.applyFilterParams = applyFilterParams;
	}

	public boolean isApplySubSheetParams() {
		return inner.applySubSheetParams;
	}

	public void setApplySubSheetParams(boolean applySubSheetParams) {
		inner.applySubSheetParams = applySubSheetParams;
	}

	public boolean isIncludeInAllParams() {
		return inner.includeInAllParams;
	}

	public void setIncludeInAllParams(boolean includeInAllParams) {
		inner.includeInAllParams = includeInAllParams;
	}

	/**
	 * The level-type getters follow the same null-means-unset rule against the shared levelType.
	 */
	public String getLevelTypeFull() {
		if (inner.levelTypeFull == null) {
			return inner.levelType;
		} else {
			return inner.levelTypeFull;
		}
	}

	public void setLevelTypeFull(String levelTypeFull) {
		inner.levelTypeFull = levelTypeFull;
	}

	public String getLevelTypeFullSum() {
		if (inner.levelTypeFullSum == null) {
			return inner.levelType;
		} else {
			return inner.levelTypeFullSum;
		}
	}

	public void setLevelTypeFullSum(String levelTypeFullSum) {
		inner.levelTypeFullSum = levelTypeFullSum;
	}

	public String getLevelTypeSum() {
		if (inner.levelTypeSum == null) {
			return inner.levelType;
		} else {
			return inner.levelTypeSum;
		}
	}

	public void setLevelTypeSum(String levelTypeSum) {
		inner.levelTypeSum = levelTypeSum;
	}

	/**
	 * The indent getters fall back to the shared levelIndentComponents when the matching override
	 * has never been set.
	 */
	public boolean isLevelIndentComponentsFull() {
		if (inner.levelIndentComponentsFull == null) {
			return inner.levelIndentComponents;
		} else {
			return inner.levelIndentComponentsFull;
		}
	}

	public void setLevelIndentComponentsFull(boolean levelIndentComponentsFull) {
		inner.levelIndentComponentsFull = levelIndentComponentsFull;
	}

	public boolean isLevelIndentComponentsFullSum() {
		if (inner.levelIndentComponentsFullSum == null) {
			return inner.levelIndentComponents;
		} else {
			return inner.levelIndentComponentsFullSum;
		}
	}

	public void setLevelIndentComponentsFullSum(boolean levelIndentComponentsFullSum) {
		inner.levelIndentComponentsFullSum = levelIndentComponentsFullSum;
	}

	public boolean isLevelIndentComponentsSum() {
		if (inner.levelIndentComponentsSum == null) {
			return inner.levelIndentComponents;
		} else {
			return inner.levelIndentComponentsSum;
		}
	}

	public void setLevelIndentComponentsSum(boolean levelIndentComponentsSum) {
		inner.levelIndentComponentsSum = levelIndentComponentsSum;
	}

	/**
	 * The setter's parameter is named level, but it only stores the index kept on this class.
	 */
	public int getNamedRangeIndex() {
		return namedRangeIndex;
	}

	public void setNamedRangeIndex(int level) {
		this.namedRangeIndex = level;
	}

	/**
	 * The label and has-param queries are answered entirely by the shared object.
	 */
	public boolean hasQuantityParam() {
		return inner.hasQuantityParam();
	}
	
	public String getQuantityLabel() {
		return inner.getQuantityLabel();
	}
	
	public boolean hasComponentParam() {
		return inner.hasComponentParam();
	}
	
	public String getComponentLabel() {
		return inner.getComponentLabel();
	}
	
	public boolean hasMaterialParam() {
		return inner.hasMaterialParam();
	}
	
	public String getMaterialLabel() {
		return inner.getMaterialLabel();
	}
	
	public boolean hasBoundingBoxParams() {
		return inner.hasBoundingBoxParams();
	}

	public boolean hasLengthUnitsParam() {
		return inner.hasLengthUnitsParam();
	}

	public boolean hasMassUnitsParam() {
		return inner.hasMassUnitsParam();
	}
	
	/**
	 * Returns true only when the export map is switched on and a map list exists. An empty but
	 * non-null list still returns true.
	 */
	public boolean checkUseCompQtyInMaps() {
		if (isApplyExportMap() && getParamMap() != null) {
			return true;
		}
		return false;
	}

	public boolean isExcludeInactive() {
		return inner.excludeInactive;
	}

	public void setExcludeInactive(boolean excludeInactive) {
		inner.excludeInactive = excludeInactive;
	}

	/**
	 * The batch options are plain shared fields with no per-report override or fallback.
	 */
	public int getBatchSource() {
		return inner.batchSource;
	}

	public void setBatchSource(int batchSource) {
		inner.batchSource = batchSource;
	}

	public String getBatchFileFilter() {
		return inner.batchFileFilter;
	}

	public void setBatchFileFilter(String batchFileFilter) {
		inner.batchFileFilter = batchFileFilter;
	}

	public boolean isBatchApplyExportMap() {
		return inner.batchApplyExportMap;
	}

	public void setBatchApplyExportMap(boolean batchApplyExportMap) {
		inner.batchApplyExportMap = batchApplyExportMap;
	}
	
	public boolean isRefreshAll() {
		return inner.refreshAll;
	}

	public void setRefreshAll(boolean refreshAll) {
		inner.refreshAll = refreshAll;
	}

	public boolean isNoTipsDialog() {
		return inner.noTipsDialog;
	}

	public void setNoTipsDialog(boolean noTipsDialog) {
		inner.noTipsDialog = noTipsDialog;
	}

	public boolean isExportDesignatedColumns() {
		return inner.exportDesignatedColumns;
	}

	public void setExportDesignatedColumns(boolean exportDesignatedColumns) {
		inner.exportDesignatedColumns = exportDesignatedColumns;
	}
	
	/**
	 * The post-export macro and worksheet options are stored independently. Setting a name does
	 * not turn on its matching flag.
	 */
	public boolean isExecuteMacroAfterExport() {
		return inner.executeMacroAfterExport;
	}
	
	public void setExecuteMacroAfterExport(boolean executeMacroAfterExport) {
		inner.executeMacroAfterExport = executeMacroAfterExport;
	}
	
	public String getMacroNameAfterExport() {
		return inner.macroNameAfterExport;
	}
	
	public void setMacroNameAfterExport(String macroNameAfterExport) {
		inner.macroNameAfterExport = macroNameAfterExport;
	}
	
	public boolean isSelectWorksheetAfterExport() {
		return inner.selectWorksheetAfterExport;
	}
	
	public void setSelectWorksheetAfterExport(boolean selectWorksheetAfterExport) {
		inner.selectWorksheetAfterExport = selectWorksheetAfterExport;
	}
	
	public String getWorksheetNameAfterExport() {
		return inner.worksheetNameAfterExport;
	}
	
	public void setWorksheetNameAfterExport(String worksheetNameAfterExport) {
		inner.worksheetNameAfterExport = worksheetNameAfterExport;
	}
	
	public String getExportMacroType() {
		return inner.exportMacroType;
	}
	
	public void setExportMacroType(String exportMacroType) {
		inner.exportMacroType = exportMacroType;
	}
}
