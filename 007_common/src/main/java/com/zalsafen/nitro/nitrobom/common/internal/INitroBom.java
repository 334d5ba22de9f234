/*
 * Declares the operations an implementation offers and the constants it shares with callers:
 * operation codes, reserved and "$"-prefixed parameter names, batch source codes and ignored
 * parameter names. The operations cover single-file export and import, opening and creating
 * spreadsheets, batch generation, batch export and import, library calls, and queries for colors,
 * parameters and a non-English check.
 */
package com.zalsafen.nitro.nitrobom.common.internal;

import com.zalsafen.nitro.common.INitroShared;
import com.zalsafen.nitro.common.NitroColor;
import com.zalsafen.nitro.nitrobom.ExportCellResults;
import com.zalsafen.nitro.nitrobom.ImportResults;
import com.zalsafen.nitro.nitrobom.common.BomConfig;

import java.io.Serializable;
import java.util.Vector;

public abstract interface INitroBom extends INitroShared {
	/**
	 * Distinct operation codes 1 through 12, one per named function, so no two share a value.
	 */
	public static final int FUNC_EXPORT = 1;
	public static final int FUNC_IMPORT = 2;
	public static final int FUNC_CALL_LIB = 3;
	public static final int FUNC_GET_COLORS = 4;
	public static final int FUNC_GET_PARAM_LIST = 5;
	public static final int FUNC_OPEN_SPREADSHEET = 6;
	public static final int FUNC_CREATE_SPREADSHEET = 7;
	public static final int FUNC_GENERATE_EMPTY_BATCH = 8;
	public static final int FUNC_GENERATE_BATCH = 9;
	public static final int FUNC_BATCH_EXPORT = 10;
	public static final int FUNC_BATCH_IMPORT = 11;
	public static final int FUNC_CHECK_NON_ENGLISH = 12;
	
	/**
	 * Reserved parameter name, also listed in SPECIAL_PARAMS.
	 */
	public static final String PARAM_FILTER = "NITRO_BOM_FILTER";
	public static final String FILTER_NOWALK = "NOWALK";
	public static final String FILTER_NOREPORT = "NOREPORT";
	
	public static final String PARAM_SUBSHEET = "NITRO_SUB_SHEET";
	/**
	 * PARAM_SUBSHEET, "NITRO_SUB_SHEET", itself begins with this prefix, so a startsWith test on
	 * SUB_RANGE_PREFIX also matches it.
	 */
	public static final String SUB_RANGE_PREFIX = "NITRO_SUB_";
	
	/**
	 * Each variable parameter name is this prefix plus a fixed suffix; for example, VAR_PARAM_QTY
	 * is "$QTY".
	 */
	public static final String VAR_PARAM_PREFIX = "$";
	public static final String VAR_PARAM_QTY = VAR_PARAM_PREFIX + "QTY";
	public static final String VAR_PARAM_COMPONENT = VAR_PARAM_PREFIX + "COMPONENT";
	public static final String VAR_PARAM_CUR_MATL = VAR_PARAM_PREFIX + "CUR_MATL_FILE";
	public static final String VAR_PARAM_BBOX_X = VAR_PARAM_PREFIX + "MODEL_MP_BBOX_X";
	public static final String VAR_PARAM_BBOX_Y = VAR_PARAM_PREFIX + "MODEL_MP_BBOX_Y";
	public static final String VAR_PARAM_BBOX_Z = VAR_PARAM_PREFIX + "MODEL_MP_BBOX_Z";
	public static final String VAR_PARAM_BBOX_VOL = VAR_PARAM_PREFIX + "MODEL_MP_BBOX_VOL";
	public static final String VAR_PARAM_UNITS_LEN = VAR_PARAM_PREFIX + "MODEL_LENGTH_UNITS";
	public static final String VAR_PARAM_UNITS_MASS = VAR_PARAM_PREFIX + "MODEL_MASS_UNITS";
	
	/**
	 * Yields "$RPT_INDEX_0" and "$RPT_INDEX_1". The NULL names below are built from
	 * VAR_PARAM_PREFIX, but "$RPT_INDEX_NULL_0" still starts with this prefix, so a prefix match
	 * covers all four.
	 */
	public static final String VAR_RPT_PREFIX = VAR_PARAM_PREFIX + "RPT_INDEX_";
	public static final String VAR_RPT_INDEX_0 = VAR_RPT_PREFIX + "0";
	public static final String VAR_RPT_INDEX_1 = VAR_RPT_PREFIX + "1";
	public static final String VAR_RPT_INDEX_NULL_0 = VAR_PARAM_PREFIX + "RPT_INDEX_NULL_0";
	public static final String VAR_RPT_INDEX_NULL_1 = VAR_PARAM_PREFIX + "RPT_INDEX_NULL_1";
	public static final String VAR_SIMP_REP_NAME = VAR_PARAM_PREFIX + "SIMP_REP_NAME";
	
	public static final String SPECIAL_PARAMS[] = new String[] {
		PARAM_FILTER, PARAM_SUBSHEET
	};
	
	/**
	 * Holds all fourteen "$" names declared above, in a different order from their declarations;
	 * the two prefixes themselves are not included.
	 */
	public static final String VARIABLE_PARAMS[] = new String[] {
		VAR_PARAM_COMPONENT, VAR_PARAM_QTY,
		VAR_PARAM_CUR_MATL, VAR_PARAM_BBOX_X, VAR_PARAM_BBOX_Y, VAR_PARAM_BBOX_Z, VAR_PARAM_BBOX_VOL, VAR_PARAM_UNITS_LEN, VAR_PARAM_UNITS_MASS,
		VAR_RPT_INDEX_0, VAR_RPT_INDEX_1, VAR_RPT_INDEX_NULL_0, VAR_RPT_INDEX_NULL_1, VAR_SIMP_REP_NAME
	};
	
	/**
	 * Three distinct codes, 0, 1 and 2, for the batch source.
	 */
	public static final int BATCH_SOURCE_SESSION = 0;
	public static final int BATCH_SOURCE_DIR = 1;
	public static final int BATCH_SOURCE_WORKSPACE = 2;
	
	public final static String[] IGNORE_PARAMS = new String[] {
		"PTC_MP_VAL_IMP_AREA"
		, "PTC_MP_VAL_IMP_COGX"
		, "PTC_MP_VAL_IMP_COGY"
		, "PTC_MP_VAL_IMP_COGZ"
		, "PTC_MP_VAL_IMP_VOLUME"
		, "PTC_VAL_IMP_PART_STATUS"
		, "PTC_VAL_IMP_SCORE"
	};
	
	public final static String VAR_FREE_MAX_IMP_ITEMS = "NB_MAX_IMP_ITEMS";
	public final static String VAR_FREE_MAX_EXP_ITEMS = "NB_MAX_EXP_ITEMS";
	public final static String VAR_FREE_MAX_EXP_PARAM_MAP = "NB_MAX_EXP_PARAM_MAP";
	
	public final static String HANDLERID = "nitrobom";

	/**
	 * BomConfig is exchanged through this pair. These two and the two path getters are the only
	 * methods declared without throws Exception.
	 */
	public abstract void setConfig(BomConfig config);
	public abstract BomConfig getConfig();

	/**
	 * Each takes one file name. Export reports through ExportCellResults and import through
	 * ImportResults, the same types the batch variants return.
	 */
	public abstract ExportCellResults exportReport(String filename) throws Exception;
	public abstract ImportResults importParameters(String filename) throws Exception;
	
	public abstract String getUserTempDir();
	public abstract String getDefaultFilename();

	public abstract Vector<NitroColor> getAppColors() throws Exception;
	/**
	 * Arguments travel as Serializable values in a Vector, and a Serializable comes back.
	 */
	public abstract Serializable callLibFunction(String function, String rpath, Vector<Serializable> params) throws Exception;
	public abstract Vector<String> getParamList() throws Exception;
	
	public abstract void openSpreadsheet(String filename) throws Exception;
	public abstract String createNewSpreadsheet(String path) throws Exception;
	
	public abstract void generateEmptyBatch(String filepath) throws Exception;
	public abstract void generateBatch(String dirpath, int mode, String params) throws Exception;
	/**
	 * The write flag is the only extra argument compared with batchImport, which takes just a
	 * directory and a mode.
	 */
	public abstract ExportCellResults batchExport(String dirpath, int mode, boolean write) throws Exception;
	public abstract ImportResults batchImport(String dirpath, int mode) throws Exception;
	
	public abstract boolean checkNonEnglish() throws Exception;
}
