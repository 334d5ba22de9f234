/*
 * Shows a blocking SWT dialog that asks for a proxy password and returns it to the caller, or null
 * if the user backs out or closes the window. The run methods create a parent shell, store the
 * user name and call open. open builds the widgets through createContents, centers the shell and
 * runs the event loop until the shell is disposed. The Apply button and the back-arrow label are
 * the two exits: each sets result and disposes the shell, which ends the loop so that open returns
 * result. The user name is only displayed, in a disabled field, and is never part of the returned
 * value.
 */
package com.zalsafen.nitro.ui.lm.internal.dialog;

import com.zalsafen.nitro.ui.common.WindowTracker;
import com.zalsafen.nitro.ui.lm.internal.LMUiUtils;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseTrackAdapter;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Dialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.wb.swt.SWTResourceManager;

public class ProxyLoginPasswordDialog extends Dialog {

	/**
	 * Holds the trimmed password set by Apply; it stays null when the back label is clicked or the
	 * window is closed, and null is what the caller sees as a cancel.
	 */
	protected String result;
	protected Shell shell;
	private Text txtUser;
	private Text txtPassword;
	private Label lblStatusMessage;
	/**
	 * A hand cursor created in createContents and put on the back label only while the pointer is
	 * over it, so the label reads as clickable.
	 */
	private Cursor cursor;
	/**
	 * Set by run before open is called, because createContents copies it into txtUser at the very
	 * end of building the widgets.
	 */
	private String user;

	/**
	 * Create the dialog.
	 * @param parent
	 * @param style
	 */
	public ProxyLoginPasswordDialog(Shell parent, int style) {
		super(parent, style);
		// The shell does not use this text as its title; createContents gives the shell its own
		// title.
		setText("SWT Dialog");
	}

	/**
	 * Open the dialog.
	 * @return the result
	 */
	public String open() {
		// Must come first, because createContents is what creates the shell used by every
		// following line.
		createContents();
		shell.open();
		shell.layout();
		// Packing after open resizes the shell to its preferred size, replacing the 450x300 set in
		// createContents; centering follows so that it uses the packed size.
		shell.pack();
		shell.forceActive();
		WindowTracker.centerWindowOnMonitor(shell);
		Display display = getParent().getDisplay();
		// Blocks the caller here until a listener disposes the shell or the user closes the
		// window.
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
		// Every child, blank labels included, takes the next free cell of this three-column grid
		// in creation order, so the empty labels keep each widget in its column; adding or
		// removing one shifts everything after it.
		shell.setLayout(new GridLayout(3, false));

		{
			Composite composite = new Composite(shell, SWT.NONE);
			composite.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, false, false, 3, 1));
			composite.setLayout(new RowLayout(SWT.HORIZONTAL));

			final Label label = new Label(composite, SWT.NONE);
			label.setText("Proxy Settings");
			label.setFont(SWTResourceManager.getFont("Arial", 15, SWT.NORMAL));
		}

		{
			Label lblMessage = new Label(shell, SWT.WRAP);
			GridData gd_lblNewLabel = new GridData(SWT.LEFT, SWT.CENTER, false, false, 2, 1);
			// A height of 36 pixels leaves room for the two wrapped lines of the message.
			gd_lblNewLabel.heightHint = 36;
			lblMessage.setLayoutData(gd_lblNewLabel);
			lblMessage.setText("A Proxy User / Password is required to access the information.  Please\r\n" + "enter a proxy password to proceed, or press Cancel to exit.");
		}

		{
			Label lblSpacer22 = new Label(shell, SWT.NONE);
			GridData gd_lblSpacer22 = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
			gd_lblSpacer22.widthHint = 20;
			lblSpacer22.setLayoutData(gd_lblSpacer22);
		}

		{
			// Fills the first column of the credentials row so the composite below lands in the
			// middle column.
			new Label(shell, SWT.NONE);
		}

		///////////////////////////////////////////////////////////////////////
		// user and password selection
		///////////////////////////////////////////////////////////////////////

		{
			Composite composite = new Composite(shell, SWT.NONE);
			composite.setLayout(new GridLayout(2, false));

			Label lblUser = new Label(composite, SWT.NONE);
			lblUser.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
			lblUser.setText("Internet &User Name:");

			txtUser = new Text(composite, SWT.BORDER);
			// Disabled so the user name passed to run is shown but cannot be edited.
			txtUser.setEnabled(false);
			txtUser.setToolTipText("This field is TYPICALLY NOT your Corporate User Name.\n" + "This field is usually associated with a special login to gain access to the Internet from your Web Browser.");
			final GridData gd_txtUser = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
			gd_txtUser.widthHint = 200;
			txtUser.setLayoutData(gd_txtUser);

			Label lblPassword = new Label(composite, SWT.NONE);
			lblPassword.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
			lblPassword.setText("Internet User &Password:");

			// The PASSWORD style shows mask characters instead of the typed text.
			txtPassword = new Text(composite, SWT.PASSWORD | SWT.BORDER);
			txtPassword.setToolTipText("This field is TYPICALLY NOT your Corporate Password.\n" + "This field is usually associated with a special login to gain access to the Internet from your Web Browser.");
			final GridData gd_txtPassword = new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1);
			gd_txtPassword.widthHint = 150;
			txtPassword.setLayoutData(gd_txtPassword);
		}

		///////////////////////////////////////////////////////////////////////
		// bottom buttons
		///////////////////////////////////////////////////////////////////////

		{
			new Label(shell, SWT.NONE);
		}

		{
			new Label(shell, SWT.NONE);
		}

		// Red status line in the middle column of its row; Apply only clears it, and errors are
		// reported through LMUiUtils.error instead.
		lblStatusMessage = new Label(shell, SWT.NONE);
		lblStatusMessage.setForeground(SWTResourceManager.getColor(SWT.COLOR_RED));
		lblStatusMessage.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));

		{
			new Label(shell, SWT.NONE);
		}

		cursor = new Cursor(shell.getDisplay(), SWT.CURSOR_HAND);

		{
			new Label(shell, SWT.NONE);
		}

		{
			final Label lblSeparator;
			lblSeparator = new Label(shell, SWT.SEPARATOR | SWT.HORIZONTAL);
			lblSeparator.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		}

		{
			new Label(shell, SWT.NONE);
		}

		{
			// Back-arrow label at the left of the bottom row; clicking it cancels the dialog.
			final Label lblBack = new Label(shell, SWT.NONE);
			lblBack.setImage(SWTResourceManager.getImage(ProxyLoginPasswordDialog.class, "/images/fa-chevron-circle-left_24.png"));
			lblBack.addMouseTrackListener(new MouseTrackAdapter() {
				@Override
				public void mouseHover(MouseEvent e) {
				}

				@Override
				public void mouseExit(MouseEvent e) {
					((Control) e.getSource()).setCursor(null);
				}

				@Override
				public void mouseEnter(MouseEvent e) {
					((Control) e.getSource()).setCursor(cursor);
				}
			});
			lblBack.addMouseListener(new MouseAdapter() {
				@Override
				public void mouseUp(MouseEvent e) {
					// A null result tells run's caller that no password was given.
					result = null;
					shell.dispose();
				}
			});
		}

		{
			final Button btnApply = new Button(shell, SWT.NONE);
			btnApply.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, false, false, 1, 1));
			btnApply.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					lblStatusMessage.setText("");

					// Trimming makes whitespace-only input count as empty: "   " becomes "" and
					// fails the length check, and " secret " is returned as "secret".
					String password = txtPassword.getText().trim();
					if (password == null || password.length() == 0) {
						LMUiUtils.error("Must enter a password", null);
						return;
					}

					// Disposing the shell ends the loop in open, which then returns this value.
					result = password;
					shell.dispose();
				}
			});
			btnApply.setToolTipText("Apply Proxy Settings");
			btnApply.setText("Apply &Settings");

			// only the Apply button will respond to Enter
			shell.setDefaultButton(btnApply);
		}

		// When user is null the field stays blank.
		if (user!=null)
			txtUser.setText(user);
	}

	/**
	 * Reuses the current thread's Display, or creates one if the thread has none, and builds a
	 * fresh top-level shell as the parent.
	 */
	public static String run(String user) {
		Display display = Display.getCurrent();
		if (display == null)
			display = new Display();
		return run(new Shell(display), user);
	}

	public static String run(Shell parent, String user) {
		// A border, a close box and a title bar are set here; no modal flag is passed.
		ProxyLoginPasswordDialog window = new ProxyLoginPasswordDialog(parent, SWT.BORDER | SWT.CLOSE | SWT.TITLE);
		window.user = user;
		String answer = window.open();
		return answer;
	}
}
