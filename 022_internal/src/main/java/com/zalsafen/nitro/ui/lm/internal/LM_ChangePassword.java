/*
 * Builds the change-password form shown inside a WrapperDialog and sends either a password change
 * or a password reset request to the license manager. Each of the four text fields reports edits
 * to modifyText. modifyText enables the reset button once an email is present, and the change
 * button once all fields are filled and the two new passwords match. Each button first runs its
 * validate method, then calls the license manager unless LMStartDialog.testMode is set, and
 * records whether the server was reached. It then maps the return code to a message, an error, the
 * proxy dialog or the confirmation flow. The wrapper set through setWrapper is closed with -1
 * after success and with 0 on cancel.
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

public class LM_ChangePassword extends Composite implements DialogContents, ModifyListener {
	/**
	 * While this is null, success and cancel leave the form open.
	 */
	private WrapperDialog wrapper;
	protected Text user_email;
	protected Text user_pass;
	protected Text user_new_pass1;
	protected Text user_new_pass2;
	protected Button btnManualResetRequest;
	protected Button btnChangePassword;
	protected Button btnCancel;

	/**
	 * Create the composite.
	 * @param parent
	 * @param style
	 */
	public LM_ChangePassword(Composite parent, int style) {
		super(parent, style);
		this.setLayout(new GridLayout(3, false));

		Composite imageArea = new Composite(this, SWT.NONE);
		RowLayout rl_imageArea = new RowLayout(SWT.HORIZONTAL);
		imageArea.setLayout(rl_imageArea);
		GridData gd_imageArea = new GridData(SWT.CENTER, SWT.CENTER, false, false, 3, 1);
		gd_imageArea.heightHint = 40;
		imageArea.setLayoutData(gd_imageArea);

		Label lblNewLabel = new Label(imageArea, SWT.RIGHT);
		lblNewLabel.setImage(SWTResourceManager.getImage(LM_ChangePassword.class, "/images/password_change.png"));
		lblNewLabel.setAlignment(SWT.CENTER);

		Label lblPasswordChange = new Label(imageArea, SWT.NONE);
		lblPasswordChange.setFont(SWTResourceManager.getFont("Arial", 15, SWT.NORMAL));
		lblPasswordChange.setText(getTitle());

		Label separator1 = new Label(this, SWT.SEPARATOR | SWT.HORIZONTAL);
		GridData gd_separator1 = new GridData(SWT.FILL, SWT.CENTER, false, false, 3, 1);
		gd_separator1.widthHint = 350;
		separator1.setLayoutData(gd_separator1);

		Composite composite = new Composite(this, SWT.NONE);
		composite.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 3, 1));
		composite.setLayout(new GridLayout(3, false));

		Label lblUserEmail = new Label(composite, SWT.NONE);
		lblUserEmail.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblUserEmail.setText("Current eMail:");

		// The field is read-only but still has the listener, so the setText at the end of
		// construction updates both button states.
		user_email = new Text(composite, SWT.BORDER | SWT.READ_ONLY);
		user_email.addModifyListener(this);
		user_email.setToolTipText("Enter your current eMail Address");
		user_email.setTextLimit(100);
		GridData gd_user_email = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		gd_user_email.widthHint = 200;
		user_email.setLayoutData(gd_user_email);
		// An empty cell completes the three-column row, so the password row starts on a new line
		// with the reset button in its third column.
		new Label(composite, SWT.NONE);

		Label lblCurrentPassword = new Label(composite, SWT.NONE);
		lblCurrentPassword.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblCurrentPassword.setText("Current &Password:");

		user_pass = new Text(composite, SWT.BORDER | SWT.PASSWORD);
		user_pass.addModifyListener(this);
		user_pass.setToolTipText("Enter your Current Password");
		user_pass.setBackground(SWTResourceManager.getColor(255, 250, 205));
		user_pass.setTextLimit(100);
		GridData gd_user_pass = new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1);
		gd_user_pass.widthHint = 150;
		user_pass.setLayoutData(gd_user_pass);

		btnManualResetRequest = new Button(composite, SWT.NONE);
		btnManualResetRequest.setToolTipText("If you can't remember your Password, press this and an eMail will be sent to you to manually reset your password.");
		btnManualResetRequest.setText("I &FORGOT IT!");

		// Stays disabled until modifyText finds an email in the field.
		btnManualResetRequest.setEnabled(false);
		btnManualResetRequest.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				if (!validateReset()) {
					return;
				}
				String email = user_email.getText().trim();
				// Starts at 0 so that in test mode no server call is made and the success branch
				// runs.
				int retcode = 0;
				if (!LMStartDialog.testMode) {
					ProductValues values = LMData.getProductValues();
					// The request carries the source from LMData's current product values.
					retcode = LicenseClientProvider.getLM().resetPassword(email, values.getSource());
					// Only code 26 marks the connection as failed; every other result, error codes
					// included, marks it as reached.
					if (retcode == 26) {
						LicenseClientProvider.setConnectFail();
					} else {
						LicenseClientProvider.setConnectSucceed();
					}
				}
				// Branch order matters: 0, 26 and 3 are caught before the isInfoMessage test, so
				// that test never decides those codes.
				if (retcode == 0) {
					LMUiUtils.message("Password reset mail has been sent");
					// With no wrapper the message still appears, but the form stays open.
					if (wrapper != null) {
						wrapper.closeMe(-1);
					}
				} else if (retcode == 26) {
					// Opens the proxy settings dialog and leaves this form open.
					LMUiUtils.handleNoConnect();
				} else if (retcode == 3) {
					// Shows the unconfirmed-registration message, then the confirmation dialog for
					// this email, with this form still open.
					LMUiUtils.handleConfirmationRequired(email);
				} else if (NLMErrors.isInfoMessage(retcode)) {
					// Info-type results are shown as a plain message and close the form, just as a
					// success does.
					LMUiUtils.message(NLMErrors.responseToString(retcode));
					if (wrapper != null) {
						wrapper.closeMe(-1);
					}
				} else {
					// Errors keep the form open so the user can correct the input and retry.
					LMUiUtils.error(NLMErrors.responseToString(retcode));
				}
			}
		});

		// These two empty cells fill the first two columns of the next row, so separator2 lands in
		// the third column.
		new Label(this, SWT.NONE);
		new Label(this, SWT.NONE);

		Label separator2 = new Label(this, SWT.SEPARATOR | SWT.HORIZONTAL);
		GridData gd_separator2 = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		gd_separator2.widthHint = 350;
		separator2.setLayoutData(gd_separator2);

		Composite composite_pass = new Composite(this, SWT.NONE);
		composite_pass.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 3, 1));
		composite_pass.setLayout(new GridLayout(2, false));

		Label lblNewPassword = new Label(composite_pass, SWT.NONE);
		lblNewPassword.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblNewPassword.setText("&NEW Password:");

		user_new_pass1 = new Text(composite_pass, SWT.BORDER | SWT.PASSWORD);
		user_new_pass1.addModifyListener(this);
		user_new_pass1.setToolTipText("Enter your NEW Password");
		// modifyText restores this colour whenever the two new passwords match again.
		user_new_pass1.setBackground(SWTResourceManager.getColor(255, 250, 205));
		user_new_pass1.setTextLimit(100);
		GridData gd_user_new_pass1 = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gd_user_new_pass1.widthHint = 200;
		user_new_pass1.setLayoutData(gd_user_new_pass1);

		Label lblNewPassword1 = new Label(composite_pass, SWT.NONE);
		lblNewPassword1.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblNewPassword1.setText("Ne&w Password (retype):");

		user_new_pass2 = new Text(composite_pass, SWT.BORDER | SWT.PASSWORD);
		user_new_pass2.addModifyListener(this);
		user_new_pass2.setToolTipText("Re-Enter your NEW Password");
		user_new_pass2.setBackground(SWTResourceManager.getColor(255, 250, 205));
		user_new_pass2.setTextLimit(100);
		GridData gd_user_new_pass2 = new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1);
		gd_user_new_pass2.widthHint = 150;
		user_new_pass2.setLayoutData(gd_user_new_pass2);

		Composite composite_buttons = new Composite(this, SWT.NONE);
		RowLayout rl_composite_buttons = new RowLayout(SWT.HORIZONTAL);
		composite_buttons.setLayout(rl_composite_buttons);
		GridData gd_composite_buttons = new GridData(SWT.CENTER, SWT.CENTER, false, false, 3, 1);
		gd_composite_buttons.heightHint = 34;
		composite_buttons.setLayoutData(gd_composite_buttons);

		btnChangePassword = new Button(composite_buttons, SWT.NONE);
		btnChangePassword.setToolTipText("Submit the change password request");
		btnChangePassword.setText("&Change Password");

		// Stays disabled until modifyText finds all four fields filled and the two new passwords
		// equal.
		btnChangePassword.setEnabled(false);
		btnChangePassword.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
				// A default selection follows the same path as a click.
				widgetSelected(e);
			}

			@Override
			public void widgetSelected(SelectionEvent e) {
				// validateChange does not compare the two new passwords; a mismatch already keeps
				// this button disabled through modifyText.
				if (!validateChange()) {
					return;
				}
				String email = user_email.getText().trim();
				int retcode = 0;
				if (!LMStartDialog.testMode) {
					// All four values are trimmed before sending, so " abcde " goes out as
					// "abcde", which matches how modifyText and validateChange measure them.
					retcode = LicenseClientProvider.getLM().changePassword(email, user_pass.getText().trim(), user_new_pass1.getText().trim(), user_new_pass2.getText().trim());
					if (retcode == 26) {
						LicenseClientProvider.setConnectFail();
					} else {
						LicenseClientProvider.setConnectSucceed();
					}
				}
				if (retcode == 0) {
					LMUiUtils.message("User password has been changed");
					if (wrapper != null) {
						wrapper.closeMe(-1);
					}
				} else if (retcode == 26) {
					LMUiUtils.handleNoConnect();
				} else if (retcode == 3) {
					LMUiUtils.handleConfirmationRequired(email);
				} else if (NLMErrors.isInfoMessage(retcode)) {
					LMUiUtils.message(NLMErrors.responseToString(retcode));
					if (wrapper != null) {
						wrapper.closeMe(-1);
					}
				} else {
					LMUiUtils.error(NLMErrors.responseToString(retcode));
				}
			}
		});

		btnCancel = new Button(composite_buttons, SWT.NONE);
		btnCancel.setToolTipText("Cancel");
		btnCancel.setText("Cancel");
		btnCancel.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				if (wrapper != null) {
					// Closing with 0 marks the form as cancelled, unlike the -1 used after a
					// success or info result.
					wrapper.closeMe(0);
				}
			}
		});

		// setText fires a Modify event into modifyText, which uses both buttons, so this must stay
		// after they are created.
		if (LMData.getLastEmail() != null) {
			user_email.setText(LMData.getLastEmail());
		}

		this.getShell().setDefaultButton(btnChangePassword);
		user_pass.setFocus();
	}

	/**
	 * Allows this SWT widget to be subclassed
	 * @see org.eclipse.swt.widgets.Widget#checkSubclass()
	 */
	@Override
	protected void checkSubclass() {
	}

	/**
	 * Get the CLASS title
	 * @return the name of the dialog
	 */
	public String getTitle() {
		// The constructor also uses this as the header label text.
		return "Change Password";
	}

	/**
	 * Handles text modification events in the input fields
	 */
	public void modifyText(ModifyEvent e) {
		// Both button states are recomputed on every edit from the current field contents, so no
		// state is kept between events.
		this.btnManualResetRequest.setEnabled(this.checkRequiredFieldsReset());
		this.btnChangePassword.setEnabled(this.checkRequiredFieldsChange());

		String p1 = this.user_new_pass1.getText().trim();
		String p2 = this.user_new_pass2.getText().trim();
		// A mismatch overrides the enable set just above. For example, "abcde" and "abcd" turn
		// both fields red and disable Change. Two empty fields count as equal and keep the normal
		// colour, while checkRequiredFieldsChange keeps Change disabled.
		if (!p1.equals(p2)) {
			this.user_new_pass1.setBackground(SWTResourceManager.getColor(255, 0, 0));
			this.user_new_pass2.setBackground(SWTResourceManager.getColor(255, 0, 0));
			this.btnChangePassword.setEnabled(false);
		} else {
			this.user_new_pass1.setBackground(SWTResourceManager.getColor(255, 250, 205));
			this.user_new_pass2.setBackground(SWTResourceManager.getColor(255, 250, 205));
		}
	}

	/**
	 * Check for sufficient data present to do a PASSWORD RESET
	 * @return TRUE if sufficient data present
	 */
	protected boolean checkRequiredFieldsReset() {
		// Only presence matters here; hasValue treats blank or whitespace-only text as absent, and
		// the format is checked later by validateReset.
		if (!LMUiUtils.hasValue(this.user_email)) {
			return false;
		}

		return true;
	}

	/**
	 * Check for sufficient data present to do a PASSWORD CHANGE
	 * @return TRUE if sufficient data present
	 */
	protected boolean checkRequiredFieldsChange() {
		// All four fields must hold non-blank text; lengths and email format are checked only when
		// the form is submitted.
		if (!LMUiUtils.hasValue(this.user_email)) {
			return false;
		}
		if (!LMUiUtils.hasValue(this.user_pass)) {
			return false;
		}
		if (!LMUiUtils.hasValue(this.user_new_pass1)) {
			return false;
		}
		if (!LMUiUtils.hasValue(this.user_new_pass2)) {
			return false;
		}

		return true;
	}

	/**
	 * Verify the reset information is in proper form
	 * @return TRUE if valid
	 */
	protected boolean validateReset() {
		// validateEmail accepts a blank address, but this runs only from the button, which is
		// enabled only after hasValue has seen text.
		if (!LMUiUtils.validateEmail(this.user_email.getText())) {
			this.user_email.setFocus();
			LMUiUtils.error("Invalid email address");
			return false;
		}
		return true;
	}

	/**
	 * Verify the change password information is in the proper form
	 * @return TRUE if valid
	 */
	protected boolean validateChange() {
		if (!LMUiUtils.validateEmail(this.user_email.getText())) {
			this.user_email.setFocus();
			LMUiUtils.error("Invalid email address");
			return false;
		}

		// Lengths are measured after trimming, so with MIN_PWD_LEN of 5 both "abcd" and " abcd "
		// are rejected, while "abcde" passes.
		if (this.user_new_pass1.getText().trim().length() < LMUiUtils.MIN_PWD_LEN) {
			this.user_new_pass1.setFocus();
			LMUiUtils.error("New Password must be at least " + LMUiUtils.MIN_PWD_LEN + " characters long");
			return false;
		}
		if (this.user_new_pass2.getText().trim().length() < LMUiUtils.MIN_PWD_LEN) {
			this.user_new_pass2.setFocus();
			LMUiUtils.error("New Password (retype) must be at least " + LMUiUtils.MIN_PWD_LEN + " characters long");
			return false;
		}

		return true;
	}

	/**
	 * Associate the wrapper dialog with the content item for exiting
	 */
	public void setWrapper(WrapperDialog wrapper) {
		this.wrapper = wrapper;
	}

}
