/*
 * Shows a modal error window telling the user that exporting the model failed, with a single OK
 * button. The static run methods create the dialog with the caller's bounds and call open. open
 * builds the widgets, shows the shell and pumps display events until OK or the window frame
 * disposes it. Nothing in this class assigns result, so open() returns null.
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

public class ExportFailDialog extends Dialog {
	protected Object result;
	protected Shell shell;
	private Button btnOk;

	private Rectangle callerBounds;
	
	/**
	 * Create the dialog.
	 * @param parent
	 * @param style
	 */
	public ExportFailDialog(Shell parent, int style) {
		super(parent, style);
		setText("SWT Dialog");
	}

	/**
	 * Open the dialog.
	 * @return the result
	 */
	public Object open() {
		createContents();
		this.shell.open();
		this.shell.layout();
		this.shell.forceActive();
		this.shell.forceFocus();
		// pack() replaces the 450 by 300 size set in createContents with the layout's preferred
		// size, and it runs before ensureOnMonitor is given the shell.
		this.shell.pack();
		WindowTracker.ensureOnMonitor(this.shell);
		Display display = this.getParent().getDisplay();
		// Blocks the caller until the shell is disposed; it must run on the display's thread.
		while (!this.shell.isDisposed()) {
			if (!display.readAndDispatch()) {
				display.sleep();
			}
		}
		return this.result;
	}

	/**
	 * Create contents of the dialog.
	 */
	private void createContents() {
	    this.shell = new Shell(this.getParent(), SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL | SWT.ON_TOP);
		this.shell.setSize(450, 300);
		this.shell.setText("Export Model");
		// Three-column grid where each row is a left filler, content in the middle and a right
		// filler. Every bare new Label(this.shell) is one cell, so removing one misaligns the
		// rest.
		this.shell.setLayout(new GridLayout(3, false));

		new Label(this.shell, SWT.NONE);
		// Called before the other widgets are added, while the shell still has the fixed 450 by
		// 300 size.
		WindowTracker.centerWindow(this.shell, this.callerBounds);
		
		Label lblEx = new Label(this.shell, SWT.NONE);
		lblEx.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, false, false, 1, 1));
		lblEx.setImage(SWTResourceManager.getImage(ExportFailDialog.class, "/images/delete_64.png"));
		new Label(this.shell, SWT.NONE);
		
		Label label_1 = new Label(this.shell, SWT.NONE);
		GridData gd_label_1 = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gd_label_1.widthHint = 30;
		label_1.setLayoutData(gd_label_1);
		
		Label lblOopsSomething = new Label(this.shell, SWT.NONE);
		lblOopsSomething.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, false, false, 1, 1));
		lblOopsSomething.setText("OOPS!  Something did NOT go right!");
		
		Label label_3 = new Label(this.shell, SWT.NONE);
		GridData gd_label_3 = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gd_label_3.widthHint = 30;
		label_3.setLayoutData(gd_label_3);
		new Label(this.shell, SWT.NONE);
		
		Label lblProblemWasEncountered = new Label(this.shell, SWT.NONE);
		lblProblemWasEncountered.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, false, false, 1, 1));
		lblProblemWasEncountered.setText("A problem was encountered while Exporting the Model");
		new Label(this.shell, SWT.NONE);
		new Label(this.shell, SWT.NONE);
		
		Label label_2 = new Label(this.shell, SWT.SEPARATOR | SWT.HORIZONTAL);
		// Without grabbing extra space, the separator only fills the width the middle column
		// already has from the message rows.
		label_2.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		new Label(this.shell, SWT.NONE);
		new Label(this.shell, SWT.NONE);
		this.btnOk = new Button(this.shell, SWT.NONE);
		// OK only disposes the shell, which ends the loop in open(); it sets no result.
		this.btnOk.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				shell.dispose();
			}
		});
		this.btnOk.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, false, false, 1, 1));
		this.btnOk.setText("OK");
		new Label(this.shell, SWT.NONE);
		
		this.shell.setDefaultButton(this.btnOk);
		
		// The focus on OK is queued instead of set now. The Runnable runs later on the Swing event
		// thread, which uses syncExec to run setFocus on the SWT display thread, because SWT
		// widgets may be touched only there. syncExec holds the Swing thread until the loop in
		// open() dispatches the call.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				shell.getDisplay().syncExec(new Runnable() {
					public void run() {
						btnOk.setFocus();
					}
				});
			}
		});
	}
	
	/**
	 * Launches the error message window
	 * 
	 * @param callerBounds The bounds of the caller, used to position this window near the caller
	 */
	public static void run(Rectangle callerBounds) {
		// Uses the calling thread's display, or makes a new one when the thread has none.
		Display display = Display.getCurrent();
		if (display == null)
			display = new Display();
		// A new top-level Shell is used as the parent and is not opened itself.
		run(new Shell(display), callerBounds);
	}
	
	/**
	 * Launch the error message window
	 * 
	 * @param parent The parent Shell
	 * @param callerBounds The bounds of the caller, used to position this window near the caller
	 */
	public static void run(Shell parent, Rectangle callerBounds) {
		ExportFailDialog window = new ExportFailDialog(parent, SWT.DIALOG_TRIM);
		// Set before open() because createContents reads it to place the window.
		window.callerBounds = callerBounds;
		window.open();
	}
}
