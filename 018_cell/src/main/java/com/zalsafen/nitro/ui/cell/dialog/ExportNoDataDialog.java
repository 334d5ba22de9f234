/*
 * Shows a modal warning that the export found no matching data and asks the user to review their
 * settings, with one OK button. The static run methods build the dialog with the caller's bounds
 * and call open. open creates the widgets, shows the shell and pumps display events until OK or
 * the window frame disposes it. The window is held in shlExportModelData, which the OK handler and
 * the queued focus request also use. result is never assigned in this class, so open() returns
 * null.
 */
package com.zalsafen.nitro.ui.cell.dialog;

import com.zalsafen.nitro.ui.common.WindowTracker;

import javax.swing.SwingUtilities;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Dialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.wb.swt.SWTResourceManager;

public class ExportNoDataDialog extends Dialog {
	protected Object result;
	/**
	 * Created anew by each createContents call, and disposed by OK or by the window frame.
	 */
	protected Shell shlExportModelData;
	private Button btnOk;

	private Rectangle callerBounds;
	
	/**
	 * Create the dialog.
	 * @param parent
	 * @param style
	 */
	public ExportNoDataDialog(Shell parent, int style) {
		super(parent, style);
		setText("SWT Dialog");
	}

	/**
	 * Open the dialog.
	 * @return the result
	 */
	public Object open() {
		createContents();
		shlExportModelData.open();
		shlExportModelData.layout();
		shlExportModelData.forceActive();
		shlExportModelData.forceFocus();
		// pack() swaps the fixed 450 by 300 size for the layout's preferred size, before
		// ensureOnMonitor gets the shell.
		shlExportModelData.pack();
		WindowTracker.ensureOnMonitor(shlExportModelData);
		Display display = getParent().getDisplay();
		// Event loop that keeps open() from returning until the shell is disposed; it needs the
		// display's thread.
		while (!shlExportModelData.isDisposed()) {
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
	    shlExportModelData = new Shell(getParent(), SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL | SWT.ON_TOP);
		shlExportModelData.setSize(450, 300);
		shlExportModelData.setText("Export Model Data Warning");
		// Three columns per row: filler, content, filler. Each bare new Label below is one filler
		// cell, and their count keeps the content in the middle column.
		shlExportModelData.setLayout(new GridLayout(3, false));

		new Label(shlExportModelData, SWT.NONE);
		// Placement happens after only one cell has been added, while the shell is still 450 by
		// 300.
		WindowTracker.centerWindow(shlExportModelData, this.callerBounds);
		
		Label lblError = new Label(shlExportModelData, SWT.NONE);
		lblError.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, false, false, 1, 1));
		lblError.setImage(SWTResourceManager.getImage(ExportNoDataDialog.class, "/images/sign_warning.png"));
		new Label(shlExportModelData, SWT.NONE);
		
		Label label_1 = new Label(shlExportModelData, SWT.NONE);
		GridData gd_label_1 = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gd_label_1.widthHint = 30;
		label_1.setLayoutData(gd_label_1);
		
		Label lblNoMatchingData = new Label(shlExportModelData, SWT.NONE);
		lblNoMatchingData.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, false, false, 1, 1));
		lblNoMatchingData.setText("NO MATCHING DATA WAS FOUND FOR EXPORT!");
		
		Label label_3 = new Label(shlExportModelData, SWT.NONE);
		GridData gd_label_3 = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gd_label_3.widthHint = 30;
		label_3.setLayoutData(gd_label_3);
		new Label(shlExportModelData, SWT.NONE);
		
		Label lblNewLabel = new Label(shlExportModelData, SWT.NONE);
		lblNewLabel.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, false, false, 1, 1));
		lblNewLabel.setText("Please review your settings and try again.");
		new Label(shlExportModelData, SWT.NONE);
		new Label(shlExportModelData, SWT.NONE);
		
		Label label_2 = new Label(shlExportModelData, SWT.SEPARATOR | SWT.HORIZONTAL);
		// This separator does not grab extra space, so it takes the middle column's width, which
		// the longest message sets.
		label_2.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		new Label(shlExportModelData, SWT.NONE);
		new Label(shlExportModelData, SWT.NONE);
		this.btnOk = new Button(shlExportModelData, SWT.NONE);
		// OK only closes the window; no value is set.
		this.btnOk.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				shlExportModelData.dispose();
			}
		});
		this.btnOk.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, false, false, 1, 1));
		this.btnOk.setText("OK");
		new Label(shlExportModelData, SWT.NONE);
		
		shlExportModelData.setDefaultButton(this.btnOk);
		
		// Queues the focus request on the Swing event thread, which then hands setFocus to the SWT
		// display thread with syncExec. Widgets may only be touched on that thread, and the call
		// waits until the loop in open() dispatches it.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				shlExportModelData.getDisplay().syncExec(new Runnable() {
					public void run() {
						btnOk.setFocus();
					}
				});
			}
		});
	}
	
	/**
	 * Launches the warning message window
	 * 
	 * @param callerBounds The bounds of the caller, used to position this window near the caller
	 */
	public static void run(Rectangle callerBounds) {
		// getCurrent() gives null on a thread without a display; a new Display is then created on
		// this thread.
		Display display = Display.getCurrent();
		if (display == null)
			display = new Display();
		// The freshly made parent Shell is never opened.
		run(new Shell(display), callerBounds);
	}
	
	/**
	 * Launch the warning message window
	 * 
	 * @param parent The parent Shell
	 * @param callerBounds The bounds of the caller, used to position this window near the caller
	 */
	public static void run(Shell parent, Rectangle callerBounds) {
		ExportNoDataDialog window = new ExportNoDataDialog(parent, SWT.DIALOG_TRIM);
		// Must be set before open(), because createContents uses it to place the window.
		window.callerBounds = callerBounds;
		window.open();
	}
}
