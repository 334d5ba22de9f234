/*
 * Builds a registration-confirmation panel where the user pastes the code that was emailed to
 * them, with a confirm button and a cancel button below the field. The panel itself implements
 * ModifyListener on the code field, so each edit runs modifyText, and modifyText enables the
 * confirm button only while checkRequiredFields finds a value. validate is a separate, stricter
 * length check on the trimmed code. This class attaches no selection listeners to either button.
 */
package com.zalsafen.nitro.ui.lm.internal;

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

public class LM_RegistrationConfirmation extends Composite implements ModifyListener {
	protected Text confirmCode;
	protected Button btnConfirmRegistration;
	protected Button btnCancel;

	public LM_RegistrationConfirmation(Composite parent, int style) {
		super(parent, style);
		// The grid has three columns, and every child fills the next free cell, so the empty
		// labels below are padding that keeps each visible widget in its intended column; for
		// example, the two-span header fills columns one and two, and the empty label after it
		// fills column three.
		setLayout(new GridLayout(3, false));

		Composite composite = new Composite(this, SWT.NONE);
		composite.setLayout(new RowLayout(SWT.HORIZONTAL));
		GridData gd_composite = new GridData(SWT.CENTER, SWT.CENTER, false, false, 2, 1);
		gd_composite.heightHint = 40;
		composite.setLayoutData(gd_composite);
		
		Label lblDialogImg = new Label(composite, SWT.RIGHT);
		lblDialogImg.setImage(SWTResourceManager.getImage(LM_RegistrationConfirmation.class, "/images/registration_check.png"));
		lblDialogImg.setAlignment(SWT.CENTER);
		
		Label lblNewLabel = new Label(composite, SWT.NONE);
		lblNewLabel.setFont(SWTResourceManager.getFont("Arial", 15, SWT.NORMAL));
		lblNewLabel.setText("Registration Confirmation");
		// These two empty labels close row one and open row two, which puts the separator into the
		// middle column.
		new Label(this, SWT.NONE);
		new Label(this, SWT.NONE);
		
		Label separator = new Label(this, SWT.SEPARATOR | SWT.HORIZONTAL);
		GridData gd_separator = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		gd_separator.widthHint = 350;
		separator.setLayoutData(gd_separator);
		
		new Label(this, SWT.NONE);
		
		Label lblYourRegistrationHas = new Label(this, SWT.NONE);
		GridData gd_lblYourRegistrationHas = new GridData(SWT.LEFT, SWT.CENTER, false, false, 2, 1);
		lblYourRegistrationHas.setLayoutData(gd_lblYourRegistrationHas);
		lblYourRegistrationHas.setFont(SWTResourceManager.getFont("Arial", 13, SWT.NORMAL));
		lblYourRegistrationHas.setText("Your Registration has been successfully submitted!");
		
		// These close the message row and open the next one, so the "check your eMail" label lands
		// in column two.
		new Label(this, SWT.NONE);
		new Label(this, SWT.NONE);
		
		Label lblPleaseEnter = new Label(this, SWT.NONE);
		lblPleaseEnter.setText("Please check your eMail to obtain your CONFIRMATION CODE");
		
		// Fills column three of the instruction row; the next empty label starts the row holding
		// the copy/paste hint.
		new Label(this, SWT.NONE).setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		new Label(this, SWT.NONE);
		
		Label lblCopypaste = new Label(this, SWT.NONE);
		lblCopypaste.setText("Copy/Paste the c&ode sent to you here:");
		new Label(this, SWT.NONE);
		
		confirmCode = new Text(this, SWT.BORDER | SWT.CENTER);
		// Every edit re-evaluates the button state, and a paste counts as an edit.
		confirmCode.addModifyListener(this);
		confirmCode.setToolTipText("This CODE is sent to YOUR eMail Address that you successfully registered with.");
		confirmCode.setBackground(SWTResourceManager.getColor(255, 250, 205));
		confirmCode.setFont(SWTResourceManager.getFont("Arial", 15, SWT.NORMAL));
		// The 100-character cap is looser than validate's 35-character maximum, so a long code can
		// be typed here and is only rejected when validate runs.
		confirmCode.setTextLimit(100);
		GridData gd_code = new GridData(SWT.CENTER, SWT.CENTER, true, false, 2, 1);
		gd_code.widthHint = 400;
		confirmCode.setLayoutData(gd_code);
		
		new Label(this, SWT.NONE);
		new Label(this, SWT.NONE);
		
		Label separator_1 = new Label(this, SWT.SEPARATOR | SWT.HORIZONTAL);
		separator_1.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		new Label(this, SWT.NONE);
		
		Composite composite_4 = new Composite(this, SWT.NONE);
		composite_4.setLayout(new RowLayout(SWT.HORIZONTAL));
		composite_4.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, false, false, 2, 1));
		
		btnConfirmRegistration = new Button(composite_4, SWT.NONE);
		btnConfirmRegistration.setToolTipText("Send a Confirmation Request");
		btnConfirmRegistration.setText("CONFIRM MY REGISTRATION!");
		// Stays disabled until the first edit leaves the field with a value.
		btnConfirmRegistration.setEnabled(false);
		
		btnCancel = new Button(composite_4, SWT.NONE);
		btnCancel.setToolTipText("Cancel");
		btnCancel.setText("Cancel");
		new Label(this, SWT.NONE);
	}

	@Override
	protected void checkSubclass() {
		// Disable the check that prevents subclassing of SWT components
	}

	@Override
	public void modifyText(ModifyEvent arg0) {
		// This is the only place the button's enabled state changes after construction.
		btnConfirmRegistration.setEnabled(checkRequiredFields());
	}
	
	protected boolean checkRequiredFields() {
		// only enable the confirm button if the code field has data
		if (LMUiUtils.hasValue(confirmCode) == false)
			return false;

		return true;
	}

	
	/**
	 * The code is trimmed first, so spaces carried in by a paste do not count toward the length.
	 * Lengths 20 to 35 inclusive pass; a 19-character code fails, focus returns to the field and
	 * an error is shown.
	 */
	protected boolean validate() {
		String val = confirmCode.getText().trim();
		int len = val.length();
		if (len < 20 || len > 35) {
			confirmCode.setFocus();
			LMUiUtils.error("Confirm Code must be between 20 and 35 characters long");
			return false;
		}
		return true;
	}
}
