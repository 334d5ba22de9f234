/*
 * Shows a notice that a request was submitted, with an expected response time and a warning that
 * the application will exit, then blocks until the user presses OK or closes the window. Nothing
 * but null is ever assigned to result, so open always returns null, and the dialog itself does not
 * exit the application.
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

public class DemoRequestSentDialog extends Dialog {

	protected Object result;
	protected Shell shell;

	/**
	 * Create the dialog.
	 * @param parent
	 * @param style
	 */
	public DemoRequestSentDialog(Shell parent, int style) {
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
		shell.setText("User Notification");
		// Three columns with every text in the middle: each run of empty labels completes the
		// current row, fills a blank row and takes the first cell of the next, so the following
		// widget lands in column two. Adding or removing a filler moves every later widget to
		// another cell.
		shell.setLayout(new GridLayout(3, false));

		new Label(shell, SWT.NONE);
		new Label(shell, SWT.NONE);
		new Label(shell, SWT.NONE);

		Label spacer1 = new Label(shell, SWT.NONE);
		GridData gd_spacer1 = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gd_spacer1.widthHint = 20;
		spacer1.setLayoutData(gd_spacer1);

		Label label = new Label(shell, SWT.NONE);
		label.setFont(SWTResourceManager.getFont("Arial", 15, SWT.NORMAL));
		label.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, false, false, 1, 1));
		label.setText("Your Request has been Submitted!");

		Label spacer2 = new Label(shell, SWT.NONE);
		GridData gd_spacer2 = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gd_spacer2.widthHint = 20;
		spacer2.setLayoutData(gd_spacer2);

		new Label(shell, SWT.NONE);
		new Label(shell, SWT.NONE);
		new Label(shell, SWT.NONE);
		new Label(shell, SWT.NONE);

		Label lblYouCanExpect = new Label(shell, SWT.NONE);
		lblYouCanExpect.setFont(SWTResourceManager.getFont("Arial", 15, SWT.NORMAL));
		lblYouCanExpect.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, false, false, 1, 1));
		lblYouCanExpect.setText("You can expect an eMail response within");

		new Label(shell, SWT.NONE);
		new Label(shell, SWT.NONE);
		new Label(shell, SWT.NONE);
		new Label(shell, SWT.NONE);
		new Label(shell, SWT.NONE);

		Label lblHours = new Label(shell, SWT.NONE);
		lblHours.setFont(SWTResourceManager.getFont("Arial", 20, SWT.BOLD));
		lblHours.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, false, false, 1, 1));
		lblHours.setText("21-48 Hours");

		new Label(shell, SWT.NONE);
		new Label(shell, SWT.NONE);
		new Label(shell, SWT.NONE);
		new Label(shell, SWT.NONE);
		new Label(shell, SWT.NONE);

		Label lblApplicationWillNow = new Label(shell, SWT.NONE);
		lblApplicationWillNow.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, false, false, 1, 1));
		lblApplicationWillNow.setFont(SWTResourceManager.getFont("Arial", 15, SWT.NORMAL));
		lblApplicationWillNow.setText("Application will now Exit.");

		new Label(shell, SWT.NONE);
		new Label(shell, SWT.NONE);
		new Label(shell, SWT.NONE);
		new Label(shell, SWT.NONE);
		new Label(shell, SWT.NONE);

		Button btnOk = new Button(shell, SWT.NONE);
		btnOk.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, false, false, 1, 1));
		btnOk.setText("OK");
		btnOk.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// The same null that closing from the title bar leaves, so callers cannot tell the
				// two apart.
				result = null;
				shell.dispose();
			}
		});
		new Label(shell, SWT.NONE);
		new Label(shell, SWT.NONE);
		new Label(shell, SWT.NONE);
		new Label(shell, SWT.NONE);

	}

	/**
	 * Uses the current Display, or a new one, and takes its active shell as parent, so the notice
	 * belongs to whichever window has focus.
	 */
	public static Object run()
	{
		Display display = Display.getCurrent();
		if (display == null)
			display = new Display();
		return run(display.getActiveShell());
	}
	
	/**
	 * DIALOG_TRIM alone, so unlike DemoRemainingDialog this notice is not kept on top.
	 */
	public static Object run (Shell parent)
	{
		return new DemoRequestSentDialog(parent, SWT.DIALOG_TRIM).open();
	}
}
