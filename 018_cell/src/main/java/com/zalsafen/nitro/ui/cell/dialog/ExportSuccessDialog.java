/*
 * Shows a fixed, modal success notice after an export, with a check icon, two lines of text and
 * OK, and blocks its caller until the notice is closed. run takes the current display or makes
 * one, creates a parent shell, stores the caller's bounds and calls open. open builds the shell
 * centred on those bounds, sizes it to its contents and keeps it on a monitor. It then runs its
 * own event loop until the shell is disposed.
 */
package com.zalsafen.nitro.ui.cell.dialog;

import com.zalsafen.nitro.ui.common.WindowTracker;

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

/**
 * Modal notice that an export succeeded, the sibling of ExportFailDialog and ExportNoDataDialog.
 */
public class ExportSuccessDialog extends Dialog {
	/**
	 * Made by createContents on each open; the loop in open ends when this shell is disposed.
	 */
	protected Shell shell;
	/**
	 * Set by run before open, because createContents passes it to centerWindow to place the shell.
	 */
	private Rectangle callerBounds;

	/**
	 * Create the dialog.
	 * @param parent
	 * @param style
	 */
	public ExportSuccessDialog(Shell parent, int style) {
		super(parent, style);
		// This is the Dialog's own text; the shell's title is "Export Model", set in
		// createContents.
		setText("SWT Dialog");
	}

	/**
	 * Open the dialog; blocks until OK or the close box.
	 */
	public void open() {
		createContents();
		// pack comes after open and layout and replaces the 450x300 size with the contents' size.
		// ensureOnMonitor runs after pack, so it checks the final size.
		this.shell.open();
		this.shell.layout();
		this.shell.forceActive();
		this.shell.pack();
		WindowTracker.ensureOnMonitor(this.shell);
		Display display = this.getParent().getDisplay();
		// Blocks here until OK or the close box disposes the shell. display.sleep waits for the
		// next event when none is queued.
		while (!this.shell.isDisposed()) {
			if (!display.readAndDispatch()) {
				display.sleep();
			}
		}
	}

	/**
	 * Create contents of the dialog: icon, texts, separator and OK in the middle of three columns.
	 */
	private void createContents() {
		this.shell = new Shell(this.getParent(), SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL | SWT.ON_TOP);
		this.shell.setSize(450, 300);
		this.shell.setText("Export Model");
		// Every row puts empty labels in the outer cells and its content in the middle. The
		// widgets below must therefore come in threes, or the rows shift.
		this.shell.setLayout(new GridLayout(3, false));
		WindowTracker.centerWindow(this.shell, this.callerBounds);

		new Label(this.shell, SWT.NONE);
		Label lblCheck = new Label(this.shell, SWT.NONE);
		lblCheck.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, false, false, 1, 1));
		lblCheck.setImage(SWTResourceManager.getImage(ExportSuccessDialog.class, "/images/check_64.png"));
		new Label(this.shell, SWT.NONE);

		Label label_1 = new Label(this.shell, SWT.NONE);
		GridData gd_label_1 = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		// The 30-pixel width hints on this row's outer cells give the centre text a margin on each
		// side.
		gd_label_1.widthHint = 30;
		label_1.setLayoutData(gd_label_1);
		Label lblSuccess = new Label(this.shell, SWT.NONE);
		lblSuccess.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, false, false, 1, 1));
		lblSuccess.setText("Successfully Exported the Model!");
		Label label_2 = new Label(this.shell, SWT.NONE);
		GridData gd_label_2 = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gd_label_2.widthHint = 30;
		label_2.setLayoutData(gd_label_2);

		new Label(this.shell, SWT.NONE);
		Label lblWritten = new Label(this.shell, SWT.NONE);
		lblWritten.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, false, false, 1, 1));
		lblWritten.setText("The Active Model's Values were added to the Data Worksheet");
		new Label(this.shell, SWT.NONE);

		new Label(this.shell, SWT.NONE);
		Label separator = new Label(this.shell, SWT.SEPARATOR | SWT.HORIZONTAL);
		separator.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		new Label(this.shell, SWT.NONE);

		new Label(this.shell, SWT.NONE);
		Button btnOk = new Button(this.shell, SWT.NONE);
		btnOk.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Disposing ends the loop in open. The close box does the same, so OK and closing
				// are not told apart.
				shell.dispose();
			}
		});
		btnOk.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, false, false, 1, 1));
		btnOk.setText("OK");
		new Label(this.shell, SWT.NONE);

		// Enter presses OK.
		this.shell.setDefaultButton(btnOk);
		btnOk.setFocus();
	}

	/**
	 * Launches the success message window
	 * 
	 * @param callerBounds The bounds of the caller, used to position this window near the caller
	 */
	public static void run(Rectangle callerBounds) {
		// On a thread without a display getCurrent returns null, so a Display is made for this
		// thread.
		Display display = Display.getCurrent();
		if (display == null)
			display = new Display();
		// A new, unshown shell becomes the parent, so the dialog always has an owner shell.
		run(new Shell(display), callerBounds);
	}

	/**
	 * Launch the success message window
	 * 
	 * @param parent The parent Shell
	 * @param callerBounds The bounds of the caller, used to position this window near the caller
	 */
	public static void run(Shell parent, Rectangle callerBounds) {
		ExportSuccessDialog window = new ExportSuccessDialog(parent, SWT.DIALOG_TRIM);
		window.callerBounds = callerBounds;
		window.open();
	}
}
