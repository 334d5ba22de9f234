/*
 * Shows a fixed two-line notice with an OK button in its own shell and blocks in a nested event
 * loop until the shell is disposed. run() picks a parent, either the display's active shell or a
 * new one, and open() builds the contents, sizes and centres the shell, then waits.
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

/**
 * Notice that a password reset was requested and is on its way by email. open() always returns
 * null.
 */
public class PasswordResetSentDialog extends Dialog {

	protected Object result;
	protected Shell shell;

	/**
	 * Create the dialog.
	 * @param parent
	 * @param style
	 */
	public PasswordResetSentDialog(Shell parent, int style) {
		super(parent, style);
		// This Dialog text does not reach the window, because createContents sets the shell title
		// itself.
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
		// pack after open sizes the shell to its contents, and centring comes afterwards so that
		// it uses this final size.
		shell.pack();
		shell.forceActive();
		WindowTracker.centerWindowOnMonitor(shell);
		Display display = getParent().getDisplay();
		// Blocks the caller while dispatching events until OK or the window trim disposes the
		// shell.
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
		// The style is the one given to the constructor; run() passes DIALOG_TRIM.
		shell = new Shell(getParent(), getStyle());
		shell.setText("User Notification");
		// Three-column grid; the text sits in the middle column between 20 px spacers.
		shell.setLayout(new GridLayout(3, false));

		new Label(shell, SWT.NONE);
		new Label(shell, SWT.NONE);
		new Label(shell, SWT.NONE);

		Label spacer1 = new Label(shell, SWT.NONE);
		GridData gd_spacer1 = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gd_spacer1.widthHint = 20;
		spacer1.setLayoutData(gd_spacer1);

		Label label = new Label(shell, SWT.NONE);
		// SWTResourceManager caches the font, so it is not disposed here.
		label.setFont(SWTResourceManager.getFont("Arial", 15, SWT.NORMAL));
		label.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, false, false, 1, 1));
		label.setText("Your Password Reset Request has been Sent!");

		Label spacer2 = new Label(shell, SWT.NONE);
		GridData gd_spacer2 = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gd_spacer2.widthHint = 20;
		spacer2.setLayoutData(gd_spacer2);

		// Counting cells: these three blanks fill row three, and the next one starts row four
		// before the email text. After row four's trailing blank, three more fill row five, so OK
		// starts row six in the left column and the final blank takes the middle cell.
		new Label(shell, SWT.NONE);
		new Label(shell, SWT.NONE);
		new Label(shell, SWT.NONE);
		new Label(shell, SWT.NONE);

		Label lblCheckEmail = new Label(shell, SWT.NONE);
		lblCheckEmail.setFont(SWTResourceManager.getFont("Arial", 13, SWT.NORMAL));
		lblCheckEmail.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, false, false, 1, 1));
		lblCheckEmail.setText("Please check your eMail for the instructions to reset your password.");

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
				shell.dispose();
			}
		});
		new Label(shell, SWT.NONE);
		// Enter activates OK.
		shell.setDefaultButton(btnOk);
	}

	public static void run()
	{
		Display display = Display.getCurrent();
		if (display == null)
			display = new Display();
		// The active shell is the parent; without one a new Shell is made.
		Shell parent = display.getActiveShell();
		run(parent != null ? parent : new Shell(display));
	}

	public static void run(Shell parent)
	{
		new PasswordResetSentDialog(parent, SWT.DIALOG_TRIM).open();
	}
}
