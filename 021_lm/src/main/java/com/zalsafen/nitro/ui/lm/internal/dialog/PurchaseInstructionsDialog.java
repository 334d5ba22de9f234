/*
 * Shows a fixed notice telling the user that the next dialog needs a CORP_ID, which comes from
 * buying a license, and blocks until the user dismisses it. run and open follow the same pattern
 * as the other dialogs: they build a parent shell, create the widgets, center the shell and run
 * the event loop until it is disposed. result is never assigned, so open always returns null. The
 * only action is the OK button, which disposes the shell.
 */
package com.zalsafen.nitro.ui.lm.internal.dialog;

import com.zalsafen.nitro.ui.common.WindowTracker;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Dialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.wb.swt.SWTResourceManager;

public class PurchaseInstructionsDialog extends Dialog {

	/**
	 * Never assigned anywhere, so open always returns null.
	 */
	protected Object result;
	protected Shell shell;

	/**
	 * Create the dialog.
	 * @param parent
	 * @param style
	 */
	public PurchaseInstructionsDialog(Shell parent, int style) {
		super(parent, style);
		setText("SWT Dialog");
	}

	/**
	 * Open the dialog.
	 * @return the result
	 */
	public Object open() {
		createContents();
		shell.open();
		shell.layout();
		// Packing resizes the shell to fit its labels, replacing the 450x300 size set in
		// createContents.
		shell.pack();
		shell.forceActive();
		WindowTracker.centerWindowOnMonitor(shell);
		Display display = getParent().getDisplay();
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
		shell = new Shell(getParent(), getStyle());
		shell.setSize(450, 300);
		shell.setText("Finalize Your Purchase!");
		// The three-column grid is filled cell by cell; the blank labels pad each row so that
		// every text label and the OK button land in the middle column, one per row.
		shell.setLayout(new GridLayout(3, false));

		{
			// The first three blank labels form an empty top row.
			new Label(shell, SWT.NONE);
		}

		{
			new Label(shell, SWT.NONE);
		}

		{
			new Label(shell, SWT.NONE);
		}

		{
			new Label(shell, SWT.NONE);
		}

		{
			final Label lblFinalizeYourPurchase = new Label(shell, SWT.NONE);
			lblFinalizeYourPurchase.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, false, false, 1, 1));
			lblFinalizeYourPurchase.setFont(SWTResourceManager.getFont("Arial", 12, SWT.NORMAL));
			lblFinalizeYourPurchase.setText("Finalize Your Purchase!");
		}

		{
			new Label(shell, SWT.NONE);
		}

		{
			new Label(shell, SWT.NONE);
		}

		{
			new Label(shell, SWT.NONE);
		}

		{
			new Label(shell, SWT.NONE);
		}

		{
			// A 20-pixel spacer in the first column keeps a left margin beside the middle text.
			Label lblSpacer = new Label(shell, SWT.NONE);
			GridData gd_lblSpacer = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
			gd_lblSpacer.widthHint = 20;
			lblSpacer.setLayoutData(gd_lblSpacer);
		}

		{
			Label lblNewLabel = new Label(shell, SWT.NONE);
			lblNewLabel.setFont(SWTResourceManager.getFont("Arial", 12, SWT.NORMAL));
			lblNewLabel.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, false, false, 1, 1));
			lblNewLabel.setText("The NEXT DIALOG requires a CORP_ID");
		}

		{
			Label lblSpacer2 = new Label(shell, SWT.NONE);
			GridData gd_lblSpacer2 = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
			gd_lblSpacer2.widthHint = 20;
			lblSpacer2.setLayoutData(gd_lblSpacer2);
		}

		{
			new Label(shell, SWT.NONE);
		}

		{
			Label lblToObtain = new Label(shell, SWT.NONE);
			lblToObtain.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, false, false, 1, 1));
			lblToObtain.setFont(SWTResourceManager.getFont("Arial", 12, SWT.NORMAL));
			lblToObtain.setText("to obtain a purchased License.");
		}

		{
			new Label(shell, SWT.NONE);
		}

		{
			new Label(shell, SWT.NONE);
		}

		{
			new Label(shell, SWT.NONE);
		}

		{
			new Label(shell, SWT.NONE);
		}

		{
			new Label(shell, SWT.NONE);
		}

		{
			Label lblNewLabel_1 = new Label(shell, SWT.NONE);
			lblNewLabel_1.setFont(SWTResourceManager.getFont("Arial", 12, SWT.NORMAL));
			lblNewLabel_1.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, false, false, 1, 1));
			lblNewLabel_1.setText("Purchase a License to Obtain your CORP_ID");
		}

		{
			new Label(shell, SWT.NONE);
		}

		{
			new Label(shell, SWT.NONE);
		}

		{
			// Placed in the middle column of the second-to-last row, between two blank cells.
			final Button btnNewButton = new Button(shell, SWT.NONE);
			btnNewButton.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					// Disposing the shell ends the loop in open; result stays null.
					shell.dispose();
				}
			});
			btnNewButton.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, false, false, 1, 1));
			btnNewButton.setText("OK");
		}

		{
			new Label(shell, SWT.NONE);
		}

		{
			new Label(shell, SWT.NONE);
		}

		{
			new Label(shell, SWT.NONE);
		}

		{
			new Label(shell, SWT.NONE);
		}
	}

	/**
	 * Uses the current thread's Display, or creates one if there is none, as the parent of a new
	 * top-level shell.
	 */
	public static Object run() {
		Display display = Display.getCurrent();
		if (display == null)
			display = new Display();
		return run(new Shell(display));
	}

	public static Object run(Shell parent) {
		PurchaseInstructionsDialog window = new PurchaseInstructionsDialog(parent, SWT.BORDER | SWT.CLOSE | SWT.TITLE);
		Object answer = window.open();
		return answer;
	}
}
