/*
 * Builds a four-column SWT form that takes an email and password and requests a license through
 * the license client, with a progress display while the request runs. Edits to either text field
 * enable the GET License button only while both fields have values. Pressing it validates the
 * input, saves the email, runs a registration check, and continues only when that check's
 * resultDirection is 1. getLicense then runs a Runner under a progress display and reads its
 * op_return to decide what happens next: close the hosting wrapper with a code, show a message, or
 * retry through the queue.
 */
package com.zalsafen.nitro.ui.lm.internal.wrapped;

import com.zalsafen.lm.loaders.LicenseClientProvider;
import com.zalsafen.nitro.client.license.NLMErrors;
import com.zalsafen.nitro.common.ProductValues;
import com.zalsafen.nitro.ui.common.IProgressDisplay;
import com.zalsafen.nitro.ui.common.NitroUiUtilities;
import com.zalsafen.nitro.ui.common.ProgressRunnable;
import com.zalsafen.nitro.ui.lm.LMData;
import com.zalsafen.nitro.ui.lm.internal.DialogContents;
import com.zalsafen.nitro.ui.lm.internal.LMUiUtils;
import com.zalsafen.nitro.ui.lm.internal.RegistrationCheck;
import com.zalsafen.nitro.ui.lm.internal.WrapperDialog;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseTrackAdapter;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Text;
import org.eclipse.wb.swt.SWTResourceManager;

public class LoginScreenFreemium extends Composite implements DialogContents, ModifyListener
{

	/**
	 * Hosting dialog, null until setWrapper is called; each close goes through it with a code:
	 * null from the back arrow, and -1, 1 or 6 from getLicense.
	 */
	private WrapperDialog wrapper;
	private Text txtEmail;
	private Text txtPassword;
	protected Label lblStatusMessage;
	protected Button btnGetLicense;
	protected Cursor cursor;

	public LoginScreenFreemium(Composite parent, int style)
	{
		super(parent, style);
		// The many empty Labels only fill grid cells so that the real widgets land in the intended
		// columns; adding or removing one shifts every later widget by one cell.
		GridLayout gridLayout = new GridLayout(4, false);
		setLayout(gridLayout);

		new Label(this, SWT.NONE);

		Label lblTitle = new Label(this, SWT.NONE);
		lblTitle.setFont(SWTResourceManager.getFont("Arial", 15, SWT.NORMAL));
		lblTitle.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, false, false, 2, 1));
		lblTitle.setText("Request a PURCHASED LICENSE");
		new Label(this, SWT.NONE);
		new Label(this, SWT.NONE);

		new Label(this, SWT.NONE);
		new Label(this, SWT.NONE);
		new Label(this, SWT.NONE);
		new Label(this, SWT.NONE);
		new Label(this, SWT.NONE);
		new Label(this, SWT.NONE);

		Label lblCorporateemail = new Label(this, SWT.NONE);
		lblCorporateemail.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblCorporateemail.setText("Corporate eMail");

		txtEmail = new Text(this, SWT.BORDER);
		txtEmail.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		txtEmail.setBackground(SWTResourceManager.getColor(255, 250, 205));
		txtEmail.setTextLimit(100);
		txtEmail.addModifyListener(this);

		Label label = new Label(this, SWT.NONE);
		GridData gd_label = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gd_label.widthHint = 20;
		label.setLayoutData(gd_label);

		new Label(this, SWT.NONE);

		Label lblpassword = new Label(this, SWT.NONE);
		lblpassword.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblpassword.setText("password");

		txtPassword = new Text(this, SWT.BORDER | SWT.PASSWORD);
		txtPassword.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		txtPassword.setToolTipText("Enter the Password you registered with");
		txtPassword.setBackground(SWTResourceManager.getColor(255, 250, 205));
		txtPassword.setTextLimit(100);
		txtPassword.addModifyListener(this);

		new Label(this, SWT.NONE);
		new Label(this, SWT.NONE);

		Link link = new Link(this, SWT.NONE);
		link.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		link.setText("<a>Change Password</a>");
		// Checks only that the email is valid, then opens ChangePassword in its own wrapper
		// dialog.
		link.addSelectionListener(new SelectionAdapter()
		{
			@Override
			public void widgetSelected(SelectionEvent arg0)
			{
				lblStatusMessage.setText("");
				if (!validateReset())
					return;
				String email = txtEmail.getText().trim();
				WrapperDialog.run(getShell(), ChangePassword.class);
			}

		});

		Link link_1 = new Link(this, SWT.NONE);
		link_1.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		link_1.setText("<a>Forgot Password</a>");
		link_1.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				lblStatusMessage.setText("");
				if (!validateReset())
					return;
				String email = txtEmail.getText().trim();
				// The password reset is sent for the trimmed email, and LMUiUtils reports on it
				// through the status label.
				LMUiUtils.sendPasswordReset(email, lblStatusMessage);
			}
		});

		new Label(this, SWT.NONE);
		new Label(this, SWT.NONE);

		Label lblYourFreeLicense = new Label(this, SWT.NONE);
		lblYourFreeLicense.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 2, 1));
		lblYourFreeLicense.setText("Your free license will be requested when you click the button below.");
		new Label(this, SWT.NONE);
		new Label(this, SWT.NONE);

		lblStatusMessage = new Label(this, SWT.NONE);
		lblStatusMessage.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 2, 1));
		lblStatusMessage.setForeground(SWTResourceManager.getColor(SWT.COLOR_RED));

		new Label(this, SWT.NONE);

		// One hand cursor is shared: entering the arrow sets it, and leaving resets the arrow to
		// the default cursor by passing null.
		cursor = new Cursor(getDisplay(), SWT.CURSOR_HAND);
		Label lblLeftArrow = new Label(this, SWT.NONE);
		lblLeftArrow.setImage(SWTResourceManager.getImage(LoginScreenFreemium.class, "/images/fa-chevron-circle-left_24.png"));
		lblLeftArrow.addMouseTrackListener(new MouseTrackAdapter() {
			@Override
			public void mouseEnter(MouseEvent e) {
				((Control)e.getSource()).setCursor(cursor);
			}
			@Override
			public void mouseExit(MouseEvent e) {
				((Control)e.getSource()).setCursor(null);
			}
		});
		lblLeftArrow.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseUp(final MouseEvent e)
			{
				// Back navigation closes the wrapper with a null result.
				if (wrapper != null)
					wrapper.closeMe(null);
			}
		});

		btnGetLicense = new Button(this, SWT.NONE);
		btnGetLicense.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, false, false, 2, 1));
		btnGetLicense.setText("GET License");
		btnGetLicense.setToolTipText("Send a License Request");
		// Starts disabled; modifyText turns it on once both fields have a value.
		btnGetLicense.setEnabled(false);
		btnGetLicense.addSelectionListener(new SelectionAdapter()
		{
			@Override
			public void widgetDefaultSelected(SelectionEvent e)
			{
				// Default selection goes through the same handler, so Enter (this is the shell's
				// default button) behaves like a click.
				widgetSelected(e);
			}

			@Override
			public void widgetSelected(SelectionEvent e)
			{
				lblStatusMessage.setText("");
				if (!validate())
					return;
				String email = txtEmail.getText().trim();
				String pass = txtPassword.getText().trim();
				// The email is saved before the registration check, so it is kept as the last
				// email even when the check or the request stops the flow.
				savePrefs();

				RegistrationCheck regCheck = new RegistrationCheck(getShell(), email);
				regCheck.check();
				if (regCheck.resultDirection != 1)
					return;

				getLicense(email, pass, false);
			}
		});
		
		new Label(this, SWT.NONE);
		
		// Makes Enter in either text field trigger the license request.
		getShell().setDefaultButton(btnGetLicense);

		// A remembered email is filled in and focus moves to the password, so a returning user
		// only has to type the password.
		if (LMData.getLastEmail() != null)
		{
			txtEmail.setText(LMData.getLastEmail());
			txtPassword.setFocus();
		}
		else
			txtEmail.setFocus();
	}

	@Override
	protected void checkSubclass()
	{
	}

	@Override
	public String getTitle() {
		return "License Request";
	}

	@Override
	public void modifyText(ModifyEvent e)
	{
		btnGetLicense.setEnabled(checkRequiredFields());
	}

	protected boolean checkRequiredFields()
	{
		if (!LMUiUtils.hasValue(txtEmail))
			return false;
		if (!LMUiUtils.hasValue(txtPassword))
			return false;
		return true;
	}

	protected boolean validate()
	{
		if (!LMUiUtils.validateEmail(txtEmail.getText()))
		{
			txtEmail.setFocus();
			lblStatusMessage.setText("Invalid email address");
			return false;
		}
		String pass = txtPassword.getText().trim();
		// The trimmed length is checked, so "  abcd  " fails with 4 characters while " abcde "
		// passes with 5; the same trimmed value is sent with the request.
		if (pass.length() < 5)
		{
			txtPassword.setFocus();
			lblStatusMessage.setText("Password must be at least 5 characters long");
			return false;
		}
		return true;
	}

	public void getLicense(String email, String pass, boolean useQueue)
	{
		// The company and all other request fields come from the product values; they are read
		// once per attempt.
		ProductValues vals = LMData.getProductValues();
		Runner runner = new Runner(email, pass, vals.getCompany(), useQueue, vals);
		NitroUiUtilities.makeProgressDisplay(runner, true, this.getShell());
		// The outcome is read from the runner right after the progress display returns.
		int result = runner.op_return;
		if (result == 0)	// Success
		{
			if (wrapper != null)
				wrapper.closeMe(-1);
		}
		else if (result == 26)	// Unable to connect to server
			LMUiUtils.handleNoConnect();
		else if (result == 3)	// confirmation required
			LMUiUtils.handleConfirmationRequired(email);
		else if (result == 15)	// User does not exist
		{
			// Choosing No closes the wrapper with 1; Yes keeps the form open and moves focus to
			// the email so another user can be entered.
			MessageBox mb = new MessageBox(getParent().getShell(), SWT.ICON_QUESTION | SWT.YES | SWT.NO);
			mb.setText("Unknown User");
			mb.setMessage("User does not exist.  Do you want to try a different user, or register the user for the first time?");
			if (mb.open() == SWT.NO)
			{
				if (wrapper != null)
					wrapper.closeMe(1);
			}
			else
				txtEmail.setFocus();
		}
		else if (result == 75)	// No Free Licenses - Do you want to place a queue request
		{
			MessageBox mb = new MessageBox(getParent().getShell(), SWT.ICON_QUESTION | SWT.YES | SWT.NO);
			mb.setText("Queue Available");
			mb.setMessage("No free licenses are available for this product.\n\nYou may place a license request in queue.\n\nIf you place a license request in queue, you will receive an email when a license becomes available.\n\nDo you want to place a license request in queue?");
			if (mb.open() != SWT.YES)
				return;
			// Calls itself again with useQueue true; that second pass reads and handles its own
			// result code.
			getLicense(email, pass, true);
		}
		else if (result == 23)
		{
			LMUiUtils.message(NLMErrors.responseToString(result));
			if (wrapper != null)
				wrapper.closeMe(-1);
		}
		else if ((result == 25 || result == 59) && wrapper != null)
			wrapper.closeMe(6);
		else
		{
			// Info-type codes are shown as a message and then close the form with -1; any other
			// code is shown as an error in the status label and leaves the form open for another
			// try.
			if (NLMErrors.isInfoMessage(result))
			{
				LMUiUtils.message(NLMErrors.responseToString(result));
				if (wrapper != null)
					wrapper.closeMe(-1);
			}
			else
				LMUiUtils.error(NLMErrors.responseToString(result), lblStatusMessage);
		}
	}

	@Override
	public void setWrapper(WrapperDialog wrapper)
	{
		this.wrapper = wrapper;
	}

	protected void savePrefs()
	{
		if (txtEmail != null)
			LMData.setLastEmail(txtEmail.getText().trim());
	}

	protected boolean validateReset()
	{
		if (!LMUiUtils.validateEmail(txtEmail.getText()))
		{
			txtEmail.setFocus();
			lblStatusMessage.setText("Invalid email address");
			return false;
		}
		return true;
	}

	/**
	 * Carries one license request to the progress display, which must call setDialog before run
	 * because run reports progress and closes through dlg.
	 */
	private class Runner implements ProgressRunnable
	{
		IProgressDisplay dlg;
		
		String email;
		String password;
		String company;
		boolean useQueue;
		ProductValues vals;

		/**
		 * Result code of the request, read by getLicense after the progress display returns.
		 */
		int op_return = 0;

		public Runner(String email, String password, String company, boolean useQueue, ProductValues vals)
		{
			this.email = email;
			this.password = password;
			this.company = company; 
			this.useQueue = useQueue;
			this.vals = vals;
		}
		
		@Override
		public void setDialog(IProgressDisplay dlg)
		{
			this.dlg = dlg;
		}

		@Override
		public void run()
		{
			try {
				dlg.setMessage("Getting license...");
				op_return = LicenseClientProvider.getLM().getLicense(email, password, company,
						vals.getProductCode(), vals.getFullVersion(), vals.getDefaultDays(),
						vals.getSource(), useQueue);
				// 26 means the license server could not be reached
				if (op_return == 26)
					LicenseClientProvider.setConnectFail();
				else
					LicenseClientProvider.setConnectSucceed();

				// Hands the result code to the progress dialog as it closes; when the call throws,
				// the error is reported and this close is skipped.
				dlg.closeMe(op_return);
			}
			catch (Throwable e) {
				NitroUiUtilities.errorStatic("Get License error", e);
			}
		}
	}
}
