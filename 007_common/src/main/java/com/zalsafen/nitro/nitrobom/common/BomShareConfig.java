/*
 * Holds BOM export settings in fields with built-in defaults. setValue fills them one key/value
 * pair at a time, and writeValues writes them back to the ConfigFile passed in as owner. Keys that
 * start with bom.paramMap. build an ordered list of ParamMapItem entries instead: each key carries
 * an optional index and a parameter name, and its value is the label. Several settings come as a
 * base value plus Full, FullSum and Sum variants held in nullable fields, and writing uses the
 * base value for any variant still null. clone and compareConfigs walk the instance fields by
 * reflection, and the has/get helpers look up fixed parameter names in the map.
 */
package com.zalsafen.nitro.nitrobom.common;

import com.zalsafen.nitro.common.ConfigFile;
import com.zalsafen.nitro.common.NitroException;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

/**
 * This is a class to contain the BOM export settings, which are
 * serialized to and read from a configuration file.
 */
public class BomShareConfig {
	// Constants that are used as identifiers in serialized forms of the data

	private final static String FORCE_ALL_PARAMS = "bom.forceAllParams";
	/**
	 * The Full, FullSum and Sum keys after this one form a family with this base key. writeValues
	 * saves only the variants. Breadcrumbs and crumbsType have Full and FullSum variants but no
	 * Sum variant.
	 */
	private final static String LEVEL_WAVE = "bom.levelwave";
	private final static String LEVEL_WAVE_FULL = "bom.levelwaveFull";
	private final static String LEVEL_WAVE_FULL_SUM = "bom.levelwaveFullSum";
	private final static String LEVEL_WAVE_SUM = "bom.levelwaveSum";
	private final static String FORMAT_WAVE = "bom.formatwave";
	private final static String DROP_EXTENSIONS = "bom.dropextensions";
	private final static String EXPORT_DESIGNATED_ONLY = "bom.exportdesignatedonly";
	private final static String INCLUDE_PARENT_COL = "bom.includeparentcol";
	private final static String INCLUDE_PARENT_COL_FULL = "bom.includeparentcolFull";
	private final static String INCLUDE_PARENT_COL_FULL_SUM = "bom.includeparentcolFullSum";
	private final static String INCLUDE_PARENT_COL_SUM = "bom.includeparentcolSum";
	private final static String INCLUDE_SKELETONS = "bom.includeskeletons";
	private final static String TOP_LEVEL_ONLY = "bom.toplevelonly";
	private final static String WRITE_HEADERS = "bom.writeheaders";
	private final static String EXCLUDE_SMART_SYNC_PARAMS = "bom.excludesmartsyncparams";
	private final static String ALL_PARAMS_SORT_BY_FILENAME = "bom.allparamssortbyfilename";

	private final static String SKIP_ALL_PLUGINS = "bom.skipAllPlugins";
	private final static String RENAME_ONLY_IN_SESSION = "bom.renameonlyinsession";
	private final static String RENAME_DRAWINGS = "bom.renamedrawings";
	private final static String APPLY_EXPORT_MAP = "bom.applyExportMap";
	private final static String INVERT_COMP_QTY_COL = "bom.invertCompQtyCol";
	private final static String BREADCRUMBS = "bom.breadcrumbs";
	private final static String BREADCRUMBS_FULL = "bom.breadcrumbsFull";
	private final static String BREADCRUMBS_FULL_SUM = "bom.breadcrumbsFullSum";
	private final static String CRUMBS_TYPE = "bom.crumbsType";
	private final static String CRUMBS_TYPE_FULL = "bom.crumbsTypeFull";
	private final static String CRUMBS_TYPE_FULL_SUM = "bom.crumbsTypeFullSum";
	private final static String APPLY_FILTER_PARAMS = "bom.applyFilterParams";
	private final static String APPLY_SUBSHEET_PARAMS = "bom.applySubSheetParams";
	private final static String INCLUDE_IN_ALL_PARAMS = "bom.includeInAllParams";
	private final static String LEVEL_TYPE = "bom.levelType";
	private final static String LEVEL_TYPE_FULL = "bom.levelTypeFull";
	private final static String LEVEL_TYPE_FULL_SUM = "bom.levelTypeFullSum";
	private final static String LEVEL_TYPE_SUM = "bom.levelTypeSum";
	private final static String LEVEL_INDENT_COMPS = "bom.levelIndentComponents";
	private final static String LEVEL_INDENT_COMPS_FULL = "bom.levelIndentComponentsFull";
	private final static String LEVEL_INDENT_COMPS_FULL_SUM = "bom.levelIndentComponentsFullSum";
	private final static String LEVEL_INDENT_COMPS_SUM = "bom.levelIndentComponentsSum";
	private final static String EXCLUDE_INACTIVE = "bom.excludeInactive";
	private final static String BATCH_SOURCE = "bom.batchSource";
	private final static String BATCH_FILE_FILTER = "bom.batchFileFilter";
	private final static String BATCH_EXPORT_MAP = "bom.batchApplyExportMap";
	private final static String REFRESH_ALL = "bom.refreshAll";
	private final static String NO_TIPS_DIALOG = "bom.noTipsDialog";
	private final static String EXPORT_DESIG_COLS = "bom.exportDesignatedColumns";
	private final static String EXEC_MACRO_AFTER_EXP = "bom.executeMacroAfterExport";
	private final static String MACRO_NAME_AFTER_EXP = "bom.macroNameAfterExport";
	private final static String SEL_WKSHT_AFTER_EXP = "bom.selectWorksheetAfterExport";
	private final static String WKSHT_NAME_AFTER_EXP = "bom.worksheetNameAfterExport";
	private final static String EXP_MACRO_TYPE = "bom.exportMacroType";
	private final static String USE_SIMPLIFIED_REP = "bom.useSimplifiedRep";
	/**
	 * Parameter map entries are saved as bom.paramMap.<index>.<param>, with the label as the
	 * value. The trailing dot belongs to the prefix, so setParamMapRawValue strips exactly its
	 * length to reach the index.
	 */
	private final static String PARAM_MAP_PREFIX = "bom.paramMap.";
	
	/**
	 * Target of writeValues and clearParamMap. The constructor stores it unchecked, and clone
	 * binds the copy to a new owner instead of copying this one.
	 */
	private ConfigFile owner = null;
	
	protected boolean forceAllParams;
	protected boolean levelwave;
	/**
	 * Variant flags use Boolean so that null can mean not set. writeValues then writes the base
	 * flag in their place, and compareConfigs treats null and false as different.
	 */
	protected Boolean levelwaveFull;
	protected Boolean levelwaveFullSum;
	protected Boolean levelwaveSum;
	protected boolean formatwave;
	protected String levelType;
	protected String levelTypeFull;
	protected String levelTypeFullSum;
	protected String levelTypeSum;
	protected boolean levelIndentComponents;
	protected Boolean levelIndentComponentsFull;
	protected Boolean levelIndentComponentsFullSum;
	protected Boolean levelIndentComponentsSum;
	protected boolean dropextensions;
	protected boolean exportdesignatedonly;
	protected boolean includeparentcol;
	protected Boolean includeparentcolFull;
	protected Boolean includeparentcolFullSum;
	protected Boolean includeparentcolSum;
	protected boolean includeskeletons;
	protected boolean toplevelonly;
	protected boolean writeheaders;
	protected boolean excludesmartsyncparams;
	protected boolean allparamssortbyfilename;
	protected boolean excludeInactive;
	/**
	 * Parsed with Integer.parseInt, so a non-numeric stored value throws NumberFormatException out
	 * of setValue instead of keeping the default 0.
	 */
	protected int batchSource;
	protected String batchFileFilter;
	protected boolean batchApplyExportMap;
	protected boolean useSimplifiedRep;
	protected boolean skipAllPlugins;
	protected boolean renameonlyinsession;
	protected boolean renamedrawings;
	protected boolean applyExportMap;
	protected boolean invertCompQtyCol;
	protected boolean breadcrumbs;
	protected Boolean breadcrumbsFull;
	protected Boolean breadcrumbsFullSum;
	protected String crumbsType;
	protected String crumbsTypeFull;
	protected String crumbsTypeFullSum;
	protected boolean applyFilterParams;
	protected boolean applySubSheetParams;
	protected boolean includeInAllParams;
	protected boolean refreshAll;
	protected boolean noTipsDialog;
	protected boolean exportDesignatedColumns;
	protected boolean executeMacroAfterExport;
	protected String macroNameAfterExport;
	protected boolean selectWorksheetAfterExport;
	protected String worksheetNameAfterExport;
	protected String exportMacroType;
	
	/**
	 * Ordered parameter-to-label list. It stays null until the first entry is added, and it can
	 * hold placeholder items with a null param created when setParamMapValue pads the list.
	 */
	protected List<ParamMapItem> paramMap;
	
	/**
	 * Sets each scalar setting to its default. The nullable variants start null so they take the
	 * base value on the first write, and paramMap is left null.
	 */
	public BomShareConfig(ConfigFile owner) {
		this.owner = owner;
		// assign default values
	    forceAllParams = false;
	    levelwave = true;
	    levelwaveFull = null;  
	    levelwaveFullSum = null;
	    levelwaveSum = null;
	    formatwave = true;
	    levelType = "multi";
	    levelTypeFull = null;
	    levelTypeFullSum = null;
	    levelTypeSum = null;
	    levelIndentComponents = false;
	    levelIndentComponentsFull = null;
	    levelIndentComponentsFullSum = null;
	    levelIndentComponentsSum = null;
	    dropextensions = false;
	    exportdesignatedonly = false;
	    includeparentcol = false;
	    includeparentcolFull = null;
	    includeparentcolFullSum = null;
	    includeparentcolSum = null;
	    includeskeletons = false;
	    toplevelonly = false;
	    writeheaders = true;
	    excludesmartsyncparams = false;
	    allparamssortbyfilename = false;
	    excludeInactive = false;
	    batchSource = 0;
	    batchFileFilter = "*.*";
	    batchApplyExportMap = false;
	    useSimplifiedRep = false;
	    
	    skipAllPlugins = false;
	    renameonlyinsession = true;
	    renamedrawings = false;
	    applyExportMap = false;
	    invertCompQtyCol = false;
	    breadcrumbs = false;
	    breadcrumbsFull = null;
	    breadcrumbsFullSum = null;
	    crumbsType = null;
	    crumbsTypeFull = null;
	    crumbsTypeFullSum = null;
	    applyFilterParams = false;
	    applySubSheetParams = false;
	    includeInAllParams = false;
	    refreshAll = false;
	    noTipsDialog = false;
	    exportDesignatedColumns = false;
	    executeMacroAfterExport = false;
	    macroNameAfterExport = null;
	    selectWorksheetAfterExport = false;
	    worksheetNameAfterExport = null;
	    exportMacroType = null;
	}
	
	/**
	 * Parse the settings from the serialized form and store them
	 * within the class
	 * @param key
	 * 			Identifier indicating which setting is available
	 * @param val
	 * 			The serialized value stored for the setting
	 * @return
	 * 			True if this setting is recognized and is supported
	 * 			by this class, false if unrecognized
	 */
	protected boolean setValue(String key, String val) {
		// Keys are matched exactly and case-sensitively. Boolean.parseBoolean yields true only for
		// "true" in any letter case, so a blank, null or misspelt value sets the flag to false
		// rather than keeping its default. String settings take val as given, null included.
		if (key.equals(FORCE_ALL_PARAMS))
			forceAllParams = Boolean.parseBoolean(val);
		else if (key.equals(LEVEL_WAVE))
			levelwave = Boolean.parseBoolean(val);
		else if (key.equals(LEVEL_WAVE_FULL))
			levelwaveFull = Boolean.parseBoolean(val);
		else if (key.equals(LEVEL_WAVE_FULL_SUM))
			levelwaveFullSum = Boolean.parseBoolean(val);
		else if (key.equals(LEVEL_WAVE_SUM))
			levelwaveSum = Boolean.parseBoolean(val);
		else if (key.equals(FORMAT_WAVE))
			formatwave = Boolean.parseBoolean(val);
		else if (key.equals(DROP_EXTENSIONS))
			dropextensions = Boolean.parseBoolean(val);
		else if (key.equals(EXPORT_DESIGNATED_ONLY))
			exportdesignatedonly = Boolean.parseBoolean(val);
		else if (key.equals(INCLUDE_PARENT_COL))
			includeparentcol = Boolean.parseBoolean(val);
		else if (key.equals(INCLUDE_PARENT_COL_FULL))
			includeparentcolFull = Boolean.parseBoolean(val);
		else if (key.equals(INCLUDE_PARENT_COL_FULL_SUM))
			includeparentcolFullSum = Boolean.parseBoolean(val);
		else if (key.equals(INCLUDE_PARENT_COL_SUM))
			includeparentcolSum = Boolean.parseBoolean(val);
		else if (key.equals(INCLUDE_SKELETONS))
			includeskeletons = Boolean.parseBoolean(val);
		else if (key.equals(TOP_LEVEL_ONLY))
			toplevelonly = Boolean.parseBoolean(val);
		else if (key.equals(WRITE_HEADERS))
			writeheaders = Boolean.parseBoolean(val);
		else if (key.equals(EXCLUDE_SMART_SYNC_PARAMS))
			excludesmartsyncparams = Boolean.parseBoolean(val);
		else if (key.equals(ALL_PARAMS_SORT_BY_FILENAME))
			allparamssortbyfilename = Boolean.parseBoolean(val);
		else if (key.equals(SKIP_ALL_PLUGINS))
			skipAllPlugins = Boolean.parseBoolean(val);
		else if (key.equals(RENAME_ONLY_IN_SESSION))
			renameonlyinsession = Boolean.parseBoolean(val);
		else if (key.equals(RENAME_DRAWINGS))
			renamedrawings = Boolean.parseBoolean(val);
		else if (key.equals(APPLY_EXPORT_MAP))
			applyExportMap = Boolean.parseBoolean(val);
		else if (key.equals(INVERT_COMP_QTY_COL))
			invertCompQtyCol = Boolean.parseBoolean(val);
		else if (key.equals(BREADCRUMBS))
			breadcrumbs = Boolean.parseBoolean(val);
		else if (key.equals(BREADCRUMBS_FULL))
			breadcrumbsFull = Boolean.parseBoolean(val);
		else if (key.equals(BREADCRUMBS_FULL_SUM))
			breadcrumbsFullSum = Boolean.parseBoolean(val);
		else if (key.equals(CRUMBS_TYPE))
			crumbsType = val;
		else if (key.equals(CRUMBS_TYPE_FULL))
			crumbsTypeFull = val;
		else if (key.equals(CRUMBS_TYPE_FULL_SUM))
			crumbsTypeFullSum = val;
		else if (key.equals(APPLY_FILTER_PARAMS))
			applyFilterParams = Boolean.parseBoolean(val);
		else if (key.equals(APPLY_SUBSHEET_PARAMS))
			applySubSheetParams = Boolean.parseBoolean(val);
		else if (key.equals(INCLUDE_IN_ALL_PARAMS))
			includeInAllParams = Boolean.parseBoolean(val);
		else if (key.equals(LEVEL_TYPE))
			levelType = val;
		else if (key.equals(LEVEL_TYPE_FULL))
			levelTypeFull = val;
		else if (key.equals(LEVEL_TYPE_FULL_SUM))
			levelTypeFullSum = val;
		else if (key.equals(LEVEL_TYPE_SUM))
			levelTypeSum = val;
		else if (key.equals(LEVEL_INDENT_COMPS))
			levelIndentComponents = Boolean.parseBoolean(val);
		else if (key.equals(LEVEL_INDENT_COMPS_FULL))
			levelIndentComponentsFull = Boolean.parseBoolean(val);
		else if (key.equals(LEVEL_INDENT_COMPS_FULL_SUM))
			levelIndentComponentsFullSum = Boolean.parseBoolean(val);
		else if (key.equals(LEVEL_INDENT_COMPS_SUM))
			levelIndentComponentsSum = Boolean.parseBoolean(val);
		else if (key.equals(EXCLUDE_INACTIVE))
			excludeInactive = Boolean.parseBoolean(val);
		else if (key.equals(BATCH_SOURCE))
			batchSource = Integer.parseInt(val);
		else if (key.equals(BATCH_FILE_FILTER))
			batchFileFilter = val;
		else if (key.equals(BATCH_EXPORT_MAP))
			batchApplyExportMap = Boolean.parseBoolean(val);
		else if (key.startsWith(PARAM_MAP_PREFIX))
			setParamMapRawValue(key, val);
		else if (key.equals(REFRESH_ALL))
			refreshAll = Boolean.parseBoolean(val);
		else if (key.equals(NO_TIPS_DIALOG))
			noTipsDialog = Boolean.parseBoolean(val);
		else if (key.equals(EXPORT_DESIG_COLS))
			exportDesignatedColumns = Boolean.parseBoolean(val);
		else if (key.equals(EXEC_MACRO_AFTER_EXP))
			executeMacroAfterExport = Boolean.parseBoolean(val);
		else if (key.equals(MACRO_NAME_AFTER_EXP))
			macroNameAfterExport = val;
		else if (key.equals(SEL_WKSHT_AFTER_EXP))
			selectWorksheetAfterExport = Boolean.parseBoolean(val);
		else if (key.equals(WKSHT_NAME_AFTER_EXP))
			worksheetNameAfterExport = val;
		else if (key.equals(EXP_MACRO_TYPE))
			exportMacroType = val;
		else if (key.equals(USE_SIMPLIFIED_REP))
			useSimplifiedRep = Boolean.parseBoolean(val);
		else return false;
		// Reached only when a branch matched. An unknown key leaves every field untouched and
		// returns false above, so the caller can tell ignored keys apart.
		return true;
	}
	
	/**
	 * Write all the values to the serialized form
	 */
	protected void writeValues() {
		// The base keys bom.levelwave, bom.includeparentcol, bom.breadcrumbs, bom.crumbsType,
		// bom.levelType and bom.levelIndentComponents are not written. Each of their variants is
		// written instead, using its own value when set and the base value otherwise.
		owner.writeValue(FORCE_ALL_PARAMS, String.valueOf(forceAllParams));
	    // Example: levelwave true, levelwaveFull null and levelwaveSum false write
	    // bom.levelwaveFull=true and bom.levelwaveSum=false. After a reload both variants are set,
	    // so later changes to levelwave no longer reach them.
	    owner.writeValue(LEVEL_WAVE_FULL, String.valueOf(levelwaveFull != null ? levelwaveFull : levelwave));
	    owner.writeValue(LEVEL_WAVE_FULL_SUM, String.valueOf(levelwaveFullSum != null ? levelwaveFullSum : levelwave));
	    owner.writeValue(LEVEL_WAVE_SUM, String.valueOf(levelwaveSum != null ? levelwaveSum : levelwave));
	    owner.writeValue(FORMAT_WAVE, String.valueOf(formatwave));
	    owner.writeValue(DROP_EXTENSIONS, String.valueOf(dropextensions));
	    owner.writeValue(EXPORT_DESIGNATED_ONLY, String.valueOf(exportdesignatedonly));
	    owner.writeValue(INCLUDE_PARENT_COL_FULL, String.valueOf(includeparentcolFull != null ? includeparentcolFull : includeparentcol));
	    owner.writeValue(INCLUDE_PARENT_COL_FULL_SUM, String.valueOf(includeparentcolFullSum != null ? includeparentcolFullSum : includeparentcol));
	    owner.writeValue(INCLUDE_PARENT_COL_SUM, String.valueOf(includeparentcolSum != null ? includeparentcolSum : includeparentcol));
	    owner.writeValue(INCLUDE_SKELETONS, String.valueOf(includeskeletons));
	    owner.writeValue(TOP_LEVEL_ONLY, String.valueOf(toplevelonly));
	    owner.writeValue(WRITE_HEADERS, String.valueOf(writeheaders));
	    owner.writeValue(EXCLUDE_SMART_SYNC_PARAMS, String.valueOf(excludesmartsyncparams));
	    owner.writeValue(ALL_PARAMS_SORT_BY_FILENAME, String.valueOf(allparamssortbyfilename));
	    owner.writeValue(SKIP_ALL_PLUGINS, String.valueOf(skipAllPlugins));
	    owner.writeValue(RENAME_ONLY_IN_SESSION, String.valueOf(renameonlyinsession));
	    owner.writeValue(RENAME_DRAWINGS, String.valueOf(renamedrawings));
	    owner.writeValue(APPLY_EXPORT_MAP, String.valueOf(applyExportMap));
	    owner.writeValue(INVERT_COMP_QTY_COL, String.valueOf(invertCompQtyCol));
	    owner.writeValue(BREADCRUMBS_FULL, String.valueOf(breadcrumbsFull != null ? breadcrumbsFull : breadcrumbs));
	    owner.writeValue(BREADCRUMBS_FULL_SUM, String.valueOf(breadcrumbsFullSum != null ? breadcrumbsFullSum : breadcrumbs));
	    // String variants pass the value itself. When both the variant and crumbsType are null,
	    // null is what reaches owner.writeValue.
	    owner.writeValue(CRUMBS_TYPE_FULL, crumbsTypeFull != null ? crumbsTypeFull : crumbsType);
	    owner.writeValue(CRUMBS_TYPE_FULL_SUM, crumbsTypeFullSum != null ? crumbsTypeFullSum : crumbsType);
	    owner.writeValue(APPLY_FILTER_PARAMS, String.valueOf(applyFilterParams));
	    owner.writeValue(APPLY_SUBSHEET_PARAMS, String.valueOf(applySubSheetParams));
	    owner.writeValue(INCLUDE_IN_ALL_PARAMS, String.valueOf(includeInAllParams));
	    owner.writeValue(LEVEL_TYPE_FULL, levelTypeFull != null ? levelTypeFull : levelType);
	    owner.writeValue(LEVEL_TYPE_FULL_SUM, levelTypeFullSum != null ? levelTypeFullSum : levelType);
	    owner.writeValue(LEVEL_TYPE_SUM, levelTypeSum != null ? levelTypeSum : levelType);
	    owner.writeValue(LEVEL_INDENT_COMPS_FULL, String.valueOf(levelIndentComponentsFull != null ? levelIndentComponentsFull : levelIndentComponents));
	    owner.writeValue(LEVEL_INDENT_COMPS_FULL_SUM, String.valueOf(levelIndentComponentsFullSum != null ? levelIndentComponentsFullSum : levelIndentComponents));
	    owner.writeValue(LEVEL_INDENT_COMPS_SUM, String.valueOf(levelIndentComponentsSum != null ? levelIndentComponentsSum : levelIndentComponents));
	    owner.writeValue(EXCLUDE_INACTIVE, String.valueOf(excludeInactive));
	    owner.writeValue(BATCH_SOURCE, String.valueOf(batchSource));
	    // Nullable strings are written only when set. An unset one produces no key, so the field
	    // keeps its constructor default on the next read.
	    if (batchFileFilter != null) owner.writeValue(BATCH_FILE_FILTER, batchFileFilter);
	    owner.writeValue(BATCH_EXPORT_MAP, String.valueOf(batchApplyExportMap));
	    owner.writeValue(REFRESH_ALL, String.valueOf(refreshAll));
	    owner.writeValue(NO_TIPS_DIALOG, String.valueOf(noTipsDialog));
	    owner.writeValue(EXPORT_DESIG_COLS, String.valueOf(exportDesignatedColumns));
	    owner.writeValue(EXEC_MACRO_AFTER_EXP, String.valueOf(executeMacroAfterExport));
	    if (macroNameAfterExport != null) owner.writeValue(MACRO_NAME_AFTER_EXP, macroNameAfterExport);
	    owner.writeValue(SEL_WKSHT_AFTER_EXP, String.valueOf(selectWorksheetAfterExport));
	    if (worksheetNameAfterExport != null) owner.writeValue(WKSHT_NAME_AFTER_EXP, worksheetNameAfterExport);
	    if (exportMacroType != null) owner.writeValue(EXP_MACRO_TYPE, exportMacroType);
	    owner.writeValue(USE_SIMPLIFIED_REP, String.valueOf(useSimplifiedRep));
	    // The map is rewritten whole: keys left by an earlier, longer map would be read back as
	    // extra entries.
	    owner.clearPrefixValue(PARAM_MAP_PREFIX);
	    if (paramMap != null) {
	    	// The index counts only items that have a param, so padding placeholders are dropped
	    	// and the saved indices have no gaps. Example: items [A, placeholder, B] are written
	    	// as bom.paramMap.0.A and bom.paramMap.1.B.
	    	int i = 0;
	    	for (ParamMapItem item : paramMap) {
	    		if (item.getParam() != null)
	    			owner.writeValue(PARAM_MAP_PREFIX+(i++)+"."+item.getParam(), item.getLabel());
	    	}
	    }
	}

	/**
	 * Add the item for the parameter
	 * @param key
	 * 			The parameter name
	 * @param value
	 * 			The parameter label
	 */
	protected void addParamMapValue(String key, String value)
	{
		// Appends without checking for an existing entry with the same name. Duplicates are kept,
		// and the lookup helpers below return the first one.
		addParamMapValue(new ParamMapItem(key, value));
	}
	
	/**
	 * Add the ParamMapItem to the parameter list
	 * @param item
	 * 			The parameter item to add
	 */
	protected void addParamMapValue(ParamMapItem item)
	{
		// The list is created lazily, so a config that never sees a map entry keeps paramMap null.
		// compareParamMap counts null and an empty list as different.
		if(paramMap==null)
			paramMap = new ArrayList<ParamMapItem>();
		
		paramMap.add(item);
	}
	
	/**
	 * Assign the value for the specified parameter
	 * @param rawKey
	 * 			The full setting key, including the prefix and an optional index
	 * @param value
	 * 			The value of the parameter label
	 */
	protected void setParamMapRawValue(String rawKey, String value)
	{
		// Example: bom.paramMap.3.PRT_NAME leaves "3.PRT_NAME", and the first dot splits index 3
		// from the name PRT_NAME. A name that holds dots after the index therefore stays whole.
		String key = rawKey.substring(PARAM_MAP_PREFIX.length());
		int dotPos = key.indexOf('.');
		
		// Without any dot, as in bom.paramMap.PRT_NAME, the entry is appended at the end of the
		// list.
		if( dotPos < 0 )
			// no index is provided, so just add the value
			addParamMapValue(key, value);
		else if( dotPos == 0 )
			// a malformed variable that starts with a dot
			addParamMapValue(key.substring(1), value);
		else
		{
			String indexStr = key.substring(0,dotPos);
			int i;
			
			try {
				i = Integer.parseInt(indexStr);
			}
			catch( Exception e )
			{
				// If the part before the dot is not an integer, as in X.Y, the entry is placed at
				// the current end under the name Y only, and the text before the dot is lost.
				i = paramMap != null ? paramMap.size() : 0;
			}
			
			// Entries may arrive in any order, since setParamMapValue pads the list up to the
			// index.
			setParamMapValue(i, key.substring(dotPos+1), value);
		}
	}
	
	/**
	 * Assign the value for the specified index in the parameter list
	 * @param i
	 * 			The index of the parameter to set, starting at zero
	 * @param key
	 * 			The parameter name
	 * @param value
	 * 			The value of the parameter label
	 */
	protected void setParamMapValue(int i, String key, String value) {
		// Example: on an empty map, i=2 adds two placeholders and then the item, leaving
		// [placeholder, placeholder, item]; a later call for 0 replaces the first placeholder. A
		// repeated index overwrites the earlier entry. A negative index skips the padding, and
		// List.set throws IndexOutOfBoundsException.
		if (paramMap == null) {
			paramMap = new ArrayList<ParamMapItem>();
		}
		while (paramMap.size() <= i) {
			paramMap.add(new ParamMapItem(null, null));
		}
		
		paramMap.set(i, new ParamMapItem(key, value));
	}
	
	/**
	 * This removes the owner's bom.paramMap. entries as well as the list (writeValues also clears
	 * them before it writes the map). The owner is only touched when a map exists.
	 */
	public void clearParamMap() {
		if (paramMap != null)
			owner.clearPrefixValue(PARAM_MAP_PREFIX);
		// Setting null, not an empty list, keeps the lookup helpers on their no-map path and makes
		// the next add start a new list.
		paramMap = null;
	}
    
    /**
     * Copies each field declared on the runtime class by reflection, so new settings need no extra
     * code here.
     */
    public BomShareConfig clone(ConfigFile newOwner) {
    	BomShareConfig clone = new BomShareConfig(newOwner);
    	
    	Field[] fields = getClass().getDeclaredFields();
    	for (Field field : fields) {
    		// Static fields are the final key constants and are skipped. owner is skipped because
    		// the constructor already bound the copy to newOwner.
    		if ((field.getModifiers() & Modifier.STATIC) != 0 ||
    				field.getName().equals("owner"))
    			continue;
    		
    		try {
				// The copy is shallow: paramMap is assigned by reference, so the clone and the
				// source share one list. An entry added through either is seen by both until one
				// of them calls clearParamMap.
				field.set(clone, field.get(this));
			} catch (IllegalAccessException e) {
				// do not attempt to copy
				continue;
			}
    	}
    	
    	return clone;
    }
    
    /**
     * Two nulls are equal and a single null is not; otherwise equals decides. Boxed primitives and
     * strings therefore compare by value.
     */
    private static boolean compareSimpleObjects(Object a, Object b) {
    	if ((a == null && b != null) ||
    			(a != null && b == null))
    		return false;
    	
    	if (a == b)
    		return true;
    	
    	if (a.equals(b))
    		return true;
    	
    	return false;
    }
    
    /**
     * Compares int[] fields element by element, since equals on arrays compares identity only.
     * Null handling matches compareSimpleObjects.
     */
    private static boolean compareIntArrays(int[] a, int[] b) {
    	if ((a == null && b != null) ||
    			(a != null && b == null))
    		return false;
    	
    	if (a == b)
    		return true;
    	
    	if (a.length != b.length)
    		return false;
    	
    	for (int i = 0; i < a.length; i++) {
    		if (a[i] != b[i])
    			return false;
    	}
    	
    	return true;
    }
    
    /**
     * Order does not matter here. For each entry of a, every entry of b with the same param must
     * have an equal label, and an entry of a with no such match fails. With the size check, [A=x,
     * B=y] equals [B=y, A=x], but [A=x] differs from [A=z]. Placeholders match each other because
     * their null params compare equal.
     */
    private static boolean compareParamMap(List<ParamMapItem> a, List<ParamMapItem> b) {
    	if ((a == null && b != null) ||
    			(a != null && b == null))
    		return false;
    	
    	if (a == b)
    		return true;
    	
    	if (a.size() != b.size())
    		return false;
    	
    	for (ParamMapItem ai : a) {
    		boolean found = false;
    		for (ParamMapItem bi : b) {
    			if (compareSimpleObjects(ai.getParam(), bi.getParam())) {
    				found = true;
    				if (!compareSimpleObjects(ai.getLabel(), bi.getLabel()))
    					return false;
    			}
    		}
    		
    		if (!found)
    			return false;
    	}
    	
    	return true;
    }
    
    /**
     * owner is ignored, so configs bound to different files can compare equal. Fields are read
     * from the runtime class of a, and Field.get boxes primitives so their values are compared. A
     * variant left null differs from one set to false.
     */
    public static boolean compareConfigs(BomShareConfig a, BomShareConfig b) throws NitroException {
    	// First compare the param map, since it cannot be done automatically below
    	if (!compareParamMap(a.paramMap, b.paramMap))
    		return false;
    	
    	// Now compare everything else
    	Field[] fields = a.getClass().getDeclaredFields();
    	for (Field field : fields) {
    		// paramMap was already compared above without regard to order, which a field-wise
    		// equals on the lists would not do.
    		if (field.getName().equals("paramMap") || 
    				field.getName().equals("owner")
    				)
    			continue;
    		
    		if ((field.getModifiers() & Modifier.STATIC) != 0)
    			continue;
    		
    		try {
				Object av = field.get(a);
				Object bv = field.get(b);
				
				if (field.getType().equals(int[].class)) {
					if (!compareIntArrays((int[])av, (int[])bv))
						return false;
				}
				else {
					if (!compareSimpleObjects(av, bv))
						return false;
				}
			} catch (IllegalAccessException e) {
				// skip fields that cannot be read
				continue;
			}
    	}
    	
    	return true;
    }

    /**
     * Expects three comma-separated integers, with spaces allowed around each: " 255, 128, 0 "
     * gives [255,128,0]. Blank input returns null silently. A wrong count or a part that is not an
     * integer prints to System.err and returns null. Values are not range-checked, so "300,-1,5"
     * is accepted.
     */
    private int[] parseColor(String colorStr) {
    	if (colorStr == null || colorStr.trim().length() == 0)
    		return null;
    	
    	// String.split drops trailing empty strings, so "1,2," yields two parts and is rejected
    	// for its count.
    	String[] comps = colorStr.trim().split(",");
    	if (comps == null || comps.length != 3) {
    		System.err.println("Invalid value for color setting: " + colorStr);
    		return null;
    	}
    	
    	try {
	    	int[] colors = new int[3];
	    	for (int i = 0; i < 3; i++) {
	    		colors[i] = Integer.parseInt(comps[i].trim());
	    	}
	    	return colors;
    	}
    	catch (Exception e) {
    		System.err.println("Invalid value for color setting: " + colorStr);
    		return null;
    	}
    }
    
    /**
     * Reverses parseColor, writing the three values with commas and no spaces, so [255,128,0]
     * becomes "255,128,0". A null array or one of the wrong length gives null.
     */
    private String colorToString(int[] color) {
    	if (color == null || color.length != 3)
    		return null;
    	
    	StringBuffer buf = new StringBuffer();
    	buf.append(color[0]);
    	buf.append(',');
    	buf.append(color[1]);
    	buf.append(',');
    	buf.append(color[2]);
    	
    	return buf.toString();
    }
    
    /**
     * Determine whether a quantity parameter has been configured within the parameter map
     * @return
     * 			true if the quantity parameter has been configured, false otherwise
     */
    public boolean hasQuantityParam() {
    	// Matching ignores case, so $qty also counts. Placeholder items with a null param never
    	// match, because equalsIgnoreCase(null) returns false.
    	if (paramMap == null)
    		return false;
    	
    	for (ParamMapItem item : paramMap) {
    		if ("$QTY".equalsIgnoreCase(item.getParam())) {
    			return true;
    		}
    	}
    	return false;
    }
    
    /**
     * Get the label to use for the quantity parameter
     * @return
     * 			The label as defined within the parameter map
     */
    public String getQuantityLabel() {
    	// Returns the label of the first matching entry, which may itself be null. Null is also
    	// returned when nothing matches, so hasQuantityParam is what tells the two cases apart.
    	if (paramMap == null)
    		return null;
    	
    	for (ParamMapItem item : paramMap) {
    		if ("$QTY".equalsIgnoreCase(item.getParam())) {
    			return item.getLabel();
    		}
    	}
    	return null;
    }

    /**
     * Determine whether a component parameter has been configured within the parameter map
     * @return
     * 			true if the component parameter has been configured, false otherwise
     */
    public boolean hasComponentParam() {
    	// Uses the same case-insensitive scan as the quantity lookup, keyed on $COMPONENT.
    	if (paramMap == null)
    		return false;
    	
    	for (ParamMapItem item : paramMap) {
    		if ("$COMPONENT".equalsIgnoreCase(item.getParam())) {
    			return true;
    		}
    	}
    	return false;
    }
    
    /**
     * Get the label to use for the component parameter
     * @return
     * 			The label as defined within the parameter map
     */
    public String getComponentLabel() {
    	// Returns the first matching label, or null when nothing matches or that label is null.
    	if (paramMap == null)
    		return null;
    	
    	for (ParamMapItem item : paramMap) {
    		if ("$COMPONENT".equalsIgnoreCase(item.getParam())) {
    			return item.getLabel();
    		}
    	}
    	return null;
    }

    /**
     * Determine whether a material parameter has been configured within the parameter map
     * @return
     * 			true if the material parameter has been configured, false otherwise
     */
    public boolean hasMaterialParam() {
    	// Keyed on $CUR_MATL_FILE, matched without regard to case.
    	if (paramMap == null)
    		return false;
    	
    	for (ParamMapItem item : paramMap) {
    		if ("$CUR_MATL_FILE".equalsIgnoreCase(item.getParam())) {
    			return true;
    		}
    	}
    	return false;
    }
    
    /**
     * Get the label to use for the material parameter
     * @return
     * 			The label as defined within the parameter map
     */
    public String getMaterialLabel() {
    	// Returns the first matching label, or null when nothing matches.
    	if (paramMap == null)
    		return null;
    	
    	for (ParamMapItem item : paramMap) {
    		if ("$CUR_MATL_FILE".equalsIgnoreCase(item.getParam())) {
    			return item.getLabel();
    		}
    	}
    	return null;
    }

    /**
     * Determine whether a bounding box parameter has been configured within the parameter map
     * @return
     * 			true if the bounding box parameter has been configured, false otherwise
     */
    public boolean hasBoundingBoxParams() {
    	if (paramMap == null)
    		return false;
    	
    	for (ParamMapItem item : paramMap) {
    		// True when any one of the four bounding-box names is present, so a single entry such
    		// as $MODEL_MP_BBOX_VOL is enough.
    		if ("$MODEL_MP_BBOX_X".equalsIgnoreCase(item.getParam()) ||
    			"$MODEL_MP_BBOX_Y".equalsIgnoreCase(item.getParam()) ||
    			"$MODEL_MP_BBOX_Z".equalsIgnoreCase(item.getParam()) ||
    			"$MODEL_MP_BBOX_VOL".equalsIgnoreCase(item.getParam())) {
    			return true;
    		}
    	}
    	return false;
    }
    
    /**
     * Determine whether a length units parameter has been configured within the parameter map
     * @return
     * 			true if the length units parameter has been configured, false otherwise
     */
    public boolean hasLengthUnitsParam() {
    	// Uses the same scan as the other has-methods, keyed on $MODEL_LENGTH_UNITS.
    	if (paramMap == null)
    		return false;
    	
    	for (ParamMapItem item : paramMap) {
    		if ("$MODEL_LENGTH_UNITS".equalsIgnoreCase(item.getParam())) {
    			return true;
    		}
    	}
    	return false;
    }
    
    /**
     * Determine whether a mass units parameter has been configured within the parameter map
     * @return
     * 			true if the mass units parameter has been configured, false otherwise
     */
    public boolean hasMassUnitsParam() {
    	// Uses the same scan, keyed on $MODEL_MASS_UNITS.
    	if (paramMap == null)
    		return false;
    	
    	for (ParamMapItem item : paramMap) {
    		if ("$MODEL_MASS_UNITS".equalsIgnoreCase(item.getParam())) {
    			return true;
    		}
    	}
    	return false;
    }
}
