/*
 * Builds an SWT panel where a user confirms a manual registration by pasting a code, with a
 * read-only email field prefilled from LMData's last saved email. Only edits to the code field
 * reach modifyText, which reruns checkRequiredFields to enable or disable the confirm button.
 * validate is a stricter check: email format via LMUiUtils, then a trimmed code length of 20 to
 * 35. On failure it focuses the field at fault and shows an error. No selection listeners are
 * attached to either button in this class.
 */
package com.zalsafen.nitro.ui.lm.internal;

import com.zalsafen.nitro.ui.lm.LMData;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.wb.swt.SWTResourceManager;

public class LM_ManualRegistrationConfirmation extends Composite implements ModifyListener {

	protected Text confirmCode;
	protected Text user_email;
	protected Button btnConfirmRegistration;
	protected Button btnCancel;

	public LM_ManualRegistrationConfirmation(Composite parent, int style) {
		super(parent, style);
		// Three-column grid: the many empty Labels below only pad cells so each widget lands in
		// its intended column, and removing one shifts every later widget.
		setLayout(new GridLayout(3, false));

		Composite composite = new Composite(this, SWT.NONE);
		RowLayout rl_composite = new RowLayout(SWT.HORIZONTAL);
		composite.setLayout(rl_composite);
		GridData gd_composite = new GridData(SWT.CENTER, SWT.CENTER, false, false, 2, 1);
		gd_composite.heightHint = 40;
		composite.setLayoutData(gd_composite);

		Label lblNewLabel = new Label(composite, SWT.RIGHT);
		lblNewLabel.setImage(SWTResourceManager.getImage(LM_ManualRegistrationConfirmation.class, "/images/registration_check.png"));
		lblNewLabel.setAlignment(SWT.CENTER);

		Label lblNewLabel_5 = new Label(composite, SWT.NONE);
		lblNewLabel_5.setFont(SWTResourceManager.getFont("Arial", 15, SWT.NORMAL));
		lblNewLabel_5.setText("Manual Registration Confirmation");
		new Label(this, SWT.NONE);
		new Label(this, SWT.NONE);

		Label lblNewLabel_3 = new Label(this, SWT.SEPARATOR | SWT.HORIZONTAL);
		GridData gd_lblNewLabel_3 = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		gd_lblNewLabel_3.widthHint = 350;
		lblNewLabel_3.setLayoutData(gd_lblNewLabel_3);
		new Label(this, SWT.NONE);

		Label lblNewLabel_2 = new Label(this, SWT.NONE);
		lblNewLabel_2.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 2, 1));
		lblNewLabel_2.setFont(SWTResourceManager.getFont("Arial", 13, SWT.NORMAL));
		lblNewLabel_2.setText("Please fill in the following to confirm your registration.");
		new Label(this, SWT.NONE);
		new Label(this, SWT.NONE);

		Label lblNewLabel_4 = new Label(this, SWT.NONE);
		lblNewLabel_4.setText("Current eMail address:");

		Label label = new Label(this, SWT.NONE);
		GridData gd_label = new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1);
		label.setLayoutData(gd_label);

		user_email = new Text(this, SWT.BORDER | SWT.READ_ONLY);
		user_email.setTextLimit(100);
		GridData gd_text = new GridData(SWT.CENTER, SWT.CENTER, true, false, 2, 1);
		gd_text.widthHint = 400;
		user_email.setLayoutData(gd_text);
		new Label(this, SWT.NONE);
		new Label(this, SWT.NONE);

		Label label_3 = new Label(this, SWT.NONE);
		label_3.setText("Copy/Paste the C&onfirmation Code sent to you here:");
		new Label(this, SWT.NONE);

		confirmCode = new Text(this, SWT.BORDER | SWT.CENTER);
		// The listener sits only on the code field; the read-only email field is filled in code,
		// so its text never changes from typing.
		confirmCode.addModifyListener(this);
		confirmCode.setToolTipText("This CODE is sent to YOUR eMail Address that you successfully registered with.");
		confirmCode.setBackground(SWTResourceManager.getColor(255, 250, 205));
		confirmCode.setFont(SWTResourceManager.getFont("Arial", 15, SWT.NORMAL));
		confirmCode.setTextLimit(100);
		GridData gd_confirmCode = new GridData(SWT.CENTER, SWT.CENTER, true, false, 2, 1);
		gd_confirmCode.widthHint = 400;
		confirmCode.setLayoutData(gd_confirmCode);
		new Label(this, SWT.NONE);
		new Label(this, SWT.NONE);

		Label lblNewLabel_1 = new Label(this, SWT.SEPARATOR | SWT.HORIZONTAL);
		GridData gd_lblNewLabel_1 = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		lblNewLabel_1.setLayoutData(gd_lblNewLabel_1);
		new Label(this, SWT.NONE);

		Composite composite_1 = new Composite(this, SWT.NONE);
		RowLayout rl_composite_1 = new RowLayout(SWT.HORIZONTAL);
		composite_1.setLayout(rl_composite_1);
		composite_1.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, false, false, 2, 1));

		btnConfirmRegistration = new Button(composite_1, SWT.NONE);
		btnConfirmRegistration.setToolTipText("Send a Confirmation Request");
		btnConfirmRegistration.setText("CONFIRM MY REGISTRATION!");
		// Starts disabled and is enabled only once modifyText finds both fields non-empty.
		btnConfirmRegistration.setEnabled(false);

		btnCancel = new Button(composite_1, SWT.NONE);
		btnCancel.setToolTipText("Cancel");
		btnCancel.setText("Cancel");
		new Label(this, SWT.NONE);

		// When no last email is stored the field stays empty, so checkRequiredFields keeps the
		// confirm button disabled however the code is filled in.
		String saveLastEmail = LMData.getLastEmail();
		if (saveLastEmail != null) {
			user_email.setText(saveLastEmail);
		}

		// Makes the confirm button the shell's default so Enter can trigger it. The cursor starts
		// in the code field, the only editable input.
		getShell().setDefaultButton(btnConfirmRegistration);
		confirmCode.setFocus();
	}

	@Override
	protected void checkSubclass() {}

	@Override
	public void modifyText(ModifyEvent e) {
		// Runs on every edit of the code field, so clearing the code disables the button again.
		btnConfirmRegistration.setEnabled(checkRequiredFields());
	}

	/**
	 * Tests presence only, through LMUiUtils.hasValue; format and length are left to validate.
	 */
	protected boolean checkRequiredFields() {
		if(!LMUiUtils.hasValue(user_email)) {
			return false;
		}
		if(!LMUiUtils.hasValue(confirmCode)) {
			return false;
		}
		return true;
	}

	/**
	 * Returns at the first failure, so only one error shows and the email is always checked before
	 * the code.
	 */
	protected boolean validate() {
		if(!LMUiUtils.validateEmail(user_email.getText())) {
			user_email.setFocus();
			LMUiUtils.error("Invalid email address");
			return false;
		}
		// Trimmed first so spaces picked up by copy/paste do not count toward the length.
		String value = confirmCode.getText().trim();
		int length = value.length();
		// Bounds are inclusive: a 19-character code fails, 20 and 35 pass, and 36 fails.
		if(length < 20 || length > 35) {
			confirmCode.setFocus();
			LMUiUtils.error("Confirm Code must be between 20 and 35 characters long");
			return false;
		}
		return true;
	}
}
