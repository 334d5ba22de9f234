/*
 * Shows a modal palette of clickable colour swatches and returns the chosen colour as a
 * NitroColor. A static run method fills the fields; open builds the widgets through createContents
 * and then runs the event loop until the shell is disposed. The swatches and the optional "No
 * color" and "Restore Default" labels share one click handler, which sets result from the clicked
 * label and disposes the shell, ending the loop. If the shell is closed with its title-bar button
 * instead, result stays null.
 */
package com.zalsafen.nitro.ui.bom.internal;

import com.zalsafen.nitro.common.NitroColor;

import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseTrackListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Dialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.wb.swt.SWTResourceManager;

public class SelectColorDialog2 extends Dialog {

	/**
	 * Number of swatches per grid row; the shell grid has two more columns, one for a left spacer
	 * and one for a right spacer.
	 */
	public static final int ROW_SIZE = 8;
	
	protected NitroColor result;
	protected Shell shell;
	private List<NitroColor> colors;
	private NitroColor currentColor;
	private Color defaultColor;
	
	private Label lblNoColor;
	Cursor cursor;
	/**
	 * Optional screen position for the shell; when null, the shell keeps the location SWT gives
	 * it.
	 */
	private Point pt;
	public SelectColorDialog2(Shell parent, int style) {
		super(parent, style);
		setText("SWT Dialog");
	}

	/**
	 * Open the dialog.
	 * 
	 * @return the result
	 */
	public NitroColor open() {
		createContents();
		shell.open();
		shell.layout();
		shell.forceActive();
		shell.pack();	
		// The location is applied again here, after the shell has been opened and packed.
		if (pt != null) {
			shell.setLocation(pt);
		}
		
		Display display = getParent().getDisplay();
		// Blocks the caller, dispatching events until the click handler or the close button
		// disposes the shell; result is returned only after that.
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
		shell = new Shell(getParent(), SWT.CLOSE | SWT.TITLE | SWT.ON_TOP | SWT.APPLICATION_MODAL);
		shell.setSize(390, 311);
		shell.setText("Color Picker");
		shell.setLayout(new GridLayout(ROW_SIZE+2, false));
		shell.setImage(SWTResourceManager.getImage(SelectColorDialog2.class, "/images/NitroBom_Icon_16.png"));
		if (pt != null) {
			shell.setLocation(pt);
		}
		
		cursor = new Cursor(shell.getDisplay(), SWT.CURSOR_HAND);
		
		// Shows a hand cursor while the pointer is over a clickable label, and resets it to the
		// default cursor on exit.
		MouseTrackListener onHover = new MouseTrackListener() {
			@Override
			public void mouseEnter(MouseEvent e) {
				((Control) e.getSource()).setCursor(cursor);
			}

			@Override
			public void mouseExit(MouseEvent e) {
				((Control) e.getSource()).setCursor(null);
			}

			@Override
			public void mouseHover(MouseEvent e) {
			}
		};
		
		MouseAdapter onClick = new MouseAdapter() {
			@Override
			public void mouseUp(MouseEvent e) {
				// The "No color" label maps to NitroColor.NULL_COLOR. Any other label, including
				// "Restore Default", is turned back into a NitroColor from its background RGB, so
				// a swatch's colour is carried only by its background. The shell is disposed after
				// any mouse-up on these labels.
				if (e.getSource() instanceof Label) {
					if (e.getSource() == lblNoColor) {
						result = NitroColor.NULL_COLOR;
					} else {
						org.eclipse.swt.graphics.Color color = ((Label)e.getSource()).getBackground();
						result = new NitroColor(color.getRed(), color.getGreen(), color.getBlue());				
					}
				}
				shell.dispose();
			}
		};

		// First grid row: a 10-pixel left spacer, "No color" spanning ROW_SIZE columns, and a
		// 10-pixel right spacer, which together fill all ROW_SIZE+2 columns.
		Label label = new Label(shell, SWT.NONE);
		GridData gd_label = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gd_label.widthHint = 10;
		label.setLayoutData(gd_label);
		
		lblNoColor = new Label(shell, SWT.CENTER);
		GridData gd_none = new GridData(SWT.FILL, SWT.CENTER, true, false, ROW_SIZE, 1);
		lblNoColor.setLayoutData(gd_none);
		lblNoColor.setText("No color");
		lblNoColor.addMouseListener(onClick);
		lblNoColor.addMouseTrackListener(onHover);
		
		Label label_1 = new Label(shell, SWT.NONE);
		GridData gd_label_1 = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gd_label_1.widthHint = 10;
		label_1.setLayoutData(gd_label_1);
		
		// Uses the same three-cell pattern as the first row: a blank, the default-colour label
		// spanning ROW_SIZE columns, and a blank.
		if (defaultColor != null) {
			new Label(shell, SWT.NONE);
			Label lblDefaultColor = new Label(shell, SWT.CENTER);
			GridData gd_lblDefaultColor = new GridData(SWT.FILL, SWT.CENTER, true, false, ROW_SIZE, 1);
			lblDefaultColor.setLayoutData(gd_lblDefaultColor);
			lblDefaultColor.setText("Restore Default");
			lblDefaultColor.setBackground(defaultColor);
			lblDefaultColor.addMouseListener(onClick);
			lblDefaultColor.addMouseTrackListener(onHover);
			new Label(shell, SWT.NONE);
		}
		
		if (colors != null) {
			int index = 0;
			for (NitroColor color : colors) {
				// Each new row must start in column 0, so when index is a multiple of ROW_SIZE a
				// left-spacer label is added. From the second row on, a blank is added first to
				// fill the right-spacer column of the previous row. With ROW_SIZE 8, index 0 adds
				// only the row start, while index 8 (row 1) adds the filler and then the row
				// start, so swatches 8 to 15 land in columns 1 to 8.
				int row = index / ROW_SIZE;
				if (index % ROW_SIZE == 0) {
					if (row > 0) {
						// Blank spacer row
						new Label(shell, SWT.NONE);
					}
					// Row start
					new Label(shell, SWT.NONE);
				}
				org.eclipse.swt.graphics.Color c = SWTResourceManager.getColor(color.getRed(), color.getGreen(), color.getBlue());
				Label lblColor = new Label(shell, SWT.NONE);
				// A fixed 20x20 cell makes the background-coloured label show as a square swatch.
				GridData gd_color = new GridData(SWT.CENTER, SWT.CENTER, false, false, 1, 1);
				gd_color.heightHint = 20;
				gd_color.widthHint = 20;
				lblColor.setLayoutData(gd_color);
				lblColor.setBackground(c);
				lblColor.addMouseListener(onClick);
				lblColor.addMouseTrackListener(onHover);
				
				index++;
			}
			// Resizes the shell to fit the grid, replacing the 390x311 size set earlier.
			shell.pack();
		}
	}

	/**
	 * With no parent given, uses the current thread's Display or creates one, and parents the
	 * dialog on a new shell.
	 */
	public static NitroColor run(List<NitroColor> colors, NitroColor currentColor, Color defaultColor, Point pt) {
		Display disp = Display.getCurrent();
		if (disp == null) {
			disp = new Display();
		}
		return run(new Shell(disp), colors, currentColor, defaultColor, pt);
	}

	public static NitroColor run(Shell parent, List<NitroColor> colors, NitroColor currentColor, Color defaultColor, Point pt) {
		SelectColorDialog2 dialog = new SelectColorDialog2(parent, SWT.DIALOG_TRIM);
		dialog.colors = colors;
		dialog.currentColor = currentColor;
		dialog.defaultColor = defaultColor;
		dialog.pt = pt;
		return dialog.open();
	}
}
