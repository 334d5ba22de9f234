/*
 * Builds an SWT form that collects a new user's account and contact details and submits them to
 * the license client to create that user. Every text field reports edits to modifyText, which
 * keeps the submit button enabled only while all required fields have a value and the two password
 * fields match after trimming. Pressing submit runs the required-field, password-match and
 * minimum-length checks, stores the email through savePrefs, then hands the trimmed values to the
 * inner Runner, which calls createUser inside a progress display and records the integer result.
 * That result picks a success message, connection handling, an informational message or an error,
 * and for some codes closes the hosting WrapperDialog given through setWrapper.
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
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.wb.swt.SWTResourceManager;

@SuppressWarnings("restriction")
public class LM_NewUserRegistration extends Composite implements DialogContents, ModifyListener {

	/**
	 * Host dialog set through setWrapper. It may be null: every close below is guarded, so without
	 * a wrapper the form shows its messages but never closes itself.
	 */
	private WrapperDialog wrapper;

	/**
	 * Read-only in the UI; its only text comes from LMData.getLastEmail at the end of the
	 * constructor, yet checkRequiredFields still requires it.
	 */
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
	protected Button btnCancel;

	/**
	 * Create the composite.
	 * @param parent
	 * @param style
	 */
	public LM_NewUserRegistration(Composite parent, int style) {
		super(parent, style);
		// Three columns, and each direct child spans all three, so the header, instructions, field
		// grid and buttons stack vertically.
		setLayout(new GridLayout(3, false));

		Composite composite = new Composite(this, SWT.NONE);
		composite.setLayout(new RowLayout(SWT.HORIZONTAL));
		GridData gd_composite = new GridData(SWT.CENTER, SWT.CENTER, false, false, 3, 1);
		gd_composite.heightHint = 40;
		composite.setLayoutData(gd_composite);

		Label lblImage = new Label(composite, SWT.RIGHT);
		lblImage.setImage(SWTResourceManager.getImage(LM_NewUserRegistration.class, "/images/user_new.png"));
		lblImage.setAlignment(SWT.CENTER);

		Label welcome_text = new Label(composite, SWT.NONE);
		welcome_text.setFont(SWTResourceManager.getFont("Arial", 15, SWT.NORMAL));
		welcome_text.setText(getTitle());

		Label horizontalSeparator2 = new Label(this, SWT.SEPARATOR | SWT.HORIZONTAL);
		GridData gd_horizontalSeparator2 = new GridData(SWT.FILL, SWT.CENTER, false, false, 3, 1);
		gd_horizontalSeparator2.widthHint = 350;
		horizontalSeparator2.setLayoutData(gd_horizontalSeparator2);

		{
			Label lblProvideTheFollowing = new Label(this, SWT.NONE);
			lblProvideTheFollowing.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 3, 1));
			lblProvideTheFollowing.setFont(SWTResourceManager.getFont("Arial", 13, SWT.NORMAL));
			lblProvideTheFollowing.setText("Please complete the following:");
		}

		Composite composite_user = new Composite(this, SWT.NONE);
		composite_user.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, false, false, 3, 1));
		// Two columns pair a right-aligned label with a filling text field; separators and the
		// email field span both columns.
		composite_user.setLayout(new GridLayout(2, false));

		Label horizontalSeparatorlz = new Label(composite_user, SWT.SEPARATOR | SWT.HORIZONTAL);
		horizontalSeparatorlz.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 2, 1));

		{
			user_email = new Text(composite_user, SWT.BORDER | SWT.READ_ONLY);
			user_email.addModifyListener(this);
			user_email.setToolTipText("Enter your eMail Address.");
			user_email.setTextLimit(100);
			GridData gd_user_email = new GridData(SWT.CENTER, SWT.CENTER, true, false, 2, 1);
			gd_user_email.widthHint = 250;
			user_email.setLayoutData(gd_user_email);
		}

		Label horizontalSeparatora = new Label(composite_user, SWT.SEPARATOR | SWT.HORIZONTAL);
		horizontalSeparatora.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 2, 1));

		Label lblPassword_1 = new Label(composite_user, SWT.NONE);
		lblPassword_1.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblPassword_1.setText("&password:");

		{
			user_pass = new Text(composite_user, SWT.BORDER | SWT.PASSWORD);
			user_pass.addModifyListener(this);
			user_pass.setToolTipText("Enter a Password");
			// Required fields share the background 255,250,205; modifyText turns both password
			// fields red on mismatch and restores exactly this color when they match again.
			user_pass.setBackground(SWTResourceManager.getColor(255, 250, 205));
			GridData gd_user_pass = new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1);
			gd_user_pass.widthHint = 175;
			user_pass.setLayoutData(gd_user_pass);
		}

		{
			Label lblPassword_2 = new Label(composite_user, SWT.NONE);
			lblPassword_2.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
			lblPassword_2.setText("pass&word (retype):");
		}

		user_pass2 = new Text(composite_user, SWT.BORDER | SWT.PASSWORD);
		user_pass2.addModifyListener(this);
		user_pass2.setToolTipText("Re-Enter a Password");
		user_pass2.setBackground(SWTResourceManager.getColor(255, 250, 205));
		user_pass2.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));

		Label horizontalSeparatorl = new Label(composite_user, SWT.SEPARATOR | SWT.HORIZONTAL);
		horizontalSeparatorl.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 2, 1));

		Label lblCompanyName = new Label(composite_user, SWT.NONE);
		lblCompanyName.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblCompanyName.setText("C&ompany Name:");

		user_company = new Text(composite_user, SWT.BORDER);
		user_company.addModifyListener(this);
		user_company.setToolTipText("Enter the Name of the Company you work for.");
		user_company.setBackground(SWTResourceManager.getColor(255, 250, 205));
		user_company.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		user_company.setTextLimit(200);

		Label lblFirstName = new Label(composite_user, SWT.NONE);
		lblFirstName.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblFirstName.setText("&First Name:");

		user_fname = new Text(composite_user, SWT.BORDER);
		user_fname.addModifyListener(this);
		user_fname.setToolTipText("Enter your First Name");
		user_fname.setBackground(SWTResourceManager.getColor(255, 250, 205));
		user_fname.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		user_fname.setTextLimit(200);

		Label lblLastName = new Label(composite_user, SWT.NONE);
		lblLastName.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblLastName.setText("&Last Name:");

		user_lname = new Text(composite_user, SWT.BORDER);
		user_lname.addModifyListener(this);
		user_lname.setToolTipText("Enter your Last Name");
		user_lname.setBackground(SWTResourceManager.getColor(255, 250, 205));
		user_lname.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		user_lname.setTextLimit(200);

		Label lblPhoneNumber = new Label(composite_user, SWT.NONE);
		lblPhoneNumber.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblPhoneNumber.setText("P&hone Number:");

		user_phone = new Text(composite_user, SWT.BORDER);
		user_phone.addModifyListener(this);
		user_phone.setToolTipText("Enter your Phone Number (don't worry we only need it for support, we won't bug you)");
		user_phone.setBackground(SWTResourceManager.getColor(255, 250, 205));
		user_phone.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		user_phone.setTextLimit(25);

		Label lblAddrss = new Label(composite_user, SWT.NONE);
		lblAddrss.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblAddrss.setText("&Address 1:");

		user_address1 = new Text(composite_user, SWT.BORDER);
		user_address1.addModifyListener(this);
		user_address1.setToolTipText("Enter your Company's Address");
		user_address1.setBackground(SWTResourceManager.getColor(255, 250, 205));
		user_address1.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		user_address1.setTextLimit(200);

		Label lblAddress = new Label(composite_user, SWT.NONE);
		lblAddress.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblAddress.setText("A&ddress 2:");

		user_address2 = new Text(composite_user, SWT.BORDER);
		user_address2.addModifyListener(this);
		user_address2.setToolTipText("Continue to Enter your Company's Address (if needed)");
		// White instead of the required-field color, and it is the one field that
		// checkRequiredFields and validate skip, so it may stay empty.
		user_address2.setBackground(SWTResourceManager.getColor(SWT.COLOR_WHITE));
		user_address2.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		user_address2.setTextLimit(200);

		Label lblCity = new Label(composite_user, SWT.NONE);
		lblCity.setLayoutData(new GridData(SWT.RIGHT, SWT.TOP, false, false, 1, 1));
		lblCity.setText("&City:");

		user_city = new Text(composite_user, SWT.BORDER);
		user_city.addModifyListener(this);
		user_city.setToolTipText("Enter your City");
		user_city.setBackground(SWTResourceManager.getColor(255, 250, 205));
		user_city.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		user_city.setTextLimit(200);

		Label lblState = new Label(composite_user, SWT.NONE);
		lblState.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblState.setText("&State:");

		user_state = new Text(composite_user, SWT.BORDER);
		user_state.addModifyListener(this);
		user_state.setToolTipText("Enter your State");
		user_state.setBackground(SWTResourceManager.getColor(255, 250, 205));
		user_state.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		user_state.setTextLimit(200);

		Label lblZipCode = new Label(composite_user, SWT.NONE);
		lblZipCode.setLayoutData(new GridData(SWT.RIGHT, SWT.TOP, true, true, 1, 1));
		lblZipCode.setText("&ZIP Code:");

		user_zip = new Text(composite_user, SWT.BORDER);
		user_zip.addModifyListener(this);
		user_zip.setToolTipText("Enter your ZIP Code");
		user_zip.setBackground(SWTResourceManager.getColor(255, 250, 205));
		user_zip.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		user_zip.setTextLimit(200);

		Label lblCountry = new Label(composite_user, SWT.NONE);
		lblCountry.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblCountry.setText("Cou&ntry:");

		user_country = new Text(composite_user, SWT.BORDER);
		user_country.addModifyListener(this);
		user_country.setToolTipText("Enter your Country");
		user_country.setBackground(SWTResourceManager.getColor(255, 250, 205));
		user_country.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		user_country.setTextLimit(200);

		Label horizontalSeparators = new Label(composite_user, SWT.SEPARATOR | SWT.HORIZONTAL);
		horizontalSeparators.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 2, 1));

		// Focus starts on the first password field because the email field above it cannot be
		// edited.
		user_pass.setFocus();

		Composite composite_bottom = new Composite(this, SWT.NONE);
		composite_bottom.setLayout(new RowLayout(SWT.HORIZONTAL));
		GridData gd_composite_bottom = new GridData(SWT.CENTER, SWT.CENTER, false, false, 3, 1);
		gd_composite_bottom.heightHint = 34;
		composite_bottom.setLayoutData(gd_composite_bottom);

		btnSubmit = new Button(composite_bottom, SWT.NONE);
		btnSubmit.setToolTipText("Submit your Registration");
		btnSubmit.setText("Submit Registration");
		// Starts disabled; only modifyText enables it, once every required field has a value and
		// the passwords match.
		btnSubmit.setEnabled(false);
		btnSubmit.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
				widgetSelected(e);
			}
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Checks run cheapest first: presence, then trimmed password match, then validate,
				// which stops at the first too-short field; any failure shows one error and keeps
				// the form open.
				if( !checkRequiredFields()) {
					LMUiUtils.error("Not all required fields have been filled in." );
					return;
				}

				if(user_pass.getText().trim().equals(user_pass2.getText().trim())==false) {
					LMUiUtils.error( "Password fields do not match" );
					return;
				}

				if( !validate())
					return;

				// Saved before the request is made, so the email is stored even if registration
				// then fails.
				savePrefs();

				int op_return;
				String email = user_email.getText().trim();

				// In test mode no request is sent and the result is fixed at 3, so the flow goes
				// straight to the branch that shows that code's message and closes with 3.
				if (!LMStartDialog.testMode) {
					ProductValues productValues = LMData.getProductValues();
					Runner r = new Runner(email,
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
							productValues.getSource(),
							productValues.getFullVersion());
					// Runner.run writes op_return, and it is read here after makeProgressDisplay
					// returns.
					NitroUiUtilities.makeProgressDisplay(r,true,getShell());
					op_return = r.op_return;
				} else {
					op_return = 3;
				}

				// Result dispatch: 0 reports success and closes with 0; 26 goes to the no-connect
				// handler and leaves the form open; 3 shows its message and closes with 3; other
				// codes close with 0 if NLMErrors calls them informational, otherwise they show an
				// error and leave the form open for correction.
				if(op_return==0) {
					LMUiUtils.message(  "Successfully registered user " + email );
					if (wrapper != null) {
						wrapper.closeMe(0);
					}
				} else if(op_return == 26) {
					LMUiUtils.handleNoConnect();
				} else if(op_return == 3) {
					LMUiUtils.message(NLMErrors.responseToString(op_return));
					if (wrapper != null) {
						wrapper.closeMe(3);
					}
				} else {
					if (NLMErrors.isInfoMessage(op_return)) {
						LMUiUtils.message(NLMErrors.responseToString(op_return));
						// For info messages we'll also close out the window,
						// since no further action is necessary
						if (wrapper != null) {
							wrapper.closeMe(0);
						}
					} else {
						LMUiUtils.error(NLMErrors.responseToString(op_return));
					}
				}
			}
		});
		// Cancel closes with 0, the same code as a successful registration, so the close code by
		// itself does not tell the two apart.
		btnCancel = new Button(composite_bottom, SWT.NONE);
		btnCancel.setText("Cancel");
		btnCancel.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				if (wrapper != null) {
					wrapper.closeMe(0);
				}
			}
		});

		// setText fires modifyText, which touches btnSubmit, so this has to stay after the submit
		// button is created; doing it earlier would dereference a null button.
		if( LMData.getLastEmail() != null )
			user_email.setText(LMData.getLastEmail());

		// Makes Enter anywhere in the shell trigger submit, which lands in widgetDefaultSelected
		// above.
		getShell().setDefaultButton( btnSubmit );
	}

	/**
	 * Empty override so this Composite subclass can be built without SWT's subclass check.
	 */
	protected void checkSubclass() {
		// Disable the check that prevents subclassing of SWT components
	}

	@Override
	public String getTitle() {
		return "New User Registration";
	}

	@Override
	public void modifyText( ModifyEvent e ) {
		// Two steps: first enable from the required-field check, then a password mismatch forces
		// it off again. For example, "secret" and "secret " match after trimming and keep their
		// normal color, while "secret" and "secreT" turn both fields red and disable submit.
		btnSubmit.setEnabled(checkRequiredFields());
		if(user_pass.getText().trim().equals(user_pass2.getText().trim())==false) {
			user_pass.setBackground(SWTResourceManager.getColor(255, 0, 0));
			user_pass2.setBackground(SWTResourceManager.getColor(255, 0, 0));
			btnSubmit.setEnabled(false);
		} else {
			user_pass.setBackground(SWTResourceManager.getColor(255, 250, 205));
			user_pass2.setBackground(SWTResourceManager.getColor(255, 250, 205));
		}
	}

	/**
	 * Returns false at the first required field without a value, in form order; user_address2 is
	 * deliberately absent from the list.
	 */
	protected boolean checkRequiredFields() {
		if( !LMUiUtils.hasValue(user_email))
			return false;
		if( !LMUiUtils.hasValue(user_pass))
			return false;
		if( !LMUiUtils.hasValue(user_pass2))
			return false;
		if( !LMUiUtils.hasValue(user_company))
			return false;
		if( !LMUiUtils.hasValue(user_fname))
			return false;
		if( !LMUiUtils.hasValue(user_lname))
			return false;
		if( !LMUiUtils.hasValue(user_phone))
			return false;
		if( !LMUiUtils.hasValue(user_address1))
			return false;
		if( !LMUiUtils.hasValue(user_city))
			return false;
		if( !LMUiUtils.hasValue(user_state))
			return false;
		if( !LMUiUtils.hasValue(user_zip))
			return false;
		if( !LMUiUtils.hasValue(user_country))
			return false;

		return true;
	}

	/**
	 * Each rule focuses the first failing field and shows one error before returning false.
	 * Lengths are counted after trimming: a first name of "  Al " trims to 2 characters and fails
	 * the minimum of 3, while " Bob" passes. The email is checked untrimmed here even though the
	 * trimmed value is what is sent.
	 */
	protected boolean validate() {
		if( LMUiUtils.validateEmail(user_email.getText())==false) {
			user_email.setFocus();
			LMUiUtils.error( "Invalid email address" );
			return false;
		}
		// Minimum trimmed lengths in order: password 5, company 5, first name 3, last name 2,
		// phone 8, address 8, city 2, state 2, zip 5, country 2.
		if( user_pass.getText().trim().length()<5) {
			user_pass.setFocus();
			LMUiUtils.error( "Password must be at least 5 characters long" );
			return false;
		}
		if( user_company.getText().trim().length()<5) {
			user_company.setFocus();
			LMUiUtils.error( "Company must be at least 5 characters long" );
			return false;
		}
		if( user_fname.getText().trim().length()<3) {
			user_fname.setFocus();
			LMUiUtils.error( "First name must be at least 3 characters long" );
			return false;
		}
		if( user_lname.getText().trim().length()<2) {
			user_lname.setFocus();
			LMUiUtils.error( "Last name must be at least 2 characters long" );
			return false;
		}
		if( user_phone.getText().trim().length()<8) {
			user_phone.setFocus();
			LMUiUtils.error( "Phone number must be at least 8 characters long" );
			return false;
		}
		if( user_address1.getText().trim().length()<8) {
			user_address1.setFocus();
			LMUiUtils.error( "Address must be at least 8 characters long" );
			return false;
		}
		if( user_city.getText().trim().length()<2) {
			user_city.setFocus();
			LMUiUtils.error( "City must be at least 2 characters long" );
			return false;
		}
		if( user_state.getText().trim().length()<2) {
			user_state.setFocus();
			LMUiUtils.error( "State must be at least 2 characters long" );
			return false;
		}
		if( user_zip.getText().trim().length()<5) {
			user_zip.setFocus();
			LMUiUtils.error( "Zip must be at least 5 characters long" );
			return false;
		}
		if( user_country.getText().trim().length()<2) {
			user_country.setFocus();
			LMUiUtils.error( "Country must be at least 2 characters long" );
			return false;
		}
		return true;
	}

	@Override
	public void setWrapper(WrapperDialog wrapper) {
		this.wrapper = wrapper;
	}

	/**
	 * Stores the trimmed email only when no last email is saved yet, so an already stored address
	 * is never overwritten here.
	 */
	protected void savePrefs() {
		if( user_email != null ) {
			if( LMData.getLastEmail() == null )
				LMData.setLastEmail(user_email.getText().trim());
		}
	}

	/**
	 * Carries copies of the trimmed field values so run works only on these strings and never
	 * reads the widgets, then exposes the createUser result in op_return for the submit handler.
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
		 * Result code of createUser; it keeps its default of 0 until run assigns it.
		 */
		int op_return;

		public Runner(String email, String password, String firstName, String lastName,
				String phone, String address1, String address2, String city,
				String state, String zip, String country, String company,
				String source, String version) {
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

		@Override
		public void setDialog(IProgressDisplay dlg) {
			this.dlg = dlg;
		}

		@Override
		public void run() {
			try {
				// Gives the user a status line while the request is in progress.
				dlg.setMessage("Registering new user...");

				// Sends all contact fields plus the product source and full version taken from
				// LMData.getProductValues; the remaining arguments are fixed, two of them null and
				// one the constant 2.
				op_return = LicenseClientProvider.getLM().createUser(
						email, password, firstName, lastName, phone, address1, address2, city, state, zip, country, company,
						source, null, version, "NitroMation OSGi", 2, null );

				// Only code 26 marks the provider's connection as failed; every other code, error
				// results included, counts as a successful connection.
				if (op_return == 26)
					LicenseClientProvider.setConnectFail();
				else
					LicenseClientProvider.setConnectSucceed();

				// Closes the progress display and passes it the same result code that op_return
				// now holds.
				dlg.closeMe(op_return);

			}
			catch (Throwable t) {
				// Any Throwable from the request or the display is reported through errorStatic
				// under the title "Registration error" and does not leave run.
				NitroUiUtilities.errorStatic("Registration error", t);
			}
		}

	}
}
