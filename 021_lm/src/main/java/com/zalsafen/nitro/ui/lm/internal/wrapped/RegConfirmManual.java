/*
 * Builds an SWT panel where the user types both an email address and the confirmation code, then
 * submits them through the license client. The button handler runs validate(), which checks the
 * address before the code length, then calls sendConfirm and records connect success or failure in
 * LicenseClientProvider after each server call. Result codes are handled as in the emailed-code
 * flow: 0 confirms and closes the WrapperDialog with -1, 55 falls back to checkUser, and other
 * codes are shown through NLMErrors. Both text fields share modifyText, which enables the button
 * only while both have a value.
 */
package com.zalsafen.nitro.ui.lm.internal.wrapped;

import com.zalsafen.lm.loaders.LicenseClientProvider;
import com.zalsafen.nitro.client.license.NLMErrors;
import com.zalsafen.nitro.common.ProductValues;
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
import org.eclipse.swt.widgets.Text;
import org.eclipse.wb.swt.SWTResourceManager;

public class RegConfirmManual extends Composite implements DialogContents, ModifyListener {
	private WrapperDialog wrapper;
	private Text txtEmail;
	private Text txtCode;
	private Label lblStatusMessage;
	/**
	 * Assigned right after the button is built, before the email field is prefilled, because that
	 * setText fires modifyText, which dereferences this field.
	 */
	private Button btnConfirmRegistration;
	protected Cursor cursor;

	/**
	 * Create the composite.
	 */
	public RegConfirmManual(Composite parent, int style) {
		super(parent, style);
		// Three columns, filled row by row: blank labels fill the first column, field labels the
		// second and inputs the third, while the title, status label and button each span columns
		// two and three beside a blank or the back arrow.
		setLayout(new GridLayout(3, false));
		new Label(this, SWT.NONE);

		Label label_1 = new Label(this, SWT.NONE);
		label_1.setFont(SWTResourceManager.getFont("Arial", 15, SWT.NORMAL));
		label_1.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, false,
				false, 2, 1));
		label_1.setText("Enter your Confirmation Code");
		new Label(this, SWT.NONE);
		new Label(this, SWT.NONE);
		new Label(this, SWT.NONE);
		new Label(this, SWT.NONE);

		Label lblEmail = new Label(this, SWT.NONE);
		lblEmail.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false,
				false, 1, 1));
		lblEmail.setText("Corporate eMail");

		txtEmail = new Text(this, SWT.BORDER);
		
		txtEmail.addModifyListener(this);
		txtEmail.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		// Only caps typing; validate() decides whether the address is acceptable.
		txtEmail.setTextLimit(100);
		new Label(this, SWT.NONE);

		Label lblConfirmCode = new Label(this, SWT.NONE);
		lblConfirmCode.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false,
				false, 1, 1));
		lblConfirmCode.setText("CODE");

		txtCode = new Text(this, SWT.BORDER);
		txtCode.addModifyListener(this);
		txtCode.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		txtCode.setToolTipText("This CODE is sent to YOUR eMail Address that you successfully registered with.");
		txtCode.setFont(SWTResourceManager.getFont("Arial", 15, SWT.NORMAL));
		txtCode.setTextLimit(100);
		new Label(this, SWT.NONE);

		lblStatusMessage = new Label(this, SWT.NONE);
		lblStatusMessage.setForeground(SWTResourceManager.getColor(SWT.COLOR_RED));
		lblStatusMessage.setLayoutData(new GridData(SWT.FILL, SWT.CENTER,
				false, false, 2, 1));
		
		// Shown while the pointer is over the back arrow; mouseExit passes null to restore the
		// default cursor.
		cursor = new Cursor(this.getDisplay(), SWT.CURSOR_HAND);
		
		Label label = new Label(this, SWT.NONE);
		label.setImage(SWTResourceManager.getImage(RegConfirmManual.class, "/images/fa-chevron-circle-left_24.png"));
		label.addMouseTrackListener(new MouseTrackAdapter() {
			@Override
			public void mouseHover(MouseEvent e) {
			}
			
			@Override
			public void mouseExit(MouseEvent e) {
				((Control)e.getSource()).setCursor(null);
			}
			
			@Override
			public void mouseEnter(MouseEvent e) {
				((Control)e.getSource()).setCursor(cursor);
			}
		});
		
		// Closes with 0 for the back action, unlike the -1 used after confirmation; with no
		// wrapper set nothing happens.
		label.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseUp(MouseEvent e) {
				if(wrapper != null)
					wrapper.closeMe(0);
			}
		});
		
		Button button = new Button(this, SWT.NONE);
		btnConfirmRegistration = button;
		button.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Cleared first so a message from an earlier attempt does not linger.
				lblStatusMessage.setText("");
				// Trimmed before sending, while validate() checks the untrimmed field text.
				String email = txtEmail.getText().trim();
				if (!validate())
					return;
				String code = txtCode.getText().trim();
				int rc = LicenseClientProvider.getLM().sendConfirm(email, code);
				// 26 = no connection to the license server
				if (rc == 26)
					LicenseClientProvider.setConnectFail();
				else
					LicenseClientProvider.setConnectSucceed();

				if (rc == 0) {
					LMUiUtils.message("User registration has now been confirmed");
					if(wrapper != null)
						wrapper.closeMe(-1);
				} else if (rc == 26) {
					LMUiUtils.handleNoConnect();
				} else if (rc == 55) {
					// For 55 the handler asks checkUser about this address and the product's full
					// version: 0 reports the registration as already approved and closes, and any
					// other result, 26 included, reports that the user does not exist.
					ProductValues values = LMData.getProductValues();
					rc = LicenseClientProvider.getLM().checkUser(email, "", values.getFullVersion(), true, null);
					if (rc == 26)
						LicenseClientProvider.setConnectFail();
					else
						LicenseClientProvider.setConnectSucceed();
					if (rc == 0) {
						LMUiUtils.message("User registration has already been approved");
						if(wrapper != null)
							wrapper.closeMe(-1);
						
					} else {
						LMUiUtils.message("User does not exist");
					}

				} else {
					// Informational codes become a message; others an error shown with the red
					// status label.
					if (NLMErrors.isInfoMessage(rc)) {
						LMUiUtils.message(NLMErrors.responseToString(rc));						
					} else {
						LMUiUtils.error(NLMErrors.responseToString(rc), lblStatusMessage);
					}
				}
			}
		});
		button.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, false, false, 2, 1));
		button.setText("CONFIRM REGISTRATION");
		// Prefills the address from the last stored email when one exists; this fires modifyText,
		// so the button state reflects the prefilled field at once.
		if (LMData.getLastEmail() != null)
			txtEmail.setText(LMData.getLastEmail());
		this.getShell().setDefaultButton(button);
		txtCode.setFocus();
	}

	@Override
	protected void checkSubclass() {
		// Disable the check that prevents subclassing of SWT components
	}

	@Override
	public String getTitle() {
		return "Registration Confirmation";
	}

	@Override
	public void modifyText(ModifyEvent e) {
		// Runs for edits in either field, so clearing just one of them disables the button.
		btnConfirmRegistration.setEnabled(checkRequiredFields());
	}
	
	protected boolean checkRequiredFields() {
		// check required textfields
		if (!LMUiUtils.hasValue(txtEmail)) {
			return false;
		}
		if (!LMUiUtils.hasValue(txtCode)) {
			return false;
		}
		
		return true;
	}

	@Override
	public void setWrapper(WrapperDialog wrapper) {
		this.wrapper = wrapper;
	}

	protected boolean validate() {
		// The address is checked first, so when both fields are wrong only the email gets focus
		// and a message.
		if (!LMUiUtils.validateEmail(txtEmail.getText())) {
			txtEmail.setFocus();
			LMUiUtils.error("Invalid email address", lblStatusMessage);
			return false;
		}
		
		int len = txtCode.getText().trim().length();
		// Bounds are inclusive on trimmed text: 19 characters fail, 20 and 35 pass, 36 fail.
		if( len < 20 || len > 35 ) {
			txtCode.setFocus();
			LMUiUtils.error("Confirm Code must be between 20 and 35 characters long", lblStatusMessage);
			return false;
		}
		
		return true;
	}


}
