/*
 * Shows a login form for an existing user, with a saved email and a password field. It sends a
 * license request to the license client and then acts on the numeric result. The constructor
 * builds the widgets and fills in the last saved email. Edits to either field turn the request
 * button on or off. Pressing the button checks the email, saves it, and calls getLicense.
 * getLicense runs a Runner inside a progress display and then, depending on the code returned,
 * closes the wrapper dialog with a code, shows a message, or offers to retry through the queue.
 */
package com.zalsafen.nitro.ui.lm.internal;

import com.zalsafen.lm.loaders.LicenseClientProvider;
import com.zalsafen.nitro.client.license.NLMErrors;
import com.zalsafen.nitro.common.ProductValues;
import com.zalsafen.nitro.ui.common.IProgressDisplay;
import com.zalsafen.nitro.ui.common.NitroUiUtilities;
import com.zalsafen.nitro.ui.common.ProgressRunnable;
import com.zalsafen.nitro.ui.lm.LMData;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Text;
import org.eclipse.wb.swt.SWTResourceManager;

/**
 * Login screen placed inside a WrapperDialog, which hands itself over through setWrapper. The
 * screen also listens to its own two text fields so the request button can follow their contents.
 */
public class LM_LoginScreenWithCompany extends Composite implements DialogContents, ModifyListener
{
	/**
	 * Dialog that hosts this screen. Every close call checks it for null first, so the screen
	 * still works with no wrapper set, and its close actions then do nothing.
	 */
	private WrapperDialog wrapper;
	protected Text user_email;
	protected Text user_pass;
	protected Button btnRequestLicense;
	protected Button btnCancel;
	
	/**
	 * Create the composite.
	 * @param parent
	 * @param style
	 */
	public LM_LoginScreenWithCompany(Composite parent, int style)
	{
		super(parent, style);
		// Uses a four-column grid. Each row's spans add up to four cells, and the bare new
		// Label(this, SWT.NONE) calls fill the leftover cells so later widgets line up in the
		// right columns.
		setLayout(new GridLayout(4, false));
		
		Composite composite_title = new Composite(this, SWT.NONE);
		composite_title.setLayout(new RowLayout(SWT.HORIZONTAL));
		GridData gd_composite_title = new GridData(SWT.CENTER, SWT.CENTER, false, false, 4, 1);
		gd_composite_title.heightHint = 40;
		composite_title.setLayoutData(gd_composite_title);
		
		Label label_64 = new Label(composite_title, SWT.RIGHT);
		label_64.setImage(SWTResourceManager.getImage(LM_LoginScreen.class, "/images/user_existing.png"));
		label_64.setAlignment(SWT.CENTER);
		
		Label label_17 = new Label(composite_title, SWT.NONE);
		label_17.setFont(SWTResourceManager.getFont("Arial", 15, SWT.NORMAL));
		label_17.setText("Existing User Login");
		
		Label label_bar = new Label(this, SWT.SEPARATOR | SWT.HORIZONTAL);
		GridData gd_label_bar = new GridData(SWT.FILL, SWT.CENTER, false, false, 3, 1);
		gd_label_bar.widthHint = 350;
		label_bar.setLayoutData(gd_label_bar);
		
		new Label(this, SWT.NONE);
		
		Composite composite_email = new Composite(this, SWT.NONE);
		composite_email.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, false, false, 3, 1));
		GridLayout gl_composite_email = new GridLayout(2, false);
		composite_email.setLayout(gl_composite_email);
		
		Label lblEMailAddress = new Label(composite_email, SWT.NONE);
		lblEMailAddress.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblEMailAddress.setText("&e-Mail Address:");
		
		// The email field is read-only, so its text can only come from the prefill at the end of
		// the constructor. It still carries the modify listener so that the prefill updates the
		// button state.
		user_email = new Text(composite_email, SWT.BORDER | SWT.READ_ONLY);
		user_email.addModifyListener(this);
		user_email.setToolTipText("Enter the eMail you registered with");
		user_email.setTextLimit(100);
		GridData gd_user_email = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gd_user_email.widthHint = 200;
		user_email.setLayoutData(gd_user_email);
		
		Label lblPassword = new Label(composite_email, SWT.NONE);
		lblPassword.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblPassword.setText("&Password:");
		
		user_pass = new Text(composite_email, SWT.BORDER | SWT.PASSWORD);
		user_pass.addModifyListener(this);
		user_pass.setToolTipText("Enter the Password you registered with");
		user_pass.setBackground(SWTResourceManager.getColor(255, 250, 205));
		user_pass.setTextLimit(100);
		GridData gd_user_pass = new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1);
		gd_user_pass.widthHint = 150;
		user_pass.setLayoutData(gd_user_pass);
		// Tab moves from email to password only, skipping the labels in this two-column sub-grid.
		composite_email.setTabList(new Control[]{user_email, user_pass});
		
		new Label(this, SWT.NONE);
		
		Label label = new Label(this, SWT.SEPARATOR | SWT.HORIZONTAL);
		GridData gd_label = new GridData(SWT.FILL, SWT.CENTER, false, false, 3, 1);
		gd_label.widthHint = 350;
		label.setLayoutData(gd_label);
		
		new Label(this, SWT.NONE);
		
		Label label_heading = new Label(this, SWT.NONE);
		label_heading.setFont(SWTResourceManager.getFont("Arial", 13, SWT.NORMAL));
		label_heading.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 4, 1));
		label_heading.setText("Request a License:");
		
		new Label(this, SWT.NONE);
		
		Label lblYourFreeLicense = new Label(this, SWT.WRAP);
		GridData gd_lblYourFreeLicense = new GridData(SWT.LEFT, SWT.CENTER, false, false, 2, 1);
		gd_lblYourFreeLicense.widthHint = 291;
		gd_lblYourFreeLicense.heightHint = 35;
		lblYourFreeLicense.setLayoutData(gd_lblYourFreeLicense);
		lblYourFreeLicense.setText("Your free license will be requested when you click the button below.");
		
		new Label(this, SWT.NONE);
		
		Composite composite = new Composite(this, SWT.NONE);
		composite.setLayout(new RowLayout(SWT.HORIZONTAL));
		composite.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, false, false, 3, 1));
		
		btnRequestLicense = new Button(composite, SWT.NONE);
		btnRequestLicense.setToolTipText("Send a License Request");
		btnRequestLicense.setText("&Request License");
		// Starts disabled. modifyText turns it on once checkRequiredFields finds text in both
		// fields.
		btnRequestLicense.setEnabled(false);
		btnRequestLicense.addSelectionListener(new SelectionAdapter()
		{
			// The default selection, such as Enter on the default button set at the end of the
			// constructor, runs the same path as a click.
			@Override
			public void widgetDefaultSelected(SelectionEvent arg0)
			{
				widgetSelected(arg0);
			}
			
			@Override
			public void widgetSelected(SelectionEvent arg0)
			{
				// Only the email format is checked here. Empty fields are already ruled out
				// because the button stays disabled until both have text.
				if (!validate())
					return;
				
				String email = user_email.getText().trim();
				// The password is trimmed as well, so leading and trailing spaces are not sent.
				String password = user_pass.getText().trim();
				// The email is saved before the request, so it is remembered even when the request
				// fails.
				savePrefs();
				
				getLicense(email, password, false);
			}
		});
		
		btnCancel = new Button(composite, SWT.NONE);
		btnCancel.setToolTipText("Cancel");
		btnCancel.setText("Cancel");
		btnCancel.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e)
			{
				// Cancel closes the wrapper with code 0.
				if (wrapper != null)
					wrapper.closeMe(0);
			}
		});
		
		new Label(this, SWT.NONE);
		
		
		// setText fires modifyText. With the password still empty, the button stays disabled, and
		// focus goes to the password field.
		if (LMData.getLastEmail()!=null)
		{
			user_email.setText(LMData.getLastEmail());
			user_pass.setFocus();
		}
		else {
			user_email.setFocus();
		}
		// Makes Enter anywhere in the shell trigger Request License.
		getShell().setDefaultButton(btnRequestLicense);
	}

	@Override
	protected void checkSubclass() {
	}

	public String getTitle() {
		return "License Request";
	}

	@Override
	public void modifyText(ModifyEvent arg0) {
		// Runs on every change to either field, re-checking that both have text.
		btnRequestLicense.setEnabled(checkRequiredFields());
	}

	protected boolean checkRequiredFields()
	{
		if (!LMUiUtils.hasValue(user_email))
			return false;
		if (!LMUiUtils.hasValue(user_pass))
			return false;
		return true;
	}

	/**
	 * Shows an error and moves focus back to the email field when LMUiUtils.validateEmail rejects
	 * it.
	 */
	protected boolean validate() {
		if (!LMUiUtils.validateEmail(user_email.getText()))
		{
			user_email.setFocus();
			LMUiUtils.error("Invalid email address");
			return false;
		}
		return true;
	}
	
	/**
	 * Work run by the progress display. It makes the blocking license call and keeps the returned
	 * code in result for getLicense to read afterwards.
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
		 * Stays 0 unless the license call returns, because the catch block below never assigns it.
		 */
		int result;
		
		public Runner(String email, String password, String company, boolean useQueue, ProductValues vals)
		{
			this.email = email;
			this.password = password;
			this.company = company;
			this.useQueue = useQueue;
			this.vals = vals;
		}
		
		@Override
		public void setDialog(IProgressDisplay dlg) {
			this.dlg = dlg;
		}

		@Override
		public void run() {
			try {
				dlg.setMessage("Getting license...");
				// The product code, version, default days and source come from the ProductValues
				// passed in. The company comes from the same ProductValues, taken in getLicense.
				result = LicenseClientProvider.getLM().getLicense(
						email, password, company, vals.getProductCode(),
						vals.getFullVersion(), vals.getDefaultDays(),
						vals.getSource(), useQueue);
				// 26: could not connect to the license server
				if (result == 26)
				{
					// Records a connection failure or success with LicenseClientProvider, based
					// only on whether the code is 26.
					LicenseClientProvider.setConnectFail();
				}
				else {
					LicenseClientProvider.setConnectSucceed();
				}
				// Closes the progress display with the license result code.
				dlg.closeMe(result);
			}
			catch(Throwable t)
			{
				// When the call throws, the error is shown. closeMe is not reached from here, and
				// result keeps whatever value it had.
				NitroUiUtilities.errorStatic("Get License error", t);
			}
		}
	}
	
	public void getLicense(final String email, final String password, final boolean useQueue)
	{
		// In test mode no request is made, and the 0 left here sends control straight into the
		// success branch below.
		int result = 0;
		if (!LMStartDialog.testMode)
		{
			ProductValues vals = LMData.getProductValues();
			Runner runner = new Runner(email, password, vals.getCompany(), useQueue, vals);
			// result is read as soon as makeProgressDisplay returns.
			NitroUiUtilities.makeProgressDisplay(runner, true, getShell());
			result = runner.result;
		}

		// The specific codes are checked one at a time, in this order. Any code not listed falls
		// to NLMErrors.isInfoMessage, which picks between an informational message that closes the
		// wrapper and an error that keeps the screen open.
		if (result == 0)
		{
			if (wrapper != null)
				wrapper.closeMe(-1);
		}
		else if (result == 26)
		{
			// Code 26 is not handled here but passed to LMUiUtils.handleNoConnect.
			LMUiUtils.handleNoConnect();
		}
		else if (result == 3)
		{
			// The email is passed on so that the confirmation handling can refer to the address
			// the user entered.
			LMUiUtils.handleConfirmationRequired(email);
		}
		else if (result == 15)
		{
			// Yes keeps the screen open with focus on the email field. No closes the wrapper with
			// code 1.
			MessageBox msg = new MessageBox(getParent().getShell(), SWT.ICON_QUESTION|SWT.YES|SWT.NO);
			msg.setText("Unknown User");
			msg.setMessage("User does not exist.  Do you want to try a different user, or "
					+ "register the user for the first time?");
			if (msg.open() == SWT.NO)
			{
				if (wrapper != null)
					wrapper.closeMe(1);
			}
			else {
				user_email.setFocus();
			}
		}
		else if (result == 75)
		{
			MessageBox msg = new MessageBox(getParent().getShell(), SWT.ICON_QUESTION|SWT.YES|SWT.NO);
			msg.setText("Queue Available");
			msg.setMessage("No free licenses are available for this" +
					" product.\n\n" +
					"You may place a license request in queue.\n\n" +
					"If you place a license request in queue, you will " +
					"receive an email when a license becomes " +
					"available.\n\n" +
					"Do you want to place a license request in queue?");
			// Declining ends with no further action. Accepting calls getLicense again with
			// useQueue true, and the new code runs through this same chain, so this prompt can
			// appear again.
			if (msg.open() != SWT.YES)
				return;
			getLicense(email, password, true);
		}
		else if (result == 23)
		{
			// Shows the text for the code as an informational message and then closes the wrapper
			// with -1, as on success.
			LMUiUtils.message(NLMErrors.responseToString(result));
			if (wrapper != null)
				wrapper.closeMe(-1);
		}
		else if ((result == 25 || result == 59)
				&& wrapper != null)
		{
			// switch to the manual license request
			wrapper.closeMe(6);
		}
		else if (NLMErrors.isInfoMessage(result))
		{
			// Codes 25 and 59 also end up here, or in the error branch, when no wrapper is set,
			// because the branch above needs a non-null wrapper.
			LMUiUtils.message(NLMErrors.responseToString(result));
			if (wrapper != null)
				wrapper.closeMe(-1);
		}
		else {
			// An error leaves the screen open so the user can try again.
			LMUiUtils.error(NLMErrors.responseToString(result));
		}
	}
	
	@Override
	public void setWrapper(WrapperDialog dlg) {
		// Must be called before the screen can close itself, since every closeMe call is skipped
		// while this is null.
		wrapper = dlg;
	}

	/**
	 * Stores the trimmed email through LMData, which is where the constructor reads its prefill.
	 */
	protected void savePrefs() {
		if (user_email != null) {
			LMData.setLastEmail(user_email.getText().trim());
		}
	}
}
