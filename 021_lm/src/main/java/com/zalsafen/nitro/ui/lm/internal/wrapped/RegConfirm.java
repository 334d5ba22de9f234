/*
 * Builds an SWT panel that takes the confirmation code mailed to the most recently used address
 * and submits it through the license client. The address is not entered here: the CONTINUE handler
 * reads it from LMData, checks only the code length through validate(), then calls sendConfirm.
 * Each server call records connect success or failure in LicenseClientProvider before its result
 * is shown. A confirmed or already approved registration closes the WrapperDialog given by
 * setWrapper with -1, and the back arrow closes it with 0.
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

public class RegConfirm extends Composite implements DialogContents, ModifyListener {
	private WrapperDialog wrapper;
	private Text txtCode;
	private Label lblStatusMessage;
	private Button btnContinue;
	protected Cursor cursor;

	/**
	 * Create the composite.
	 */
	public RegConfirm(Composite parent, int style) {
		super(parent, style);
		// Two columns, filled row by row: the blank labels take the first column of each row, so
		// the title, hint, code field and status label all sit in the second column, and the back
		// arrow shares the last row with the button.
		setLayout(new GridLayout(2, false));
		new Label(this, SWT.NONE);

		Label label_1 = new Label(this, SWT.NONE);
		GridData gd_lblCheckYourEmail = new GridData(SWT.CENTER, SWT.CENTER,
				false, false, 1, 1);
		label_1.setLayoutData(gd_lblCheckYourEmail);
		label_1.setFont(SWTResourceManager.getFont("Arial", 15, SWT.NORMAL));
		label_1.setText("CHECK YOUR EMAIL!");
		new Label(this, SWT.NONE);
		new Label(this, SWT.NONE);
		new Label(this, SWT.NONE);

		Label lblAConfirmationCode = new Label(this, SWT.NONE);
		lblAConfirmationCode.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER,
				false, false, 1, 1));
		lblAConfirmationCode
				.setText("A CONFIRMATION CODE was sent to this eMail");
		new Label(this, SWT.NONE);

		txtCode = new Text(this, SWT.BORDER);
		GridData gd_txtCode = new GridData(SWT.CENTER, SWT.CENTER, true, false,
				1, 1);
		gd_txtCode.widthHint = 400;
		txtCode.setLayoutData(gd_txtCode);
		// modifyText reads btnContinue, which is only assigned further down, so no text may be set
		// on this field before the button exists.
		txtCode.addModifyListener(this);
		txtCode.setToolTipText("This CODE is sent to YOUR eMail Address that you successfully registered with.");
		txtCode.setBackground(SWTResourceManager.getColor(255, 250, 205));
		txtCode.setFont(SWTResourceManager.getFont("Arial", 15, SWT.NORMAL));
		// This limit caps only typing; validate() still rejects more than 35 trimmed characters.
		txtCode.setTextLimit(100);
		
		// Shown while the pointer is over the back arrow; mouseExit passes null to restore the
		// default cursor.
		cursor = new Cursor(this.getDisplay(), SWT.CURSOR_HAND);

		new Label(this, SWT.NONE);

		lblStatusMessage = new Label(this, SWT.NONE);
		lblStatusMessage.setLayoutData(new GridData(SWT.FILL, SWT.CENTER,
				false, false, 1, 1));
		lblStatusMessage.setForeground(SWTResourceManager
				.getColor(SWT.COLOR_RED));
		
		Label label = new Label(this, SWT.NONE);
		label.setImage(SWTResourceManager.getImage(RegConfirm.class, "/images/fa-chevron-circle-left_24.png"));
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
		
		// The back action closes with 0, unlike the -1 used after confirmation; with no wrapper
		// set the click does nothing.
		label.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseUp(MouseEvent e) {
				if(wrapper != null)
					wrapper.closeMe(0);
			}
		});
		btnContinue = new Button(this, SWT.NONE);

		btnContinue.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Cleared first so an error from an earlier attempt does not linger.
				lblStatusMessage.setText("");
				// Read before validation, which looks only at the code, so this address is sent
				// unchecked.
				String email = LMData.getLastEmail();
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
					// NLMErrors turns the remaining codes into text; informational ones become a
					// message, others an error shown with the red status label.
					if (NLMErrors.isInfoMessage(rc)) {
						LMUiUtils.message(NLMErrors.responseToString(rc));
					} else {
						LMUiUtils.error(NLMErrors.responseToString(rc), lblStatusMessage);
					}
				}
			}
		});
		btnContinue.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, false,
				false, 1, 1));
		btnContinue.setText("CONTINUE");
		btnContinue.setToolTipText("Send a Confirmation Request");
		this.getShell().setDefaultButton(btnContinue);
		txtCode.setFocus();
	}

	@Override
	protected void checkSubclass() {
		// Disable the check that prevents subclassing of SWT components
	}

	@Override
	public String getTitle() {
		return "Check eMail Notification";
	}

	@Override
	public void modifyText(ModifyEvent e) {
		// The button follows every edit, so it stays disabled while LMUiUtils.hasValue rejects the
		// code field.
		btnContinue.setEnabled(checkRequiredFieldsChange());
	}

	protected boolean checkRequiredFieldsChange() {
		// check required textfields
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
		int len = txtCode.getText().trim().length();
		// Bounds are inclusive on trimmed text: 19 characters fail, 20 and 35 pass, 36 fail; on
		// failure focus returns to the field.
		if( len < 20 || len > 35 ) {
			txtCode.setFocus();
			LMUiUtils.error("Confirm Code must be between 20 and 35 characters long", lblStatusMessage);
			return false;
		}
		
		return true;
	}

}
