/*
 * Asks whether to upgrade a workbook and with which of two options, and blocks until the user
 * answers. run creates a parent shell when needed, stores the caller's bounds and calls open. open
 * builds the shell, runs its own event loop until the shell is disposed, and then returns result.
 * Only the upgrade button sets result, reading both check boxes just before it disposes the shell.
 * Cancel and the close box dispose the shell with result still null.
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
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Dialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.wb.swt.SWTResourceManager;

/**
 * Asks for the upgrade options of a workbook. open() returns them, or null on Cancel or the close
 * box.
 */
public class UpgradeDialog extends Dialog {
	protected Shell shell;
	/**
	 * The check boxes are fields so the upgrade listener can read them when the button is pressed.
	 */
	private Button chkIncludeSample;
	private Button chkNoFormat;
	/**
	 * Null until the upgrade button is pressed; each run makes a new dialog, so every call starts
	 * with null.
	 */
	private ReturnData result;
	private Rectangle callerBounds;

	/**
	 * Create the dialog
	 */
	public UpgradeDialog(Shell parent, int style) {
		super(parent, style);
		setText("SWT Dialog");
	}

	/**
	 * Open the dialog
	 * @return the options, or null if the dialog was cancelled
	 */
	public ReturnData open() {
		createContents();
		shell.open();
		shell.layout();
		shell.forceActive();
		shell.pack();
		WindowTracker.ensureOnMonitor(shell);
		Display display = getParent().getDisplay();
		while (!shell.isDisposed()) {
			if (!display.readAndDispatch()) {
				display.sleep();
			}
		}
		// Reached only after the shell is disposed. It returns null, or the options captured at
		// the press.
		return result;
	}

	/**
	 * Create the dialog contents, in the middle of three columns
	 */
	private void createContents() {
		// Uses CLOSE and TITLE instead of DIALOG_TRIM, while staying modal and on top.
		shell = new Shell(getParent(), SWT.ON_TOP | SWT.BORDER | SWT.CLOSE | SWT.TITLE | SWT.APPLICATION_MODAL);
		shell.setSize(450, 300);
		shell.setText("Upgrade Workbook");
		// Three columns with empty outer cells, as in ExportSuccessDialog, so each row below adds
		// three widgets.
		shell.setLayout(new GridLayout(3, false));
		WindowTracker.centerWindow(shell, callerBounds);

		new Label(shell, SWT.NONE);
		Label lblIcon = new Label(shell, SWT.NONE);
		lblIcon.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, false, false, 1, 1));
		lblIcon.setImage(SWTResourceManager.getImage(UpgradeDialog.class, "/images/Upgrade_Worksheet_64.png"));
		new Label(shell, SWT.NONE);

		Label label_1 = new Label(shell, SWT.NONE);
		GridData gd_label_1 = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gd_label_1.widthHint = 30;
		label_1.setLayoutData(gd_label_1);
		Label lblText = new Label(shell, SWT.NONE);
		lblText.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, false, false, 1, 1));
		lblText.setText("Upgrade the Workbook to the current Nitro-CELL Worksheets?");
		Label label_2 = new Label(shell, SWT.NONE);
		GridData gd_label_2 = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gd_label_2.widthHint = 30;
		label_2.setLayoutData(gd_label_2);

		new Label(shell, SWT.NONE);
		// A one-column composite in the middle cell stacks the two check boxes.
		Composite options = new Composite(shell, SWT.NONE);
		options.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1));
		options.setLayout(new GridLayout(1, false));
		chkIncludeSample = new Button(options, SWT.CHECK);
		chkIncludeSample.setText("Include Sample Worksheets in NitroCELL_MAIN");
		chkNoFormat = new Button(options, SWT.CHECK);
		chkNoFormat.setText("Do NOT update the Worksheet Formats");
		new Label(shell, SWT.NONE);

		new Label(shell, SWT.NONE);
		Label separator = new Label(shell, SWT.SEPARATOR | SWT.HORIZONTAL);
		separator.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		new Label(shell, SWT.NONE);

		new Label(shell, SWT.NONE);
		// A nested three-column grid holds Cancel, a 30-pixel spacer and the upgrade button.
		Composite buttons = new Composite(shell, SWT.NONE);
		buttons.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, false, false, 1, 1));
		buttons.setLayout(new GridLayout(3, false));
		Button btnCancel = new Button(buttons, SWT.NONE);
		btnCancel.setImage(SWTResourceManager.getImage(UpgradeDialog.class, "/images/delete.png"));
		btnCancel.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Disposing without setting result makes open return null.
				shell.dispose();
			}
		});
		btnCancel.setText("Cancel");
		Label spacer = new Label(buttons, SWT.NONE);
		GridData gd_spacer = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gd_spacer.widthHint = 30;
		spacer.setLayoutData(gd_spacer);
		Button btnUpgrade = new Button(buttons, SWT.NONE);
		btnUpgrade.setImage(SWTResourceManager.getImage(UpgradeDialog.class, "/images/table_add_24.png"));
		btnUpgrade.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Read before dispose, while the boxes still exist; getSelection on a disposed
				// widget throws. For example, ticking only "Do NOT update" gives includeIfSample
				// false and noFormatUpdate true.
				result = new ReturnData();
				result.includeIfSample = chkIncludeSample.getSelection();
				result.noFormatUpdate = chkNoFormat.getSelection();
				shell.dispose();
			}
		});
		btnUpgrade.setText("Upgrade It!");
		new Label(shell, SWT.NONE);

		// Enter upgrades rather than cancels.
		shell.setDefaultButton(btnUpgrade);
	}

	/**
	 * Call up the dialog
	 * @param callerBounds
	 * @return the options, or null if the dialog was cancelled
	 */
	public static ReturnData run(Rectangle callerBounds) {
		Display display = Display.getCurrent();
		if (display == null)
			display = new Display();
		// On a thread without a display, one is made for it.
		return run(new Shell(display), callerBounds);
	}

	/**
	 * Call up the dialog
	 * @param shell
	 * @param callerBounds
	 * @return the options, or null if the dialog was cancelled
	 */
	public static ReturnData run(Shell shell, Rectangle callerBounds) {
		UpgradeDialog dlg = new UpgradeDialog(shell, SWT.DIALOG_TRIM);
		dlg.callerBounds = callerBounds;
		return dlg.open();
	}

	/**
	 * The options chosen: includeIfSample also calls the sample worksheets from a new
	 * NitroCELL_MAIN; noFormatUpdate leaves the worksheets' formats as they are.
	 */
	public static class ReturnData {
		/**
		 * Both default to false, which matches the unticked boxes.
		 */
		public boolean includeIfSample;
		public boolean noFormatUpdate;
	}
}
