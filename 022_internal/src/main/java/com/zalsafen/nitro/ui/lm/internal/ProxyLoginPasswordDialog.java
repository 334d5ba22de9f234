/*
 * A blocking SWT dialog that asks for the proxy server password and returns it trimmed, or null
 * when cancelled. The static run overloads build the dialog, store the user name and call open.
 * open creates the shell, then spins the event loop until a button listener disposes the shell.
 * The user name only appears in a disabled field, and the password is the only value returned.
 * Closing the window from its title bar leaves the result null.
 */
package com.zalsafen.nitro.ui.lm.internal;

import com.zalsafen.nitro.ui.common.WindowTracker;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Dialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.wb.swt.SWTResourceManager;

public class ProxyLoginPasswordDialog extends Dialog {

	/**
	 * Stays null unless Apply is pressed with a non-empty password; Cancel sets it back to null.
	 */
	protected String result;
	protected Shell shell;
	private Text txtUser;
	private Text txtPassword;
	
	/**
	 * Must be set before open, because createContents copies it into txtUser only once, at the end
	 * of building the widgets.
	 */
	private String user;

	/**
	 * Create the dialog.
	 * @param parent
	 * @param style
	 */
	public ProxyLoginPasswordDialog(Shell parent, int style) {
		super(parent, style);
		setText("SWT Dialog");
	}

	/**
	 * Open the dialog.
	 * @return the result
	 */
	public String open() {
		// The shell is created inside createContents, so this must run before any shell call
		// below.
		createContents();
		shell.open();
		shell.layout();
		// pack resizes the shell to its preferred size, so the 450x300 size set while building
		// does not last.
		shell.pack();
		shell.forceActive();
		
		WindowTracker.ensureOnMonitor(shell);
		Display display = getParent().getDisplay();
		
		// Blocks the caller until the shell is disposed, which only the Apply and Cancel listeners
		// or the window close button do.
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
		shell.setText("Set Proxy Server Password");
		// Two columns: full-width rows span both, and empty labels fill the left cell so the
		// fields and buttons land in the right column.
		shell.setLayout(new GridLayout(2, false));
		
		WindowTracker.adjustWindowPos(shell);
		
		Composite composite_1 = new Composite(shell, SWT.NONE);
		composite_1.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, false, false, 2, 1));
		composite_1.setLayout(new RowLayout(SWT.HORIZONTAL));
		
		Label lblIcon = new Label(composite_1, SWT.RIGHT);
		lblIcon.setImage(SWTResourceManager.getImage(ProxyLoginPasswordDialog.class, "/images/proxy_icon.png"));
		lblIcon.setAlignment(SWT.CENTER);
		
		Label lblTitle = new Label(composite_1, SWT.NONE);
		lblTitle.setText("Proxy Settings");
		lblTitle.setFont( SWTResourceManager.getFont("Arial", 15, SWT.NORMAL) );
		
		Label labelInfo = new Label(shell, SWT.WRAP);
		GridData gd_labelInfo = new GridData(SWT.LEFT, SWT.CENTER, false, false, 2, 1);
		gd_labelInfo.heightHint = 36;
		labelInfo.setLayoutData(gd_labelInfo);
		labelInfo.setText("A Proxy User / Password is required to access the information.  Please\r\nenter a proxy password to proceed, or press Cancel to exit.");
		
		// Filler for the left column so the field composite takes the right column.
		new Label(shell, SWT.NONE);
		
		Composite composite = new Composite(shell, SWT.NONE);
		composite.setLayout(new GridLayout(2, false));
		
		Label lblUserName = new Label(composite, SWT.NONE);
		lblUserName.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblUserName.setText("Internet &User Name:");
		
		txtUser = new Text(composite, SWT.BORDER);
		// Disabled, so the user name is shown only; its text is never read back.
		txtUser.setEnabled(false);
		txtUser.setToolTipText("This field is TYPICALLY NOT your Corporate User Name.\nThis field is usually associated with a special login to gain access to the Internet from your Web Browser.");
		GridData gd_txtServer = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gd_txtServer.widthHint = 200;
		txtUser.setLayoutData(gd_txtServer);
		
		Label lbNPass = new Label(composite, SWT.NONE);
		lbNPass.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lbNPass.setText("Internet User &Password:");
		
		txtPassword = new Text(composite, SWT.BORDER | SWT.PASSWORD);
		txtPassword.setToolTipText("This field is TYPICALLY NOT your Corporate Password.\nThis field is usually associated with a special login to gain access to the Internet from your Web Browser.");
		GridData gd_txtPassword = new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1);
		gd_txtPassword.widthHint = 150;
		txtPassword.setLayoutData(gd_txtPassword);
		
		Label label = new Label(shell, SWT.SEPARATOR | SWT.HORIZONTAL);
		label.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 2, 1));
		
		// Filler again, placing the button row in the right column.
		new Label(shell, SWT.NONE);
		
		Composite composite_2 = new Composite(shell, SWT.NONE);
		composite_2.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, false, false, 1, 1));
		composite_2.setLayout(new RowLayout(SWT.HORIZONTAL));
		
		Button btnApply = new Button(composite_2, SWT.NONE);
		btnApply.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// Verify fields and save
				String password = txtPassword.getText().trim();
				if (password != null && password.length() != 0) {
					result = password;
					shell.dispose();
				} else {
					LMUiUtils.error("Must enter a password");
				}
			}
		});
		btnApply.setToolTipText("Apply Proxy Settings");
		btnApply.setText("Apply &Settings");
		
		Button btnCancel = new Button(composite_2, SWT.NONE);
		btnCancel.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				result = null;
				shell.dispose();
			}
		});
		btnCancel.setToolTipText("Cancel");
		btnCancel.setText("Cancel");
		
		// Pressing Enter triggers Apply, with the same validation.
		shell.setDefaultButton(btnApply);
		
		if (user != null) {
			txtUser.setText(user);
		}
	}

	/**
	 * Uses the Display of the calling thread, or creates one when the thread has none, and gives
	 * the dialog a new Shell on it as parent.
	 */
	public static String run(String user) {
		Display display = Display.getCurrent();
		if (display == null) {
			display = new Display();
		}
		
		return run(new Shell(display), user);
	}
	
	public static String run(Shell parent, String user) {
		// The DIALOG_TRIM style is read back through getStyle when the shell is created.
		ProxyLoginPasswordDialog dlg = new ProxyLoginPasswordDialog(parent, SWT.DIALOG_TRIM);
		dlg.user = user;
		return dlg.open();
	}
}
