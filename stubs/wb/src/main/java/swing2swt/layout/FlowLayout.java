/*
 * Stand-in for swing2swt.layout.FlowLayout, the SWT layout from WindowBuilder's Swing-to-SWT helpers,
 * which no Maven registry serves. It holds only the members the project calls: it places the visible
 * children in rows from left to right, starting a new row when the next child does not fit, and
 * aligns each row to the left, centre or right with the given gaps.
 */
package swing2swt.layout;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Layout;

/**
 * Lays out children in wrapping rows, each row aligned by {@link #LEFT}, {@link #CENTER} or
 * {@link #RIGHT}, with hgap pixels around children in a row and vgap pixels around rows.
 */
public class FlowLayout extends Layout {

	public static final int LEFT = 0;
	public static final int CENTER = 1;
	public static final int RIGHT = 2;

	private final int align;
	private final int hgap;
	private final int vgap;

	public FlowLayout(int align, int hgap, int vgap) {
		this.align = align;
		this.hgap = hgap;
		this.vgap = vgap;
	}

	/** One row: its children, their sizes, its total width (gaps included) and its height. */
	private static class Row {
		final List<Control> controls = new ArrayList<>();
		final List<Point> sizes = new ArrayList<>();
		int width;
		int height;
	}

	/**
	 * Splits the visible children into rows no wider than maxWidth (SWT.DEFAULT: one row).
	 */
	private List<Row> rows(Composite composite, int maxWidth, boolean flushCache) {
		List<Row> rows = new ArrayList<>();
		Row row = null;
		for (Control child : composite.getChildren()) {
			if (!child.getVisible())
				continue;
			Point size = child.computeSize(SWT.DEFAULT, SWT.DEFAULT, flushCache);
			if (row == null || (maxWidth != SWT.DEFAULT && !row.controls.isEmpty()
					&& row.width + size.x + hgap > maxWidth)) {
				row = new Row();
				row.width = hgap;
				rows.add(row);
			}
			row.controls.add(child);
			row.sizes.add(size);
			row.width += size.x + hgap;
			row.height = Math.max(row.height, size.y);
		}
		return rows;
	}

	@Override
	protected Point computeSize(Composite composite, int wHint, int hHint, boolean flushCache) {
		int width = 2 * hgap;
		int height = vgap;
		for (Row row : rows(composite, wHint, flushCache)) {
			width = Math.max(width, row.width);
			height += row.height + vgap;
		}
		if (height == vgap)
			height = 2 * vgap;
		if (wHint != SWT.DEFAULT)
			width = wHint;
		if (hHint != SWT.DEFAULT)
			height = hHint;
		return new Point(width, height);
	}

	@Override
	protected void layout(Composite composite, boolean flushCache) {
		Rectangle area = composite.getClientArea();
		int y = area.y + vgap;
		for (Row row : rows(composite, area.width, flushCache)) {
			int x = area.x + hgap;
			if (align == CENTER)
				x += (area.width - row.width) / 2;
			else if (align == RIGHT)
				x += area.width - row.width;
			for (int i = 0; i < row.controls.size(); i++) {
				Point size = row.sizes.get(i);
				// children shorter than the row are centred in it vertically
				row.controls.get(i).setBounds(x, y + (row.height - size.y) / 2, size.x, size.y);
				x += size.x + hgap;
			}
			y += row.height + vgap;
		}
	}
}
