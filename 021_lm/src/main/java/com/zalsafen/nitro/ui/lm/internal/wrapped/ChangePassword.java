/*
 * Builds the change-password form: email, current password and two new-password fields, a
 * forgot-password link, a back arrow and a submit button, all hosted by a WrapperDialog. Every
 * edit in the four fields goes through modifyText, which enables the link and the button from the
 * required-field checks and marks any new-password mismatch. The link and the button re-check
 * input with the validate methods before calling LMUiUtils or the license client, and the result
 * of a change decides whether the wrapper is closed. setWrapper must be called for the back arrow
 * or a finished change to close anything, because every close is skipped while wrapper is null.
 */
package com.zalsafen.nitro.ui.lm.internal.wrapped;

import com.zalsafen.lm.loaders.LicenseClientProvider;
import com.zalsafen.nitro.client.license.NLMErrors;
import com.zalsafen.nitro.ui.lm.LMData;
import com.zalsafen.nitro.ui.lm.internal.DialogContents;
import com.zalsafen.nitro.ui.lm.internal.LMUiUtils;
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
import org.eclipse.swt.widgets.Text;
import org.eclipse.wb.swt.SWTResourceManager;

public class ChangePassword extends Composite implements DialogContents, ModifyListener {
	private WrapperDialog wrapper;

	private Text txtEmail;
	private Text txtOldPassword;
	private Text txtNewPassword1;
	private Text txtNewPassword2;
	
	protected Link link;
	protected Button btnChangePassword;
	protected Label lblStatusMessage;

	protected Cursor cursor;
	
	/**
	 * Create the composite.
	 * @param parent
	 * @param style
	 */
	public ChangePassword(Composite parent, int style) {
		super(parent, style);
		// Four columns; the bare Labels created throughout are empty cells that pad each row, so
		// every input field lands in the third column.
		setLayout(new GridLayout(4, false));
		new Label(this, SWT.NONE);
		
		Label lblChangePassword = new Label(this, SWT.NONE);
		lblChangePassword.setFont(SWTResourceManager.getFont("Arial", 15, SWT.NORMAL));
		lblChangePassword.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, false, false, 2, 1));
		lblChangePassword.setText("Change Password");
		new Label(this, SWT.NONE);
		new Label(this, SWT.NONE);
		new Label(this, SWT.NONE);
		new Label(this, SWT.NONE);
		new Label(this, SWT.NONE);
		
		Label label_2 = new Label(this, SWT.NONE);
		GridData gd_label_2 = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		// A blank first-column cell with a fixed 10-pixel width gives the form its left margin.
		gd_label_2.widthHint = 10;
		label_2.setLayoutData(gd_label_2);
		
		Label lblEmail = new Label(this, SWT.NONE);
		lblEmail.setLayoutData(new GridData(SWT.TRAIL, SWT.CENTER, false, false, 1, 1));
		lblEmail.setText("Current eMail");
		
		txtEmail = new Text(this, SWT.BORDER);
		txtEmail.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		txtEmail.addModifyListener(this);
		
		Label label_3 = new Label(this, SWT.NONE);
		GridData gd_label_3 = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gd_label_3.widthHint = 10;
		label_3.setLayoutData(gd_label_3);
		new Label(this, SWT.NONE);
		
		Label lblOldPassword = new Label(this, SWT.NONE);
		lblOldPassword.setLayoutData(new GridData(SWT.TRAIL, SWT.CENTER, false, false, 1, 1));
		lblOldPassword.setText("Current Password");
		
		// SWT.PASSWORD masks the typed characters; all three password fields use it.
		txtOldPassword = new Text(this, SWT.BORDER | SWT.PASSWORD);
		txtOldPassword.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		txtOldPassword.addModifyListener(this);
		new Label(this, SWT.NONE);
		new Label(this, SWT.NONE);
		new Label(this, SWT.NONE);
		
		link = new Link(this, SWT.NONE);
		link.setLayoutData(new GridData(SWT.TRAIL, SWT.CENTER, false, false, 1, 1));
		link.setText("<a>Forgot Password</a>");
		// Forgot Password needs only a valid email: it clears the status line, validates, then has
		// LMUiUtils send a reset for the trimmed address, passing lblStatusMessage along for its
		// feedback.
		link.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				lblStatusMessage.setText("");

				if (validateReset() == false)
					return;
				
				String email = txtEmail.getText().trim();
				LMUiUtils.sendPasswordReset(email, lblStatusMessage);
			}
		});
		new Label(this, SWT.NONE);
		
		Label separator = new Label(this, SWT.HORIZONTAL | SWT.SEPARATOR);
		separator.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 4, 1));
		new Label(this, SWT.NONE);
		
		Label lblNewPassword = new Label(this, SWT.NONE);
		lblNewPassword.setLayoutData(new GridData(SWT.TRAIL, SWT.CENTER, false, false, 1, 1));
		lblNewPassword.setText("NEW Password");
		
		txtNewPassword1 = new Text(this, SWT.BORDER | SWT.PASSWORD);
		txtNewPassword1.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		txtNewPassword1.addModifyListener(this);
		new Label(this, SWT.NONE);
		new Label(this, SWT.NONE);
		
		Label lblConfirmNewPassword = new Label(this, SWT.NONE);
		lblConfirmNewPassword.setLayoutData(new GridData(SWT.TRAIL, SWT.CENTER, false, false, 1, 1));
		lblConfirmNewPassword.setText("Confirm New Password");
		
		txtNewPassword2 = new Text(this, SWT.BORDER | SWT.PASSWORD);
		txtNewPassword2.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		txtNewPassword2.addModifyListener(this);
		new Label(this, SWT.NONE);
		
		// Hand cursor for the back arrow, created once and shared by the enter and exit handlers
		// below.
		cursor = new Cursor(this.getDisplay(), SWT.CURSOR_HAND);

		new Label(this, SWT.NONE);
		lblStatusMessage = new Label(this, SWT.NONE);
		lblStatusMessage.setForeground(SWTResourceManager.getColor(3));
		lblStatusMessage.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 2, 1));
		new Label(this, SWT.NONE);
		
		Label lblKey = new Label(this, SWT.NONE);
		lblKey.setImage(SWTResourceManager.getImage(ChangePassword.class, "/images/fa-chevron-circle-left_24.png"));
		// Switches to the hand cursor on enter and back to the default (null) on exit, so the
		// image reads as clickable.
		lblKey.addMouseTrackListener(new MouseTrackAdapter() {
			@Override
			public void mouseEnter(MouseEvent e) {

				((Control)e.getSource()).setCursor(cursor);
			}
			@Override
			public void mouseExit(MouseEvent e) {
				((Control)e.getSource()).setCursor(null);
			}
			@Override
			public void mouseHover(MouseEvent e) {
			}
			
		});
		// Closing on mouseUp with SWT.NONE returns to the wrapper's caller without making a
		// change; nothing happens if no wrapper has been set.
		lblKey.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseUp(MouseEvent e) {				
				if (wrapper != null) {
					wrapper.closeMe(SWT.NONE);
				}
			}
		});
		
		btnChangePassword = new Button(this, SWT.NONE);
		btnChangePassword.setEnabled(false);
		btnChangePassword.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
				widgetSelected(e);
			}

			@Override
			public void widgetSelected(SelectionEvent e) {
				lblStatusMessage.setText("");

				if (validateChange() == false)
					return;

				String email = txtEmail.getText().trim();
				// All four values are trimmed before sending, so " abcde " and "abcde" are sent as
				// the same password; validateChange checked the email before trimming.
				int op_return = LicenseClientProvider.getLM().changePassword(
						email,
						txtOldPassword.getText().trim(),
						txtNewPassword1.getText().trim(),
						txtNewPassword2.getText().trim());
				// Every reply updates the provider's connection state: code 26 marks the
				// connection as failed, and any other code, errors included, marks it as reached.
				if (op_return == 26)
					LicenseClientProvider.setConnectFail();
				else
					LicenseClientProvider.setConnectSucceed();

				// Only 0 and info-message codes close the wrapper (with -1); codes 26 and 3 go to
				// their own handlers, and any other code shows an error while leaving the form
				// open for another try.
				if (op_return == 0) {
					LMUiUtils.message("User password has been changed");
					if (wrapper != null)
						wrapper.closeMe(-1);
				} else if (op_return == 26) {
					LMUiUtils.handleNoConnect();					
				} else if (op_return == 3) {
					LMUiUtils.handleConfirmationRequired(email);
				} else if (NLMErrors.isInfoMessage(op_return)) {
					LMUiUtils.message(NLMErrors.responseToString(op_return));
					if (wrapper != null)
						wrapper.closeMe(-1);
				} else {
					LMUiUtils.error(NLMErrors.responseToString(op_return), null);
				}

			}
		});
		btnChangePassword.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, false, false, 2, 1));
		btnChangePassword.setText("Change Password");
		new Label(this, SWT.NONE);

		// Placed after every widget exists because filling txtEmail fires modifyText, which reads
		// link and btnChangePassword.
		if (LMData.getLastEmail() != null) {
			txtEmail.setText(LMData.getLastEmail());
		}
		getShell().setDefaultButton(btnChangePassword);
		// Focus starts on the current password, the field after the possibly prefilled email.
		txtOldPassword.setFocus();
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
	public void modifyText(ModifyEvent event) {
		// Enabled states are recomputed from scratch on every change to any of the four fields.
		link.setEnabled(checkRequiredFieldsReset());
		btnChangePassword.setEnabled(checkRequiredFieldsChange());
		
		// Runs after the required-field check so a mismatch always wins: with "abcde" and "abcdf"
		// in the new fields, the button stays disabled even when all four fields are filled. Two
		// empty fields count as equal and get the normal background, while
		// checkRequiredFieldsChange keeps the button disabled.
		if (txtNewPassword1.getText().trim().equals(txtNewPassword2.getText().trim()) == false) {
			txtNewPassword1.setBackground(SWTResourceManager.getColor(255, 0, 0));
			txtNewPassword2.setBackground(SWTResourceManager.getColor(255, 0, 0));
			btnChangePassword.setEnabled(false);
		} else {
			txtNewPassword1.setBackground(SWTResourceManager.getColor(255, 250, 205));
			txtNewPassword2.setBackground(SWTResourceManager.getColor(255, 250, 205));
		}
	}
	
	/**
	 * True only when txtEmail has a value according to LMUiUtils.hasValue; this decides whether
	 * the Forgot Password link is enabled.
	 */
	protected boolean checkRequiredFieldsReset() {
		if (LMUiUtils.hasValue(txtEmail) == false)
			return false;
		return true;
	}

	/**
	 * Requires all four fields; the first empty one short-circuits to false.
	 */
	protected boolean checkRequiredFieldsChange() {
		if (LMUiUtils.hasValue(txtEmail) == false)
			return false;
		if (LMUiUtils.hasValue(txtOldPassword) == false)
			return false;
		if (LMUiUtils.hasValue(txtNewPassword1) == false)
			return false;
		if (LMUiUtils.hasValue(txtNewPassword2) == false)
			return false;
		return true;
	}
	
	/**
	 * On failure it moves focus to the email field and shows the error itself, so the caller only
	 * returns.
	 */
	protected boolean validateReset() {
		if (LMUiUtils.validateEmail(txtEmail.getText()) == false) {
			txtEmail.setFocus();
			LMUiUtils.error("Invalid email address", null);
			return false;
		}
		return true;
	}
	
	/**
	 * Checks the email, then the first new password, then the second, stopping at the first
	 * failure with focus on that field. Lengths are counted after trimming: " abcd " has 4
	 * characters and is rejected, while "abcde" passes. The current password's length is not
	 * checked here.
	 */
	protected boolean validateChange() {
		if (LMUiUtils.validateEmail(txtEmail.getText()) == false) {
			txtEmail.setFocus();
			LMUiUtils.error("Invalid email address", null);
			return false;
		}
		if (txtNewPassword1.getText().trim().length() < 5) {
			txtNewPassword1.setFocus();
			LMUiUtils.error("New Password must be at least 5 characters long", null);
			return false;
		}
		if (txtNewPassword2.getText().trim().length() < 5) {
			txtNewPassword2.setFocus();
			LMUiUtils.error("New Password (retype) must be at least 5 characters long", null);
			return false;
		}
		return true;
	}

	@Override
	public void setWrapper(WrapperDialog wrapper) {
		this.wrapper = wrapper;
	}

}
