/*
 * Builds a single-field form that takes a corporate email and, once the account is validated,
 * starts the purchase flow. Edits to the email field set whether the Validate Account button is
 * enabled. The button is not disabled at creation, so it stays enabled until the first edit.
 * Pressing the button validates the email, saves it, and runs a registration check. Only when the
 * check's resultDirection is 1 does it show the purchase instructions, open the purchase page for
 * the saved email and close the wrapper with 4.
 */
package com.zalsafen.nitro.ui.lm.internal.wrapped;

import com.zalsafen.nitro.ui.lm.LMData;
import com.zalsafen.nitro.ui.lm.internal.DialogContents;
import com.zalsafen.nitro.ui.lm.internal.LMUiUtils;
import com.zalsafen.nitro.ui.lm.internal.RegistrationCheck;
import com.zalsafen.nitro.ui.lm.internal.WrapperDialog;
import com.zalsafen.nitro.ui.lm.internal.dialog.PurchaseInstructionsDialog;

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

public class LoginScreenPurchase extends Composite implements DialogContents, ModifyListener
{

	/**
	 * Hosting dialog, null until setWrapper is called; the back arrow closes it with null and a
	 * completed purchase start closes it with 4.
	 */
	private WrapperDialog wrapper;
	private Text txtEmail;
	private Label lblStatusMessage;
	private Button btnValidateAccount;
	protected Cursor cursor;

	public LoginScreenPurchase(Composite parent, int style)
	{
		super(parent, style);
		// The empty Labels only fill cells of the four-column grid so the real widgets line up;
		// adding or removing one shifts every later widget.
		GridLayout gridLayout = new GridLayout(4, false);
		setLayout(gridLayout);

		Label lblTitle = new Label(this, SWT.NONE);
		lblTitle.setFont(SWTResourceManager.getFont("Arial", 15, SWT.NORMAL));
		lblTitle.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, false, false, 4, 1));
		lblTitle.setText("Purchase New License");

		new Label(this, SWT.NONE);
		new Label(this, SWT.NONE);
		new Label(this, SWT.NONE);
		new Label(this, SWT.NONE);
		new Label(this, SWT.NONE);

		Label lblCorporateemail = new Label(this, SWT.NONE);
		lblCorporateemail.setAlignment(SWT.RIGHT);
		lblCorporateemail.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblCorporateemail.setText("Corporate eMail");

		txtEmail = new Text(this, SWT.BORDER);
		GridData gd_txtEmail = new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1);
		gd_txtEmail.widthHint = 200;
		txtEmail.setLayoutData(gd_txtEmail);
		txtEmail.setBackground(SWTResourceManager.getColor(255, 250, 205));
		txtEmail.setTextLimit(100);
		txtEmail.addModifyListener(this);

		Label label = new Label(this, SWT.NONE);
		GridData gd_label = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gd_label.widthHint = 20;
		label.setLayoutData(gd_label);
		new Label(this, SWT.NONE);

		lblStatusMessage = new Label(this, SWT.NONE);
		lblStatusMessage.setForeground(SWTResourceManager.getColor(SWT.COLOR_RED));
		lblStatusMessage.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 2, 1));
		new Label(this, SWT.NONE);

		// One hand cursor is shared: entering the arrow sets it, and leaving resets the arrow to
		// the default cursor by passing null.
		cursor = new Cursor(getDisplay(), SWT.CURSOR_HAND);
		Label lblLeftArrow = new Label(this, SWT.NONE);
		lblLeftArrow.setImage(SWTResourceManager.getImage(LoginScreenPurchase.class, "/images/fa-chevron-circle-left_24.png"));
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
				if (wrapper != null)
					wrapper.closeMe(null);
			}
		});

		btnValidateAccount = new Button(this, SWT.NONE);
		btnValidateAccount.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				lblStatusMessage.setText("");
				if (!validate())
					return;
				final String email = txtEmail.getText().trim();
				// Must run before the purchase page is opened, because that page reads the email
				// back through LMData.getLastEmail.
				savePrefs();

				RegistrationCheck regCheck = new RegistrationCheck(getShell(), email);
				regCheck.check();
				// Any result other than 1 leaves the form open without starting a purchase.
				if (regCheck.resultDirection != 1)
					return;

				// The instructions dialog is shown first, then the purchase page is loaded, then
				// the wrapper closes with 4.
				PurchaseInstructionsDialog.run(getShell());
				LMUiUtils.showPurchasePage(LMData.getLastEmail());	// load purchase page
				if (wrapper != null)
					wrapper.closeMe(4);
			}
		});
		btnValidateAccount.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, false, false, 2, 1));
		btnValidateAccount.setText("Validate Account");
		
		new Label(this, SWT.NONE);

		// Makes Enter in the email field trigger account validation.
		getShell().setDefaultButton(btnValidateAccount);

		txtEmail.setFocus();
	}

	@Override
	protected void checkSubclass()
	{
	}

	@Override
	public String getTitle() {
		return "Purchase License Request";
	}

	@Override
	public void modifyText(ModifyEvent e)
	{
		// Runs on every edit, so clearing the field disables the button again.
		btnValidateAccount.setEnabled(checkRequiredFields());
	}

	protected boolean checkRequiredFields()
	{
		if (!LMUiUtils.hasValue(txtEmail))
			return false;
		return true;
	}

	protected boolean validate()
	{
		if (!LMUiUtils.validateEmail(txtEmail.getText()))
		{
			txtEmail.setFocus();
			// Unlike the free-license form, the message goes through LMUiUtils.error rather than
			// being set directly on the label.
			LMUiUtils.error("Invalid email address", lblStatusMessage);
			return false;
		}
		return true;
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
			LMUiUtils.error("Invalid email address", lblStatusMessage);
			return false;
		}
		return true;
	}
}
