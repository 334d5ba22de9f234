/*
 * Builds and runs a registration form for creating a new license account inside a dialog supplied
 * through setWrapper. Every field edit goes through modifyText, which enables the submit button
 * only when all required fields are filled and both the password pair and the email pair match.
 * Pressing submit re-checks those rules and then validate's minimum lengths. It stores the email
 * in LMData and hands the trimmed values to the inner Runner, which calls the license client's
 * createUser under a progress display. The submit handler then reads the Runner's result code to
 * decide whether to show a message, report a connection problem, or close the dialog.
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
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.wb.swt.SWTResourceManager;

/**
 * Creates a user license registration display for a license dialog, allowing the user to create a new account
 */
public class Registration extends Composite implements DialogContents, ModifyListener {
	/**
	 * Set through setWrapper; null until then, so every close request below is guarded against a
	 * missing wrapper.
	 */
	private WrapperDialog wrapper;
	private Button chkCorporate;
	protected Text user_email;
	protected Text user_pass;
	protected Text user_pass2;
	protected Text user_company;
	protected Text user_fname;
	protected Text user_lname;
	protected Text user_phone;
	protected Text user_address1;
	protected Text user_address2;
	protected Text user_city;
	protected Text user_state;
	protected Text user_zip;
	protected Text user_country;
	protected Button btnSubmit;
	private Label lblStatusMessage;
	private Text user_email2;
	/**
	 * Hand cursor created once here and shared by the back label's mouse-enter and mouse-exit
	 * handlers.
	 */
	private Cursor cursor;

	/**
	 * Constructs the user license registration display
	 * @param parent the parent composite
	 * @param style a SWT style argument
	 */
	public Registration(Composite parent, int style) {
		// The outer grid has three columns, so blank labels pad each row; the header and the email
		// block land in the third column, and spanning widgets fill all three.
		super(parent, style);
		setLayout(new GridLayout(3, false));
		// These two empty cells push the header composite into column three.
		new Label(this, SWT.NONE);
		new Label(this, SWT.NONE);
		
		Composite header = new Composite(this, SWT.NONE);
		header.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, false, false, 1, 1));
		RowLayout rl_licenseSetupHeader = new RowLayout(SWT.HORIZONTAL);
		rl_licenseSetupHeader.center = true;
		header.setLayout(rl_licenseSetupHeader);
		Label lblIcon = new Label(header, SWT.RIGHT);
		lblIcon.setSize(32, 32);
		lblIcon.setImage(SWTResourceManager.getImage(Registration.class, "/images/hand_stop_48.png"));
		lblIcon.setAlignment(SWT.CENTER);
		Label lblNewLabel_2 = new Label(header, SWT.NONE);
		lblNewLabel_2.setSize(357, 23);
		lblNewLabel_2.setFont(SWTResourceManager.getFont("Arial", 15, SWT.NORMAL));
		lblNewLabel_2.setText("Review your eMail Address and Register");
		
		Label label_5 = new Label(this, SWT.SEPARATOR | SWT.HORIZONTAL);
		label_5.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 3, 1));
		
		// These two empty cells push the email block into column three, matching the header row
		// above.
		new Label(this, SWT.NONE);
		new Label(this, SWT.NONE);
		
		Composite composite_3 = new Composite(this, SWT.NONE);
		composite_3.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, false, false, 1, 1));
		composite_3.setLayout(new GridLayout(2, false));
		Label lblCorporateEmail = new Label(composite_3, SWT.NONE);
		lblCorporateEmail.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblCorporateEmail.setText("Corporate eMail");
		
		// The primary email box is read-only, so its text comes only from LMData.getLastEmail at
		// the end of the constructor; the user types only the confirmation.
		user_email = new Text(composite_3, SWT.BORDER | SWT.READ_ONLY);
		GridData gd_user_email = new GridData(SWT.CENTER, SWT.CENTER, false, false, 1, 1);
		gd_user_email.widthHint = 200;
		user_email.setLayoutData(gd_user_email);
		user_email.setSize(76, 21);
		// Listening here matters: when the constructor fills this box, modifyText runs and
		// compares it with the still-empty confirmation. That marks the confirmation red and keeps
		// submit disabled.
		user_email.addModifyListener(this);
		user_email.setToolTipText("Enter your eMail Address.");
		user_email.setTextLimit(100);

		Label lblConfirmCorporateEmail = new Label(composite_3, SWT.NONE);
		lblConfirmCorporateEmail.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblConfirmCorporateEmail.setText("Confirm Corporate eMail");
		
		user_email2 = new Text(composite_3, SWT.BORDER);
		GridData gd_user_email2 = new GridData(SWT.CENTER, SWT.CENTER, false, false, 1, 1);
		gd_user_email2.widthHint = 200;
		user_email2.setLayoutData(gd_user_email2);
		user_email2.setBackground(SWTResourceManager.getColor(255, 250, 205));
		user_email2.addModifyListener(this);
		user_email2.setToolTipText("Confirm your eMail Address.");
		user_email2.setTextLimit(100);
		
		// This checkbox gates every detail field below through enableFields; until it is ticked,
		// none of them can be edited.
		chkCorporate = new Button(composite_3, SWT.CHECK);
		chkCorporate.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				enableFields();
			}
		});
		chkCorporate.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, false, false, 2, 1));
		chkCorporate.setSize(270, 16);
		chkCorporate.setText("YES - this is a Valid CORPORATE EMAIL Address");
		
		// Inner five-column grid; each row is label, field, spacer, label, field. Separators span
		// all five cells.
		Composite composite_4 = new Composite(this, SWT.NONE);
		composite_4.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, false, false, 3, 1));
		GridLayout gl_composite_4 = new GridLayout(5, false);
		composite_4.setLayout(gl_composite_4);
		Label lblFirstName = new Label(composite_4, SWT.NONE);
		lblFirstName.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblFirstName.setText("&First Name:");
		
		user_fname = new Text(composite_4, SWT.BORDER);
		user_fname.addModifyListener(this);
		user_fname.setToolTipText("Enter your First Name");
		user_fname.setBackground(SWTResourceManager.getColor(255, 250, 205));
		user_fname.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		user_fname.setTextLimit(200);
		// The later call wins, so the first name is limited to 25 characters.
		user_fname.setTextLimit(25);
		
		Label label_6 = new Label(composite_4, SWT.NONE);
		GridData gd_label_6 = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gd_label_6.widthHint = 30;
		label_6.setLayoutData(gd_label_6);
		
		Label lblLastName = new Label(composite_4, SWT.NONE);
		lblLastName.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblLastName.setText("&Last Name:");
		
		user_lname = new Text(composite_4, SWT.BORDER);
		user_lname.addModifyListener(this);
		user_lname.setToolTipText("Enter your Last Name");
		user_lname.setBackground(SWTResourceManager.getColor(255, 250, 205));
		user_lname.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		user_lname.setTextLimit(200);
		
		new Label(composite_4, SWT.SEPARATOR | SWT.HORIZONTAL)
		.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 5, 1));
		
		Label lblpassword = new Label(composite_4, SWT.NONE);
		lblpassword.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblpassword.setText("&password:");
		
		user_pass = new Text(composite_4, SWT.BORDER | SWT.PASSWORD);
		user_pass.addModifyListener(this);
		user_pass.setToolTipText("Enter a Password");
		user_pass.setBackground(SWTResourceManager.getColor(255, 250, 205));
		GridData gd_user_pass = new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1);
		gd_user_pass.widthHint = 175;
		user_pass.setLayoutData(gd_user_pass);
		
		new Label(composite_4, SWT.NONE);
		
		Label lblConfirmPassword = new Label(composite_4, SWT.NONE);
		lblConfirmPassword.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblConfirmPassword.setText("confirm pass&word:");
		
		user_pass2 = new Text(composite_4, SWT.BORDER | SWT.PASSWORD);
		user_pass2.addModifyListener(this);
		user_pass2.setToolTipText("Re-Enter a Password");
		user_pass2.setBackground(SWTResourceManager.getColor(255, 250, 205));
		GridData gd_user_pass2 = new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1);
		gd_user_pass2.widthHint = 175;
		user_pass2.setLayoutData(gd_user_pass2);
		
		new Label(composite_4, SWT.SEPARATOR | SWT.HORIZONTAL)
		.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 5, 1));
		
		Label lblCompanyName = new Label(composite_4, SWT.NONE);
		lblCompanyName.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblCompanyName.setText("C&ompany Name:");
		
		user_company = new Text(composite_4, SWT.BORDER);
		user_company.addModifyListener(this);
		user_company.setToolTipText("Enter the Name of the Company you work for.");
		user_company.setBackground(SWTResourceManager.getColor(255, 250, 205));
		user_company.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		user_company.setTextLimit(200);
		new Label(composite_4, SWT.NONE);
		
		Label lblCity = new Label(composite_4, SWT.NONE);
		lblCity.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblCity.setText("&City:");
		
		user_city = new Text(composite_4, SWT.BORDER);
		user_city.addModifyListener(this);
		user_city.setToolTipText("Enter your City");
		user_city.setBackground(SWTResourceManager.getColor(255, 250, 205));
		user_city.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		user_city.setTextLimit(200);
		
		Label lblPhoneNumber = new Label(composite_4, SWT.NONE);
		lblPhoneNumber.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblPhoneNumber.setText("P&hone Number:");
		
		user_phone = new Text(composite_4, SWT.BORDER);
		user_phone.addModifyListener(this);
		user_phone.setToolTipText("Enter your Phone Number " + "(don't worry we only need it for support, we won't bug you)");
		user_phone.setBackground(SWTResourceManager.getColor(255, 250, 205));
		user_phone.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		new Label(composite_4, SWT.NONE);
		
		Label lblState = new Label(composite_4, SWT.NONE);
		lblState.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblState.setText("&State:");
		
		user_state = new Text(composite_4, SWT.BORDER);
		user_state.addModifyListener(this);
		user_state.setToolTipText("Enter your State");
		user_state.setBackground(SWTResourceManager.getColor(255, 250, 205));
		user_state.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		user_state.setTextLimit(200);
		
		Label lblAddress = new Label(composite_4, SWT.NONE);
		lblAddress.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblAddress.setText("&Address 1:");
		
		user_address1 = new Text(composite_4, SWT.BORDER);
		user_address1.addModifyListener(this);
		user_address1.setToolTipText("Enter your Company's Address");
		user_address1.setBackground(SWTResourceManager.getColor(255, 250, 205));
		user_address1.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		user_address1.setTextLimit(200);
		new Label(composite_4, SWT.NONE);
		
		Label lblPostCode = new Label(composite_4, SWT.NONE);
		lblPostCode.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, true, true, 1, 1));
		lblPostCode.setText("Post Code:");
		
		user_zip = new Text(composite_4, SWT.BORDER);
		user_zip.addModifyListener(this);
		user_zip.setToolTipText("Enter your ZIP Code");
		user_zip.setBackground(SWTResourceManager.getColor(255, 250, 205));
		user_zip.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		user_zip.setTextLimit(200);
		
		Label lblAddress_1 = new Label(composite_4, SWT.NONE);
		lblAddress_1.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblAddress_1.setText("A&ddress 2:");
		
		user_address2 = new Text(composite_4, SWT.BORDER);
		user_address2.addModifyListener(this);
		user_address2.setToolTipText("Continue to Enter your Company's Address (if needed)");
		user_address2.setBackground(SWTResourceManager.getColor(SWT.COLOR_WHITE));
		user_address2.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		user_address2.setTextLimit(200);
		new Label(composite_4, SWT.NONE);
		
		Label lblCountry = new Label(composite_4, SWT.NONE);
		lblCountry.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblCountry.setText("Cou&ntry:");
		
		user_country = new Text(composite_4, SWT.BORDER);
		user_country.addModifyListener(this);
		user_country.setToolTipText("Enter your Country");
		user_country.setBackground(SWTResourceManager.getColor(255, 250, 205));
		user_country.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		user_country.setTextLimit(200);
		// Focus is requested before enableFields runs at the end of the constructor.
		user_pass.setFocus();
		// The tab list orders traversal by the form's logical sequence rather than the grid's
		// row-by-row placement.
		composite_4.setTabList(new Control[] { user_fname, user_lname, user_pass, user_pass2, user_company, user_phone,
				user_address1, user_address2, user_city, user_state, user_zip, user_country });
		cursor = new Cursor(getDisplay(), SWT.CURSOR_HAND);
		lblStatusMessage = new Label(this, SWT.NONE);
		lblStatusMessage.setForeground(SWTResourceManager.getColor(3));
		lblStatusMessage.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 3, 1));
		
		// Acts as a back button; it closes the wrapper with 0 on mouse-up and shows the hand
		// cursor while hovered.
		Label lblBack = new Label(this, SWT.NONE);
		lblBack.setImage(SWTResourceManager.getImage(Registration.class, "/images/fa-chevron-circle-left_24.png"));
		lblBack.addMouseTrackListener(new MouseTrackAdapter() {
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
		lblBack.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseUp(MouseEvent e) {
				if (wrapper!=null) {
					wrapper.closeMe(0);
				}
			}
		});
		// Spans the two remaining outer columns beside the back label.
		btnSubmit = new Button(this, SWT.NONE);
		btnSubmit.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, false, false, 2, 1));
		btnSubmit.setToolTipText("Submit your Registration");
		btnSubmit.setText("Submit Registration");
		// Starts disabled; only modifyText turns it on, once every required field is filled and
		// both pairs match.
		btnSubmit.setEnabled(false);
		btnSubmit.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
				// Forwards the default-selection event so pressing Enter, with this set as the
				// shell default button, runs the same submit path as a click.
				widgetSelected(e);
			}
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Clears any earlier error so only the outcome of this attempt is shown.
				lblStatusMessage.setText("");
				// Re-checks here even though the button state already reflects it, because the
				// default-button path can fire regardless of the enabled state set by modifyText.
				if (!checkRequiredFields()) {
					LMUiUtils.error("Not all required fields have been filled in.", lblStatusMessage);
					return;
				}

				// Compares trimmed text, so "abc " and "abc" count as equal; the trimmed value is
				// also what gets sent.
				if (!user_pass.getText().trim().equals(user_pass2.getText().trim())) {
					LMUiUtils.error("Password fields do not match", lblStatusMessage);
					return;
				}

				// validate focuses the offending field and shows its own message, so the handler
				// only has to stop.
				if (!validate()) {
					return;
				}

				// Stores the email before contacting the server.
				savePrefs();
				// send data back to server
				String email = user_email.getText().trim();
				ProductValues pv = LMData.getProductValues();

				// Every value is trimmed; address2 is sent even if empty, since it is not a
				// required field. The product source and full version come from LMData.
				Runner op = new Runner(
					email,
					user_pass.getText().trim(),
					user_fname.getText().trim(),
					user_lname.getText().trim(),
					user_phone.getText().trim(),
					user_address1.getText().trim(),
					user_address2.getText().trim(),
					user_city.getText().trim(),
					user_state.getText().trim(),
					user_zip.getText().trim(),
					user_country.getText().trim(),
					user_company.getText().trim(),
					pv.getSource(),
					pv.getFullVersion());
				// op_return is read right after this call returns, so the result depends on
				// Runner.run having set it by then.
				NitroUiUtilities.makeProgressDisplay(op, true, getShell());
				int response = op.op_return;
				// Code 0 counts as success; the dialog closes with 0.
				if (response==0) {
					LMUiUtils.message("Successfully registered user " + email);
					if (wrapper != null) {
						wrapper.closeMe(0);
					}

				} else if (response == 26) {
					// Code 26 is the code Runner also uses to mark a failed connection; the dialog
					// stays open so the user can retry.
					LMUiUtils.handleNoConnect();

				} else if (response == 3) {
					// Code 3 is shown as a message and passed on as the dialog's close code,
					// unlike the other closing branches, which pass 0.
					LMUiUtils.message(NLMErrors.responseToString(response));
					if (wrapper != null) {
						wrapper.closeMe(3);
					}

				} else if (NLMErrors.isInfoMessage(response)) {
					// display it as an information message
					LMUiUtils.message(NLMErrors.responseToString(response));
					// Codes NLMErrors classes as informational are shown as a message, and the
					// dialog closes as if registration succeeded.
					if (wrapper != null) {
						wrapper.closeMe(0);
					}

				} else {
					// Any other code is shown in the status label and the form stays open for
					// corrections.
					LMUiUtils.error(NLMErrors.responseToString(response), lblStatusMessage);
				}
			}
		});

		// Makes Enter anywhere in the shell trigger submit.
		getShell().setDefaultButton(btnSubmit);
		
		// Prefills the read-only email box; with no remembered email, it stays empty and
		// checkRequiredFields can never pass.
		if (LMData.getLastEmail()!=null) {
			user_email.setText(LMData.getLastEmail());
		}
		// Applies the checkbox's initial unticked state, so the detail fields start disabled.
		enableFields();
	}

	/**
	 * Empty override of SWT's subclass check, so extending Composite here is not rejected.
	 */
	protected void checkSubclass() {
	}

	@Override
	public String getTitle() {
		return "New User Registration";
	}

	/**
	 * Runs on every edit of any listened field. It recomputes the button state from scratch, so
	 * each rule below can only turn it off after the required-field check has turned it on.
	 */
	public void modifyText(ModifyEvent e) {
		btnSubmit.setEnabled(checkRequiredFields());

		// Mismatched passwords paint both boxes red; matching ones restore the yellow used for
		// required fields. Two empty boxes count as matching, but checkRequiredFields still keeps
		// submit off.
		if (!user_pass.getText().trim().equals(user_pass2.getText().trim())) {
			user_pass.setBackground(SWTResourceManager.getColor(255, 0, 0));
			user_pass2.setBackground(SWTResourceManager.getColor(255, 0, 0));
			btnSubmit.setEnabled(false);

		} else {
			user_pass.setBackground(SWTResourceManager.getColor(255, 250, 205));
			user_pass2.setBackground(SWTResourceManager.getColor(255, 250, 205));
		}

		// Only the confirmation box is marked, because the primary email box is read-only and
		// cannot be corrected by the user.
		if (!user_email.getText().trim().equals(user_email2.getText().trim())) {
			user_email2.setBackground(SWTResourceManager.getColor(255, 0, 0));
			btnSubmit.setEnabled(false);

		} else {
			user_email2.setBackground(SWTResourceManager.getColor(255, 250, 205));
		}
	}

	/**
	 * Returns false at the first empty required field. address2 and the email confirmation are not
	 * checked here; the confirmation is enforced only through modifyText's mismatch rule.
	 */
	protected boolean checkRequiredFields() {
		if (!LMUiUtils.hasValue(user_email))
			return false;
		if (!LMUiUtils.hasValue(user_pass))
			return false;
		if (!LMUiUtils.hasValue(user_pass2))
			return false;
		if (!LMUiUtils.hasValue(user_company))
			return false;
		if (!LMUiUtils.hasValue(user_fname))
			return false;
		if (!LMUiUtils.hasValue(user_lname))
			return false;
		if (!LMUiUtils.hasValue(user_phone))
			return false;
		if (!LMUiUtils.hasValue(user_address1))
			return false;
		if (!LMUiUtils.hasValue(user_city))
			return false;
		if (!LMUiUtils.hasValue(user_state))
			return false;
		if (!LMUiUtils.hasValue(user_zip))
			return false;
		if (!LMUiUtils.hasValue(user_country))
			return false;
		return true;
	}

	/**
	 * Checks run in form order and stop at the first failure, which gets focus and a status
	 * message. For example, phone "555-123" trims to 7 characters, fails the 8-character minimum,
	 * and the address, city, state, zip and country checks are not reached.
	 */
	protected boolean validate() {
		if (!LMUiUtils.validateEmail(user_email.getText())) {
			user_email.setFocus();
			LMUiUtils.error("Invalid email address", lblStatusMessage);
			return false;
		}

		// All minimums are on trimmed length, so "   ab   " counts as 2 characters.
		if (user_pass.getText().trim().length()<5) {
			user_pass.setFocus();
			LMUiUtils.error("Password must be at least 5 characters long", lblStatusMessage);
			return false;
		}

		if (user_company.getText().trim().length()<5) {
			user_company.setFocus();
			LMUiUtils.error("Company must be at least 5 characters long", lblStatusMessage);
			return false;
		}

		if (user_fname.getText().trim().length()<2) {
			user_fname.setFocus();
			LMUiUtils.error("First name must be at least 2 characters long", lblStatusMessage);
			return false;
		}

		if (user_lname.getText().trim().length()<2) {
			user_lname.setFocus();
			LMUiUtils.error("Last name must be at least 2 characters long", lblStatusMessage);
			return false;
		}

		if (user_phone.getText().trim().length()<8) {
			user_phone.setFocus();
			LMUiUtils.error("Phone number must be at least 8 characters long", lblStatusMessage);
			return false;
		}

		if (user_address1.getText().trim().length()<8) {
			user_address1.setFocus();
			LMUiUtils.error("Address must be at least 8 characters long", lblStatusMessage);
			return false;
		}

		if (user_city.getText().trim().length()<2) {
			user_city.setFocus();
			LMUiUtils.error("City must be at least 2 characters long", lblStatusMessage);
			return false;
		}

		if (user_state.getText().trim().length()<2) {
			user_state.setFocus();
			LMUiUtils.error("State must be at least 2 characters long", lblStatusMessage);
			return false;
		}

		if (user_zip.getText().trim().length()<5) {
			user_zip.setFocus();
			LMUiUtils.error("Zip must be at least 5 characters long", lblStatusMessage);
			return false;
		}

		if (user_country.getText().trim().length()<2) {
			user_country.setFocus();
			LMUiUtils.error("Country must be at least 2 characters long", lblStatusMessage);
			return false;
		}

		return true;
	}

	@Override
	public void setWrapper(WrapperDialog wrapper) {
		this.wrapper = wrapper;
	}

	/**
	 * The email boxes are left out, so only the details follow the checkbox. Unticking it disables
	 * the fields but keeps their text, and that text still counts in checkRequiredFields.
	 */
	public void enableFields()
	{
		user_pass.setEnabled(chkCorporate.getSelection());
		user_pass2.setEnabled(chkCorporate.getSelection());
		user_company.setEnabled(chkCorporate.getSelection());
		user_fname.setEnabled(chkCorporate.getSelection());
		user_lname.setEnabled(chkCorporate.getSelection());
		user_phone.setEnabled(chkCorporate.getSelection());
		user_address1.setEnabled(chkCorporate.getSelection());
		user_address2.setEnabled(chkCorporate.getSelection());
		user_city.setEnabled(chkCorporate.getSelection());
		user_state.setEnabled(chkCorporate.getSelection());
		user_zip.setEnabled(chkCorporate.getSelection());
		user_country.setEnabled(chkCorporate.getSelection());
	}

	/**
	 * store prefs into the data structure
	 */
	protected void savePrefs() {
		// Only records the email when none is remembered yet, so an existing remembered value is
		// not replaced.
		if (user_email!=null && LMData.getLastEmail()==null) {
			LMData.setLastEmail(user_email.getText().trim());
		}
	}
	
	/**
	 * Carries a snapshot of the form values into the progress runnable, so run does not touch any
	 * widget. setDialog must be called before run, because run messages and closes the progress
	 * display through dlg.
	 */
	private class Runner implements ProgressRunnable {
		IProgressDisplay dlg;
		String email;
		String password;
		String firstName;
		String lastName;
		String phone;
		String address1;
		String address2;
		String city;
		String state;
		String zip;
		String country;
		String company;
		String source;
		String version;
		/**
		 * Result code from createUser, read by the submit handler after the progress display
		 * returns; it is 0 until run assigns it.
		 */
		int op_return;

		public Runner(String email,
			String password,
			String firstName,
			String lastName,
			String phone,
			String address1,
			String address2,
			String city,
			String state,
			String zip,
			String country,
			String company,
			String source,
			String version) {
			this.email = email;
			this.password = password;
			this.firstName = firstName;
			this.lastName = lastName;
			this.phone = phone;
			this.address1 = address1;
			this.address2 = address2;
			this.city = city;
			this.state = state;
			this.zip = zip;
			this.country = country;
			this.company = company;
			this.source = source;
			this.version = version;
		}

		public void setDialog(IProgressDisplay dlg) {
			this.dlg = dlg;
		}
		public void run() {
			try {
				// Shows the progress text before the server call.
				dlg.setMessage("Registering new user...");
				// Arguments are positional and mostly Strings, so their order must match
				// createUser's parameters exactly. The nulls, the fixed client string and the 2
				// are passed unchanged on every call.
				op_return = LicenseClientProvider.getLM().createUser(
					email,
					password,
					firstName,
					lastName,
					phone,
					address1,
					address2,
					city,
					state,
					zip,
					country,
					company,
					source,
					null,
					version,
					"NitroMation OSGi",
					2,
					null);
				// Records the connection state in the provider: code 26 marks it failed and any
				// other code marks it succeeded, even when the code is an error.
				if (op_return == 26) {
					LicenseClientProvider.setConnectFail();
				} else {
					LicenseClientProvider.setConnectSucceed();
				}
				// Closes the progress display with the result code after the connection state has
				// been recorded.
				dlg.closeMe(op_return);
			} catch (Throwable ex) {
				// Any exception, including a null dlg, is reported here; op_return then keeps
				// whatever value it had before the failure.
				NitroUiUtilities.errorStatic("Registration error", ex);
			}
		}
	}
}
