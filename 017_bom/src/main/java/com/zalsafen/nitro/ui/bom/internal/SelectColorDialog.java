package com.zalsafen.nitro.ui.bom.internal;

import com.zalsafen.nitro.common.NitroColor;
import com.zalsafen.nitro.ui.common.NitroUiUtilities;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseTrackListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.layout.RowData;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Dialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.wb.swt.SWTResourceManager;

/**
 * Modal picker that lists the given colors in a vertical scrolling list. OK returns the selected
 * SWT Color. Cancel returns null, and so does closing the shell any other way, because only OK
 * assigns a color to result.
 */
public class SelectColorDialog extends Dialog {

	protected Color result;
	protected Shell shell;
	private List<NitroColor> colors;
	private Color currentColor;
	
	private List<ColorComponentItem> colorItems;
	private ColorComponentItem curHighlight = null, curSelect = null;
	
	public SelectColorDialog(Shell parent, int style) {
		super(parent, style);
		setText("SWT Dialog");
	}

	/**
	 * Open the dialog.
	 * 
	 * @return the result
	 */
	public Color open() {
		createContents();
		shell.open();
		shell.layout();
		shell.forceActive();
		// pack runs after open, so the shell is resized to its contents and the 390x311 size set
		// in createContents no longer applies.
		shell.pack();	
		
		Display display = getParent().getDisplay();
		// Blocks the caller until OK, Cancel or the window trim disposes the shell.
		while (!shell.isDisposed()) {
			if (!display.readAndDispatch()) {
				display.sleep();
			}
		}
		return result;
	}

	/**
	 * Create contents of the dialog.
	 */
	private void createContents() {
		shell = new Shell(getParent(), SWT.DIALOG_TRIM | SWT.RESIZE | SWT.ON_TOP | SWT.APPLICATION_MODAL);
		shell.setSize(390, 311);
		shell.setText("Select a Color");
		// The grid has four columns. The 10-pixel labels on either side of the list act as
		// margins, and the empty labels pad cells so that the button row, which spans all four
		// columns, starts on a fresh row.
		shell.setLayout(new GridLayout(4, false));
		shell.setImage(SWTResourceManager.getImage(SelectColorDialog.class, "/images/NitroBom_Icon_16.png"));
		
		Label label = new Label(shell, SWT.NONE);
		GridData gd_label = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gd_label.widthHint = 10;
		label.setLayoutData(gd_label);
		
		ScrolledComposite spComposite = new ScrolledComposite(shell, SWT.BORDER | SWT.V_SCROLL);
		GridData gd_spComposite = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gd_spComposite.heightHint = 200;
		gd_spComposite.widthHint = 200;
		spComposite.setLayoutData(gd_spComposite);
		
		Composite composite = new Composite(spComposite, SWT.NONE);
		RowLayout rl_composite = new RowLayout(SWT.VERTICAL);
		rl_composite.spacing = 0;
		rl_composite.marginTop = 0;
		rl_composite.marginRight = 0;
		rl_composite.marginLeft = 0;
		rl_composite.marginBottom = 0;
		rl_composite.wrap = false;
		composite.setLayout(rl_composite);
		spComposite.setContent(composite);
		
		spComposite.setMinSize(composite.computeSize(SWT.DEFAULT, SWT.DEFAULT));
		
		Label label_1 = new Label(shell, SWT.NONE);
		GridData gd_label_1 = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gd_label_1.widthHint = 10;
		label_1.setLayoutData(gd_label_1);
		new Label(shell, SWT.NONE);
		new Label(shell, SWT.NONE);
		new Label(shell, SWT.NONE);
		new Label(shell, SWT.NONE);
		
		Composite composite_1 = new Composite(shell, SWT.NONE);
		composite_1.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, true, false, 4, 1));
		composite_1.setLayout(new RowLayout(SWT.HORIZONTAL));
		
		Button button_ok = new Button(composite_1, SWT.NONE);
		button_ok.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// OK with nothing selected shows an error and leaves the dialog open.
				if (curSelect != null) {
					result = curSelect.getColor();
					shell.dispose();
				} else {
					NitroUiUtilities.errorStatic("Error Selecting Color", "No color has been selected");
				}
			}
		});
		button_ok.setText("OK");
		
		Label label_2 = new Label(composite_1, SWT.NONE);
		label_2.setLayoutData(new RowData(20, SWT.DEFAULT));
		
		Button button_cancel = new Button(composite_1, SWT.NONE);
		button_cancel.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				result = null;
				shell.dispose();
			}
		});
		button_cancel.setText("Cancel");

		MouseTrackListener mouseListener = new MouseTrackListener() {
			@Override
			public void mouseExit(MouseEvent e) {
			}
			
			@Override
			public void mouseHover(MouseEvent e) {
			}
			
			@Override
			public void mouseEnter(MouseEvent e) {
				// This listener is only attached to ColorComponentItem objects, so the cast holds.
				highlightItem((ColorComponentItem)e.getSource());
			}
		};
		
		MouseAdapter clickListener = new MouseAdapter() {
			@Override
			public void mouseUp(MouseEvent e) {
				// A click on an item's inner label reports the label as the source, so the item is
				// reached through its parent.
				if (e.getSource() instanceof Label) {
					selectItem((ColorComponentItem)((Label)e.getSource()).getParent());
				} else if (e.getSource() instanceof ColorComponentItem) {
					selectItem((ColorComponentItem)e.getSource());
				}
			}
		};
		
		// With a null list no items are built and colorItems stays null, so OK can only report
		// that nothing is selected.
		if (colors != null) {
			colorItems = new ArrayList<ColorComponentItem>();
			for (NitroColor color : colors) {
				// Colors come from SWTResourceManager rather than being created here, so this
				// dialog does not dispose them.
				Color c = SWTResourceManager.getColor(color.getRed(), color.getGreen(), color.getBlue());
				ColorComponentItem item = new ColorComponentItem(composite, 0, c, color.getName());
				colorItems.add(item);
				item.addMouseTrackListener(mouseListener);
				item.addMouseListener(clickListener);
				item.lbl.addMouseListener(clickListener);
			}

			// Packs the content to the total height of its items so the ScrolledComposite has a
			// real size to scroll.
			composite.pack();
		}
	}
	
	/**
	 * Keeps exactly one item highlighted by clearing the flag on every other item.
	 */
	private void highlightItem(ColorComponentItem item) {
		// Since MouseTrackListener "fires" the mouseEnter event for every object
		// the mouse passes over, we need to avoid re-running the non-highlight
		// routines when the current object doesn't change...
		if (curHighlight == item) {
			return;
		}
		
		curHighlight = item;
		for (ColorComponentItem b : colorItems) {
			b.setHighlight(b == item);
		}
	}
	
	/**
	 * Keeps exactly one item selected. A repeat click on the current item changes nothing.
	 */
	private void selectItem(ColorComponentItem item) {
		// Due to the interaction of the highlight and select methods, we need
		// to manually force the selection status for every object since we
		// cannot be sure what the state of each one is
		if (curSelect == item) {
			return;
		}
		
		curSelect = item;
		for (ColorComponentItem b : colorItems) {
			b.setSelected(b == item);
		}
	}
	
	// Static pass-through methods
	
	/**
	 * Simplified method for running the color select dialog, with no parent.
	 * @param colors The list of colors to display for the user to choose from
	 * @param currentColor The color that is currently selected from the list (can be null)
	 * @return the color selected, or null if the dialog was canceled
	 */
	public static Color run(List<NitroColor> colors, Color currentColor) {
		// When called from a thread with no current Display, a new Display is created. A fresh
		// parent Shell is created on every call.
		Display disp = Display.getCurrent();
		if (disp == null) {
			disp = new Display();
		}
		return run(new Shell(disp), colors, currentColor);
	}
	
	/**
	 * Simplified method for running the color select dialog.
	 * @param parent the parent shell object
	 * @param colors The list of colors to display for the user to choose from
	 * @param currentColor The color that is currently selected from the list (can be null)
	 * @return the color selected, or null if the dialog was canceled
	 */
	public static Color run(Shell parent, List<NitroColor> colors, Color currentColor) {
		SelectColorDialog dialog = new SelectColorDialog(parent, SWT.DIALOG_TRIM);
		dialog.colors = colors;
		dialog.currentColor = currentColor;
		return dialog.open();
	}
}
