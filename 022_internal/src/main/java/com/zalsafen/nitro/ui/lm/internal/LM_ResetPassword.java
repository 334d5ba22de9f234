/*
 * Builds a panel that requests a password-reset email for the last address stored in LMData, which
 * is shown in a read-only field. Filling that field fires modifyText, which enables the send
 * button. Pressing send validates the address, calls the license client's resetPassword unless
 * LMStartDialog.testMode is set, and records whether the server was reachable. It then maps the
 * returned code to a message, a handler call or an error. The WrapperDialog passed in through
 * setWrapper closes the dialog: -1 after a handled request, 0 from the exit button.
 */
package com.zalsafen.nitro.ui.lm.internal;

import com.zalsafen.lm.loaders.LicenseClientProvider;
import com.zalsafen.nitro.client.license.NLMErrors;
import com.zalsafen.nitro.common.ProductValues;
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
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.wb.swt.SWTResourceManager;

public class LM_ResetPassword extends Composite implements DialogContents, ModifyListener {
	/**
	 * Stays null until setWrapper is called, so each close call checks it first.
	 */
	private WrapperDialog wrapper;
	protected Text user_email;
	protected Button btnManualResetRequest;
	protected Button btnCancel;
	
	/**
	 * Create the composite.
	 */
	public LM_ResetPassword(Composite parent, int style) {
		super(parent, style);
		setLayout(new GridLayout(1, false));
		
		Composite composite_1 = new Composite(this, SWT.NONE);
		composite_1.setLayout(new RowLayout(SWT.HORIZONTAL));
		GridData gd_composite_1 = new GridData(SWT.CENTER, SWT.CENTER, false, false, 1, 1);
		gd_composite_1.heightHint = 40;
		composite_1.setLayoutData(gd_composite_1);
		
		Label lblDialogImg = new Label(composite_1, SWT.RIGHT);
		lblDialogImg.setImage(SWTResourceManager.getImage(LM_ResetPassword.class, "/images/password_change.png"));
		lblDialogImg.setAlignment(SWT.CENTER);
		
		Label lblNewLabel = new Label(composite_1, SWT.NONE);
		lblNewLabel.setFont(SWTResourceManager.getFont("Arial", 15, SWT.NORMAL));
		lblNewLabel.setText("Reset Password");
		
		
		Label separator = new Label(this, SWT.SEPARATOR | SWT.HORIZONTAL);
		separator.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		
		Label lbl1 = new Label(this, SWT.NONE);
		lbl1.setText("You are about to request your password to be reset.");
		
		Label lbl2 = new Label(this, SWT.WRAP);
		GridData gd_lbl2 = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gd_lbl2.widthHint = 431;
		gd_lbl2.heightHint = 47;
		lbl2.setLayoutData(gd_lbl2);
		lbl2.setText("By pressing the Button below, an eMail will be sent to you with a link to officially change your password.");
		
		Label separator_2 = new Label(this, SWT.SEPARATOR | SWT.HORIZONTAL);
		GridData gd_separator_2 = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		gd_separator_2.widthHint = 350;
		separator_2.setLayoutData(gd_separator_2);
		
		Composite composite = new Composite(this, SWT.NONE);
		composite.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, false, false, 1, 1));
		composite.setLayout(new GridLayout(2, false));
		
		Label lblNewLabel_1 = new Label(composite, SWT.NONE);
		lblNewLabel_1.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblNewLabel_1.setText("eMail Address:");
		
		// The field is read-only, so its only content is the value filled in at the end of the
		// constructor.
		user_email = new Text(composite, SWT.BORDER | SWT.READ_ONLY);
		user_email.addModifyListener(this);
		user_email.setToolTipText("Enter your current eMail Address");
		user_email.setTextLimit(100);
		GridData gd_user_email = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		gd_user_email.widthHint = 300;
		user_email.setLayoutData(gd_user_email);

		Composite composite_2 = new Composite(this, SWT.NONE);
		composite_2.setLayout(new RowLayout(SWT.HORIZONTAL));
		GridData gd_composite_2 = new GridData(SWT.CENTER, SWT.CENTER, false, false, 1, 1);
		gd_composite_2.heightHint = 34;
		composite_2.setLayoutData(gd_composite_2);

		btnManualResetRequest = new Button(composite_2, SWT.NONE);
		btnManualResetRequest.setToolTipText("Submit the change password request");
		btnManualResetRequest.setText("&Send the Password Reset Link!");
		// Starts disabled, so it only becomes usable when the prefilled email passes
		// checkRequiredFieldsReset.
		btnManualResetRequest.setEnabled(false);
		btnManualResetRequest.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				if (validateReset() == false)
					return;

				// The address is trimmed before it is sent, but validateReset checked the
				// untrimmed text.
				String email = user_email.getText().trim();

				// Because op_return starts at 0, test mode skips the server call and takes the
				// success branch.
				int op_return = 0;
				if (LMStartDialog.testMode == false) {
					ProductValues vals = LMData.getProductValues();
					op_return = LicenseClientProvider.getLM().resetPassword(email, vals.getSource());

					// record whether the license server could be reached (26 = no connection)
					if (op_return == 26)
						LicenseClientProvider.setConnectFail();
					else
						LicenseClientProvider.setConnectSucceed();
				}

				// Code 0 shows a confirmation and closes with -1. Code 26 goes to the
				// no-connection handler, and code 3 goes to the confirmation-required handler with
				// the email. Codes that NLMErrors treats as informational are shown and also close
				// the dialog. Any other code is shown as an error and the dialog stays open.
				if (op_return == 0) {
					LMUiUtils.message("Password reset mail has been sent");

					// close the dialog
					if (wrapper != null)
						wrapper.closeMe(-1);
				}
				else if (op_return == 26)
					LMUiUtils.handleNoConnect();
				else if (op_return == 3)
					LMUiUtils.handleConfirmationRequired(email);
				else if (NLMErrors.isInfoMessage(op_return)) {
					LMUiUtils.message(NLMErrors.responseToString(op_return));
					if (wrapper != null)
						wrapper.closeMe(-1);
				}
				else
					LMUiUtils.error(NLMErrors.responseToString(op_return));
			}
		});

		btnCancel = new Button(composite_2, SWT.NONE);
		btnCancel.setToolTipText("Cancel");
		// The label reads EXIT APPLICATION, but the listener only closes the wrapper with 0, which
		// sets it apart from the -1 used after a reset request.
		btnCancel.setText("EXIT APPLICATION");
		btnCancel.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				if (wrapper != null)
					wrapper.closeMe(0);
			}
		});
		
		// setText fires the modify listener registered above, so this must run after
		// btnManualResetRequest is created or modifyText would find it null.
		if (LMData.getLastEmail() != null)
			user_email.setText(LMData.getLastEmail());
		
		// Pressing Enter anywhere in the shell triggers the reset request.
		getShell().setDefaultButton(btnManualResetRequest);
	}

	@Override
	protected void checkSubclass() {
		// Disable the check that prevents subclassing of SWT components
	}

	@Override
	public String getTitle() {
		return "Change Password";
	}

	@Override
	public void modifyText(ModifyEvent arg0) {
		btnManualResetRequest.setEnabled(checkRequiredFieldsReset());
	}
	
	protected boolean checkRequiredFieldsReset() {
		// only enable the reset button if the email field has data
		if (LMUiUtils.hasValue(user_email) == false)
			return false;

		return true;
	}
	
	/**
	 * Any text that LMUiUtils.validateEmail rejects moves focus back and shows an error, and the
	 * request is not sent.
	 */
	protected boolean validateReset() {
		if (LMUiUtils.validateEmail(user_email.getText()) == false) {
			user_email.setFocus();
			LMUiUtils.error("Invalid email address");
			return false;
		}
		return true;
	}
	
	@Override
	public void setWrapper(WrapperDialog wrapper) {
		this.wrapper = wrapper;
	}
}
