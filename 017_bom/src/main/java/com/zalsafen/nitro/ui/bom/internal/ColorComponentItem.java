package com.zalsafen.nitro.ui.bom.internal;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.RowData;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.wb.swt.SWTResourceManager;

/**
 * A fixed-size colored swatch with a text label. Highlight takes precedence over selection, and
 * clearing both returns to the base color.
 */
public class ColorComponentItem extends Canvas {
	
	private static final Color HI_COLOR = SWTResourceManager.getColor(SWT.COLOR_RED);
	private static final Color HI_COLOR2 = SWTResourceManager.getColor(SWT.COLOR_WHITE);
	private static final Color SEL_COLOR = SWTResourceManager.getColor(SWT.COLOR_BLUE);
	private static final Color SEL_COLOR2 = SWTResourceManager.getColor(SWT.COLOR_BLACK);
	
	private boolean selected = false;
	private boolean highlighted = false;
	
	private Color color = null;
	public Label lbl = null;

	public ColorComponentItem(Composite parent, int style, Color color, String labelName) {
		super(parent, style);
		
		// The label sits at (4,3) with size 192x20 inside this 200x26 cell, leaving a 4-pixel side
		// border and a 3-pixel top and bottom border. Only that border shows the highlight or
		// selection color, because the label keeps the base color.
		setLayoutData(new RowData(200, 26));
		setBackground(color);
		
		this.color = color;
		
		lbl = new Label(this, SWT.NONE);
		lbl.setLocation(4, 3);
		lbl.setBackground(color);
		lbl.setSize(192, 20);
		if (labelName!=null) {
			// The leading space pads the text away from the label's left edge.
			lbl.setText(" "+labelName);
		}
	}

	/**
	 * Clearing the highlight re-applies the selection color if the item is still selected.
	 */
	public void setHighlight(boolean highlight) {
		highlighted = highlight;
		if (highlighted) {
			// change the color to the Hi-colors
			setBackground(color.equals(HI_COLOR)?HI_COLOR2:HI_COLOR); // use the alternate Hi-color if the item already has the Hi-color
		}
		else if (selected) {
			// go back to the Sel-colors
			setSelected(selected);
		}
		else {
			// change the color back to normal
			setBackground(color);
		}
	}
	
	public void setSelected(boolean select) {
		this.selected = select;
		if (highlighted) {
			// keep the Hi-colors; setHighlight(false) re-applies the selection state
			return;
		}
		if (selected) {
			// change the color to the Sel-colors
			setBackground(color.equals(SEL_COLOR)?SEL_COLOR2:SEL_COLOR); // use the alternate Sel-color if the item already has the Sel-color
		}
		else {
			// change the color back to normal
			setBackground(color);
		}
	}

	public Color getColor() {
		return this.color;
	}
}
