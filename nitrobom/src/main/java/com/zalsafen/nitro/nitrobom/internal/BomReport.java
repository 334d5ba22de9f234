/*
 * Turns the node tree into worksheets: each factory runs one tree walk that fills the rows, then
 * addColumns, which needs the rows to find the deepest level, and cell text comes from value. Row
 * order and row count matter beyond writing, because import matches worksheet rows to these rows
 * by position. Display options are copied from the config when a report is made.
 */
package com.zalsafen.nitro.nitrobom.internal;

import com.zalsafen.nitro.nitrobom.common.BomConfig;
import com.zalsafen.nitro.nitrobom.common.ParamMapItem;
import com.zalsafen.nitro.nitrobom.common.internal.INitroBom;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * One worksheet of an export: its columns and its rows, built from the walked assembly as the
 * BomConfig asks. Import builds the same reports again from the assembly to know which model each
 * worksheet row shows.
 * <ul>
 * <li>Full: every placement, parents before children, quantity 1.</li>
 * <li>Full-Sum: the same tree with equal models under one parent summed into one row; a model
 * with a NITRO_SUB_SHEET value has its contents on a worksheet of that name.</li>
 * <li>Summary: like Full-Sum, but the contents of each model are listed once only.</li>
 * <li>Total Items: every model below the top once, with its quantity in the whole assembly.</li>
 * <li>ALL_PARAMS: every model once with its parameters.</li>
 * </ul>
 */
public class BomReport {
	/**
	 * Any sheet name other than these five is treated as a sub-sheet when written, and its rows
	 * get a named range.
	 */
	public static final String SHEET_FULL = "Full";
	public static final String SHEET_FULL_SUM = "Full-Sum";
	public static final String SHEET_SUMMARY = "Summary";
	public static final String SHEET_TOTAL = "Total Items";
	public static final String SHEET_ALL_PARAMS = "ALL_PARAMS";

	public static final String HEADER_COMPONENT = "COMPONENT";
	public static final String HEADER_QTY = "QTY";

	/**
	 * Column kinds: level index in one column or one column per level, breadcrumbs in one column
	 * or one per level, parent, component, quantity, parameter (or $ variable)
	 */
	static final int LEVEL = 0;
	static final int LEVEL_COLUMN = 1;
	static final int CRUMBS = 2;
	static final int CRUMB_COLUMN = 3;
	static final int PARENT = 4;
	static final int COMPONENT = 5;
	static final int QTY = 6;
	static final int PARAM = 7;

	/**
	 * param is used only by PARAM columns, and level only by the per-level columns.
	 */
	static class Column {
		int kind;
		String header;
		String param;
		int level;
	}

	/**
	 * A row shows a node's model; index is its level index, e.g. "1.4.2" for the second item of
	 * the fourth item of the top model.
	 */
	static class Row {
		BomNode node;
		/**
		 * Placements summed into this row: 1 in Full, the group size in Full-Sum and Summary, the
		 * count over the whole tree in Total Items, 0 in ALL_PARAMS.
		 */
		int qty;
		String index;

		Row(BomNode node, int qty, String index) {
			this.node = node;
			this.qty = qty;
			this.index = index;
		}
	}

	String sheet;
	List<Column> columns = new ArrayList<Column>();
	List<Row> rows = new ArrayList<Row>();
	boolean header;
	boolean colored;
	boolean indent = false;
	boolean dropExtensions;
	boolean designatedOnly;
	boolean invert;

	private BomReport(String sheet, BomConfig config) {
		this.sheet = sheet;
		header = config.isWriteheaders();
		colored = config.isFormatwave();
		dropExtensions = config.isDropextensions();
		designatedOnly = config.isExportdesignatedonly();
		invert = config.isInvertCompQtyCol();
	}

	static BomReport full(BomConfig config, BomNode root, List<String> params, List<ParamMapItem> map) {
		BomReport r = new BomReport(SHEET_FULL, config);
		r.walkFull(root, null, new int[1]);
		r.indent = config.isLevelIndentComponentsFull();
		r.addColumns(config.isLevelwaveFull(), config.getLevelTypeFull(), config.isBreadcrumbsFull(),
				config.getCrumbsTypeFull(), config.isIncludeparentcolFull(), params, map);
		return r;
	}

	/**
	 * @return the Full-Sum report followed by its sub-sheets
	 */
	static Collection<BomReport> fullSum(BomConfig config, BomNode root, List<String> params, List<ParamMapItem> map) {
		Map<String, BomReport> sheets = new LinkedHashMap<String, BomReport>();
		BomReport r = new BomReport(SHEET_FULL_SUM, config);
		sheets.put(r.sheet, r);
		// The sheet map is passed only when sub-sheets are on; without it every row stays on
		// Full-Sum.
		r.walkSum(root, 1, null, new int[1], null, config.isApplySubSheetParams() ? sheets : null, config);
		// Sub-sheets are created during the walk, so columns are added to every sheet only
		// afterwards, each from its own rows.
		for (BomReport s : sheets.values()) {
			s.indent = config.isLevelIndentComponentsFullSum();
			s.addColumns(config.isLevelwaveFullSum(), config.getLevelTypeFullSum(), config.isBreadcrumbsFullSum(),
					config.getCrumbsTypeFullSum(), config.isIncludeparentcolFullSum(), params, map);
		}
		return sheets.values();
	}

	static BomReport summary(BomConfig config, BomNode root, List<String> params, List<ParamMapItem> map) {
		BomReport r = new BomReport(SHEET_SUMMARY, config);
		// The set of expanded model names is what makes this the Summary: a model seen again gets
		// its row but not its contents.
		r.walkSum(root, 1, null, new int[1], new HashSet<String>(), null, config);
		r.indent = config.isLevelIndentComponentsSum();
		r.addColumns(config.isLevelwaveSum(), config.getLevelTypeSum(), false, null, config.isIncludeparentcolSum(),
				params, map);
		return r;
	}

	static BomReport total(BomConfig config, BomNode root, List<String> params, List<ParamMapItem> map) {
		BomReport r = new BomReport(SHEET_TOTAL, config);
		r.walkTotal(root, new LinkedHashMap<String, Row>());
		r.addColumns(false, null, false, null, false, params, map);
		return r;
	}

	/**
	 * @param map the parameter map limiting the columns, or null for all parameters
	 */
	static BomReport allParams(BomConfig config, List<BomModel> models, List<String> params, List<ParamMapItem> map) {
		// The header is always written and rows are never coloured here, whatever the config says.
		BomReport r = new BomReport(SHEET_ALL_PARAMS, config);
		r.header = true;
		r.colored = false;
		// Each model gets a parentless depth-0 node with quantity 0 and an empty index; the node
		// is not linked into the walked tree.
		for (BomModel m : models)
			r.rows.add(new Row(new BomNode(m, null), 0, ""));
		r.add(COMPONENT, HEADER_COMPONENT, null, 0);
		if (map != null) {
			for (ParamMapItem item : map) {
				// $ variable entries of the map are left out of this sheet.
				if (!item.getParam().startsWith(INitroBom.VAR_PARAM_PREFIX))
					r.add(PARAM, label(item), item.getParam().toUpperCase(), 0);
			}
		} else {
			for (String p : params)
				r.add(PARAM, p, p, 0);
		}
		return r;
	}

	/**
	 * The counter is incremented before use, so numbering starts at 1: parent "1.4" with count 1
	 * gives "1.4.2".
	 */
	private static String next(String parentIndex, int[] count) {
		return parentIndex == null ? String.valueOf(++count[0]) : parentIndex + "." + (++count[0]);
	}

	private void walkFull(BomNode node, String parentIndex, int[] count) {
		if (node.hidden)
			return;
		String index = parentIndex;
		int[] childCount = count;
		// An unreported node takes no number and passes its own index and counter to its children,
		// so they are numbered in its place: under top "1", a NOREPORT item with children X and Y
		// gives X "1.1", Y "1.2" and the item's next sibling "1.3".
		if (!node.noReport) {
			index = next(parentIndex, count);
			rows.add(new Row(node, 1, index));
			childCount = new int[1];
		}
		for (BomNode child : node.children)
			walkFull(child, index, childCount);
	}

	/**
	 * @param expanded the models whose contents are listed already (Summary), or null (Full-Sum)
	 * @param sheets the reports by worksheet, to put NITRO_SUB_SHEET contents in; null for none
	 */
	private void walkSum(BomNode node, int qty, String parentIndex, int[] count, Set<String> expanded,
			Map<String, BomReport> sheets, BomConfig config) {
		String index = parentIndex;
		int[] childCount = count;
		if (!node.noReport) {
			index = next(parentIndex, count);
			rows.add(new Row(node, qty, index));
			childCount = new int[1];
		}
		// The row is added before this check, so in Summary a repeated model still appears with
		// its quantity; only its children are skipped.
		if (expanded != null && !expanded.add(node.model.name))
			return;
		BomReport target = this;
		// The top model's own sub-sheet value is ignored; for any other node its row stays on this
		// sheet while its children go to the named sheet, keeping their level index.
		if (sheets != null && node.parent != null && node.model.subSheet != null) {
			target = sheets.get(node.model.subSheet);
			if (target == null) {
				target = new BomReport(node.model.subSheet, config);
				sheets.put(target.sheet, target);
			}
		}
		// Children are grouped by model name in first-seen order; the first placement stands for
		// the group, the group size is the quantity and only that placement's children are walked,
		// so three BOLT.PRT under one parent give one row with 3. Quantities are per one parent
		// placement and are not multiplied by the parent's quantity.
		Map<String, List<BomNode>> groups = new LinkedHashMap<String, List<BomNode>>();
		for (BomNode child : node.children) {
			if (!child.hidden)
				groups.computeIfAbsent(child.model.name, k -> new ArrayList<BomNode>()).add(child);
		}
		for (List<BomNode> group : groups.values())
			target.walkSum(group.get(0), group.size(), index, childCount, expanded, sheets, config);
	}

	private void walkTotal(BomNode node, Map<String, Row> byModel) {
		if (node.hidden)
			return;
		// The top model and unreported nodes are not counted, but their children still are.
		if (node.parent != null && !node.noReport) {
			Row row = byModel.get(node.model.name);
			if (row == null) {
				row = new Row(node, 0, "");
				byModel.put(node.model.name, row);
				rows.add(row);
			}
			// Every node adds one, so a part with 3 nodes under each of 2 nodes of a subassembly
			// ends with 6.
			row.qty++;
		}
		for (BomNode child : node.children)
			walkTotal(child, byModel);
	}

	private void add(int kind, String header, String param, int level) {
		Column c = new Column();
		c.kind = kind;
		c.header = header;
		c.param = param;
		c.level = level;
		columns.add(c);
	}

	private static String label(ParamMapItem item) {
		return item.getLabel() != null ? item.getLabel() : item.getParam();
	}

	/**
	 * Level index and breadcrumb columns, the parent column, then the component, quantity and
	 * parameter columns: those of the parameter map in its order and with its labels, or else
	 * component and quantity (the other way round when inverted) and every parameter.
	 */
	private void addColumns(boolean levels, String levelType, boolean crumbs, String crumbsType, boolean parent,
			List<String> params, List<ParamMapItem> map) {
		int max = 0;
		for (Row r : rows)
			max = Math.max(max, r.node.depth);
		if (levels) {
			if (BomConfig.LEVEL_SINGLE.equals(levelType))
				add(LEVEL, "LEVEL", null, 0);
			else {
				// One column for each depth from 0 to max, so a deepest row at depth 3 gives
				// LEVEL_0 to LEVEL_3.
				for (int d = 0; d <= max; d++)
					add(LEVEL_COLUMN, "LEVEL_" + d, null, d);
			}
		}
		if (crumbs) {
			if (BomConfig.CRUMBS_MULTI.equals(crumbsType)) {
				// Only depths below max: a row at depth max has ancestors at depths 0 to max-1
				// only.
				for (int d = 0; d < max; d++)
					add(CRUMB_COLUMN, "CRUMB_" + d, null, d);
			}
			else
				add(CRUMBS, "BREADCRUMBS", null, 0);
		}
		if (parent)
			add(PARENT, "PARENT", null, 0);
		if (map != null) {
			boolean component = false;
			for (ParamMapItem item : map)
				component |= item.getParam().equalsIgnoreCase(INitroBom.VAR_PARAM_COMPONENT);
			// the component column is always there: import finds the renames in it
			if (!component)
				add(COMPONENT, HEADER_COMPONENT, null, 0);
			// With a map, the columns follow the map order and invert is not applied.
			for (ParamMapItem item : map) {
				if (item.getParam().equalsIgnoreCase(INitroBom.VAR_PARAM_COMPONENT))
					add(COMPONENT, label(item), null, 0);
				else if (item.getParam().equalsIgnoreCase(INitroBom.VAR_PARAM_QTY))
					add(QTY, label(item), null, 0);
				else
					add(PARAM, label(item), item.getParam().toUpperCase(), 0);
			}
		}
		else {
			int at = columns.size();
			add(COMPONENT, HEADER_COMPONENT, null, 0);
			add(QTY, HEADER_QTY, null, 0);
			if (invert)
				columns.add(at, columns.remove(at + 1));
			for (String p : params)
				add(PARAM, p, p, 0);
		}
	}

	/**
	 * @return the model name as the reports show it
	 */
	String name(BomModel m) {
		return dropExtensions ? m.getBaseName() : m.name;
	}

	/**
	 * @return the text of a cell
	 */
	String value(int rowIndex, Column c) {
		Row r = rows.get(rowIndex);
		BomNode n = r.node;
		switch (c.kind) {
		case LEVEL:
			return r.index;
		case LEVEL_COLUMN:
			// Shows the last segment of the index only in the column for the row's own depth:
			// index "1.4.2" at depth 2 puts "2" in LEVEL_2 and blanks in the other level columns.
			return c.level == n.depth ? r.index.substring(r.index.lastIndexOf('.') + 1) : "";
		case CRUMBS:
			StringBuilder b = new StringBuilder();
			// Each ancestor is inserted at the front, so the top comes first: a part under SUB.ASM
			// under TOP.ASM gets "TOP.ASM > SUB.ASM", and the top row gets an empty string.
			for (BomNode a = n.parent; a != null; a = a.parent)
				b.insert(0, a.parent != null ? " > " + name(a.model) : name(a.model));
			return b.toString();
		case CRUMB_COLUMN:
			BomNode a = n;
			// Climbs to the ancestor at this column's depth; the row's own node, or a row too
			// shallow to have one, gives a blank.
			while (a != null && a.depth > c.level)
				a = a.parent;
			return a != null && a != n ? name(a.model) : "";
		case PARENT:
			return n.parent != null ? name(n.parent.model) : "";
		case COMPONENT:
			// Indentation is two spaces per depth; import trims cells, so an indented name still
			// compares equal.
			return indent ? "  ".repeat(n.depth) + name(n.model) : name(n.model);
		case QTY:
			return String.valueOf(r.qty);
		default:
			return paramValue(rowIndex, r, c.param);
		}
	}

	private String paramValue(int rowIndex, Row r, String param) {
		BomModel m = r.node.model;
		if (param.equals(INitroBom.VAR_PARAM_COMPONENT))
			return name(m);
		if (param.equals(INitroBom.VAR_PARAM_QTY))
			return String.valueOf(r.qty);
		if (param.startsWith(INitroBom.VAR_RPT_PREFIX)) {
			// counted from 0 or 1; the NULL forms leave the top model without a number and count
			// its components
			boolean nullTop = param.startsWith(INitroBom.VAR_PARAM_PREFIX + "RPT_INDEX_NULL_");
			// rowIndex is the zero-based position in this report, so numbering restarts on each
			// sheet: the fourth row gives 4 when the name ends in 1 and 3 otherwise.
			int number = rowIndex + (param.endsWith("1") ? 1 : 0);
			// Applies only when the first row is the top model; that row is then blank and every
			// later number drops by one.
			if (nullTop && !rows.isEmpty() && rows.get(0).node.depth == 0) {
				if (rowIndex == 0)
					return "";
				number--;
			}
			return String.valueOf(number);
		}
		if (param.startsWith(INitroBom.VAR_PARAM_PREFIX))
			return m.vars.containsKey(param) ? m.vars.get(param) : "";
		// With designated-only export, a parameter the model does not designate shows blank even
		// if it has a value.
		if (designatedOnly && !m.designated.contains(param))
			return "";
		String v = m.params.get(param);
		return v != null ? v : "";
	}
}
