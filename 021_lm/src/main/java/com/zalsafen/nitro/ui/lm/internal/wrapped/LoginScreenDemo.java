/*
 * Builds the SWT form for requesting a demo license and handles the whole request flow. Typing in
 * either field re-evaluates whether the button can be used. Clicking it validates the email,
 * stores it, and runs a registration check. If the check passes, getLicense runs a Runner under a
 * progress display, which calls the license client. getLicense then turns the returned code into a
 * wrapper close code, a message, or an error on the status label. A WrapperDialog set through
 * setWrapper hosts the form, and every close call first checks that it is present.
 */
package com.zalsafen.nitro.ui.lm.internal.wrapped;

import com.zalsafen.lm.loaders.LicenseClientProvider;
import com.zalsafen.nitro.client.license.NLMErrors;
import com.zalsafen.nitro.common.ProductValues;
import com.zalsafen.nitro.ui.common.IProgressDisplay;
import com.zalsafen.nitro.ui.common.NitroUiUtilities;
import com.zalsafen.nitro.ui.common.ProgressRunnable;
import com.zalsafen.nitro.ui.lm.LMData;
import com.zalsafen.nitro.ui.lm.internal.DOMUtils;
import com.zalsafen.nitro.ui.lm.internal.DialogContents;
import com.zalsafen.nitro.ui.lm.internal.LMUiUtils;
import com.zalsafen.nitro.ui.lm.internal.LicenseStatusRunner;
import com.zalsafen.nitro.ui.lm.internal.RegistrationCheck;
import com.zalsafen.nitro.ui.lm.internal.WrapperDialog;
import com.zalsafen.nitro.ui.lm.internal.data.LicenseStatusOutput;
import com.zalsafen.nitro.ui.lm.internal.dialog.DemoRequestSentDialog;
import com.zalsafen.nitro.ui.lm.internal.dialog.LicenseStatusCorrobDialog;
import com.zalsafen.nitro.ui.lm.internal.dialog.LicenseStatusDialog;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import javax.xml.parsers.DocumentBuilder;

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
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Text;
import org.eclipse.wb.swt.SWTResourceManager;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Acts as both the dialog content and the modify listener for its own two text fields, so every
 * edit in either field reaches modifyText.
 */
public class LoginScreenDemo extends Composite implements DialogContents, ModifyListener {
	/**
	 * Stays null until setWrapper is called, which is why each closeMe call in this class is
	 * guarded by a null check.
	 */
	private WrapperDialog wrapper;
	
	private Text txtEmail;
	private Text txtPassword;
	protected Label lblStatusMessage;
	protected Button btnGetLicense;
	/**
	 * A hand cursor created once in the constructor and shown only while the pointer is over the
	 * back label.
	 */
	protected Cursor cursor;

	/**
	 * Create the composite.
	 * @param parent
	 * @param style
	 */
	public LoginScreenDemo(Composite parent, int style) {
		super(parent, style);
		// Each row has four cells. The unnamed empty labels only fill cells so that later widgets
		// land in the intended columns, so adding or removing one shifts every widget after it.
		setLayout(new GridLayout(4, false));
		
		Label lblNewLabel_2 = new Label(this, SWT.NONE);
		
		Label lblTitle = new Label(this, SWT.NONE);
		lblTitle.setFont(SWTResourceManager.getFont("Arial", 15, SWT.NORMAL));
		lblTitle.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, false, false, 2, 1));
		lblTitle.setText("Request DEMO License");
		new Label(this, SWT.NONE);
		new Label(this, SWT.NONE);
		
		Label lblNewLabel = new Label(this, SWT.NONE);
		new Label(this, SWT.NONE);
		new Label(this, SWT.NONE);
		new Label(this, SWT.NONE);
		
		Label lblCompanyEmail = new Label(this, SWT.NONE);
		lblCompanyEmail.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblCompanyEmail.setText("Corporate eMail");
		
		this.txtEmail = new Text(this, SWT.BORDER);
		this.txtEmail.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		this.txtEmail.setBackground(SWTResourceManager.getColor(255, 250, 205));
		// Both fields cap input at 100 characters, the same limit the password field uses.
		this.txtEmail.setTextLimit(100);
		this.txtEmail.addModifyListener(this);
		
		Label lblNewLabel_1 = new Label(this, SWT.NONE);
		GridData gd_lblNewLabel_1 = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gd_lblNewLabel_1.widthHint = 20;
		lblNewLabel_1.setLayoutData(gd_lblNewLabel_1);
		new Label(this, SWT.NONE);
		
		Label lblPassword = new Label(this, SWT.NONE);
		lblPassword.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblPassword.setText("password");
		
		this.txtPassword = new Text(this, SWT.PASSWORD | SWT.BORDER);
		this.txtPassword.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		this.txtPassword.setToolTipText("Enter the Password you registered with");
		this.txtPassword.setBackground(SWTResourceManager.getColor(255, 250, 205));
		this.txtPassword.setTextLimit(100);
		this.txtPassword.addModifyListener(this);
		
		new Label(this, SWT.NONE);
		new Label(this, SWT.NONE);
		
		Link lnkChangePassword = new Link(this, SWT.NONE);
		lnkChangePassword.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lnkChangePassword.setText("<a>Change Password</a>");
		lnkChangePassword.addSelectionListener(new SelectionAdapter(){
			@Override
			public void widgetSelected(SelectionEvent e) {
				lblStatusMessage.setText("");
				// The change-password link still requires a valid email first, and on failure it
				// sets focus and shows the error through validateReset.
				if (!validateReset())
					return;
				String email = txtEmail.getText().trim();
				// launch the wrapper dialog
				WrapperDialog.run(getShell(), ChangePassword.class);
			}});
		
		Link lnkForgotPassword = new Link(this, SWT.NONE);
		lnkForgotPassword.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lnkForgotPassword.setText("<a>Forgot Password</a>");
		lnkForgotPassword.addSelectionListener(new SelectionAdapter(){
			@Override
			public void widgetSelected(SelectionEvent e) {
				lblStatusMessage.setText("");
				if (!validateReset())
					return;
				// Sends a reset request for the trimmed email, and the result is reported in the
				// same red status label.
				LMUiUtils.sendPasswordReset(txtEmail.getText().trim(), lblStatusMessage);
			}});
		
		new Label(this, SWT.NONE);
		new Label(this, SWT.NONE);
		
		// The link listeners above read this field only when they fire, which happens after
		// construction, so they see it already assigned.
		lblStatusMessage = new Label(this, SWT.NONE);
		lblStatusMessage.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 2, 1));
		lblStatusMessage.setForeground(SWTResourceManager.getColor(SWT.COLOR_RED));
		
		Label label = new Label(this, SWT.NONE);
		
		// back button
		this.cursor = new Cursor(getDisplay(), SWT.CURSOR_HAND);
		Label lblBack = new Label(this, SWT.NONE);
		lblBack.setImage(SWTResourceManager.getImage(LoginScreenDemo.class, "/images/fa-chevron-circle-left_24.png"));
		lblBack.addMouseTrackListener(new MouseTrackAdapter() {
			@Override
			public void mouseEnter(MouseEvent e) {
				Control widget = (Control)e.getSource();
				widget.setCursor(cursor);
			}
			@Override
			public void mouseExit(MouseEvent e) {
				Control widget = (Control)e.getSource();
				widget.setCursor(null);
			}
			@Override
			public void mouseHover(MouseEvent e) {
			}
		});
		// Clicking the back label closes the wrapper with a null code, unlike the numeric codes
		// passed by getLicense.
		lblBack.addMouseListener(new MouseAdapter(){
			@Override
			public void mouseUp(MouseEvent e) {
				if (wrapper != null)
					wrapper.closeMe(null);
			}});
		
		this.btnGetLicense = new Button(this, SWT.NONE);
		this.btnGetLicense.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, false, false, 2, 1));
		this.btnGetLicense.setText("GET DEMO License");
		this.btnGetLicense.setToolTipText("Send a Demo License Request");
		// Starts disabled and is enabled by modifyText once both fields are non-empty.
		this.btnGetLicense.setEnabled(false);
		this.btnGetLicense.addSelectionListener(new SelectionAdapter(){
			@Override
			public void widgetSelected(SelectionEvent e) {
				lblStatusMessage.setText("");
				if (!validate())
					return;
				String email = txtEmail.getText().trim();
				String pwd = txtPassword.getText().trim();
				
				// The email is stored before the registration check, so it is kept even when the
				// check stops the request.
				savePrefs();
				
				RegistrationCheck regCheck = new RegistrationCheck(getShell(), email);
				regCheck.check();
				// Only a resultDirection of exactly 1 continues to the license request; any other
				// value ends the click with no further action here.
				if (regCheck.resultDirection != 1)
					return;
				// A click from this form never asks to queue for a license.
				getLicense(email, pwd, false);
			}
			// Pressing Enter in the default-button position runs the same path as a click.
			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
				widgetSelected(e);
			}});

		new Label(this, SWT.NONE);
		
		// make sure "Get License" is the default in this dialog
		this.getShell().setDefaultButton(this.btnGetLicense);
		
		// load the last used email if found; otherwise set focus to the email field
		String prevEmail = LMData.getLastEmail();
		// A remembered email is filled in and focus moves to the password field; otherwise the
		// user starts in the email field.
		if (prevEmail != null){
			this.txtEmail.setText(prevEmail);
			this.txtPassword.setFocus();
		}
		else
			this.txtEmail.setFocus();
	}

	@Override
	protected void checkSubclass() {
		// Disable the check that prevents subclassing of SWT components
	}

	@Override
	public String getTitle() {
		return "DEMO License Request";
	}

	@Override
	/** Update the status of the "Get License" button */
	public void modifyText(ModifyEvent e) {
		// Recomputed on every edit, so clearing either field disables the button again.
		this.btnGetLicense.setEnabled(this.checkRequiredFields());
	}
	
	/**
	 * Checks presence only; the email format is checked later by validate when the button is
	 * clicked.
	 */
	protected boolean checkRequiredFields() {
		if (!LMUiUtils.hasValue(this.txtEmail))
			return false;
		if (!LMUiUtils.hasValue(this.txtPassword))
			return false;
		return true;
	}
	
	protected boolean validate() {
		if (!LMUiUtils.validateEmail(this.txtEmail.getText())) {
			this.txtEmail.setFocus();
			LMUiUtils.error("Invalid email address", this.lblStatusMessage);
			return false;
		}
		return true;
	}
	
	/** Get a license
	 * @param email the user's email address
	 * @param password
	 * @param useQueue whether or not to queue if a license isn't available
	 */
	public void getLicense(String email, String password, boolean useQueue) {
		// The Runner performs the client call, and its result is read right after
		// makeProgressDisplay returns.
		ProductValues data = LMData.getProductValues();
		Runner runner = new Runner(email, password, useQueue, data);
		int result;
		NitroUiUtilities.makeProgressDisplay(runner, true, this.getShell());
		result = runner.result;
		// Close codes used here: -1 after success, a sent demo request, or an informational
		// result; 1 when the user declines to retry an unknown user; 6 for results 25 and 59.
		if (result==0) {
			if (wrapper != null)
				this.wrapper.closeMe(-1);
		}
		else if (result == 26)
			LMUiUtils.handleNoConnect();
		else if (result == 3)
			LMUiUtils.handleConfirmationRequired(email);
		else if (result == 15) {
			// Answering Yes keeps the dialog open and moves focus back to the email field so
			// another user can be entered.
			MessageBox dlg = new MessageBox(this.getParent().getShell(), SWT.ICON_QUESTION | SWT.YES | SWT.NO);
			dlg.setText("Unknown User");
			dlg.setMessage("User does not exist.  Do you want to try a different user, or register the user for the first time?");
			if (dlg.open() == SWT.NO) {
				if (wrapper != null)
					this.wrapper.closeMe(1);
			}
			else
				this.txtEmail.setFocus();
		}
		else if (result == 23) {
			DemoRequestSentDialog.run();
			if (wrapper != null)
				this.wrapper.closeMe(-1);
		}
		else if ((result==25 || result == 59) && wrapper != null) {
			this.wrapper.closeMe(6);
		}
		else if (result==5 || result == 72) { 
			LMUiUtils.message(NLMErrors.responseToString(result));
			if (wrapper != null)
				this.wrapper.closeMe(-1);
		}
		else if (NLMErrors.isInfoMessage(result)) {
			LMUiUtils.message(NLMErrors.responseToString(result));
			if (wrapper != null)
				this.wrapper.closeMe(-1);
		}
		else
			LMUiUtils.error(NLMErrors.responseToString(result), this.lblStatusMessage);
	}

	/**
	 * Wraps the license call so it can run under the progress display; the display passes itself
	 * in through setDialog before run uses it.
	 */
	private class Runner implements ProgressRunnable {
		String email;
		String password;
		boolean useQueue;
		ProductValues vals;
		IProgressDisplay dlg;
		/**
		 * Defaults to 0, the value getLicense treats as success, and keeps that value if run
		 * catches an exception before assigning it.
		 */
		int result;
		
		public Runner(String email, String password, boolean useQueue, ProductValues vals) {
			this.email = email;
			this.password = password;
			this.useQueue = useQueue;
			this.vals = vals;
		}
		
		@Override
		public void setDialog(IProgressDisplay dlg) {
			this.dlg = dlg;
		}

		@Override
		public void run() {
			try {
				dlg.setMessage("Getting license...");
				// The third argument is passed as null. Product code, full version, default days
				// and source all come from the ProductValues captured when the Runner was built.
				result = LicenseClientProvider.getLM().getLicense(email, password, null, vals.getProductCode(), vals.getFullVersion(), vals.getDefaultDays(), vals.getSource(), this.useQueue);
				// Records the connection outcome for the client provider: code 26 marks a failure,
				// and every other code marks success.
				if (result == 26)
					LicenseClientProvider.setConnectFail();
				else
					LicenseClientProvider.setConnectSucceed();
				// Closes the progress display with the same result code. On the exception path
				// below, the display is not closed here.
				dlg.closeMe(result);
			}
			catch (Throwable t) {
				NitroUiUtilities.errorStatic("Get License error", t);
			}			
		}
	}

	@Override
	public void setWrapper(WrapperDialog wrapper) {
		this.wrapper = wrapper;
	}
	
	/** save the email address */
	protected void savePrefs() {
		// Stores the trimmed email, so leading and trailing spaces are not remembered.
		if (txtEmail != null)
			LMData.setLastEmail(this.txtEmail.getText().trim());
	}

	/**
	 * Parses an XML status reply, reading only the first output element. It then either runs
	 * corroboration and calls itself again with loop increased by one, reports an error, or shows
	 * the license status.
	 */
	public void handleNoLicenses(String output, String email, String password, String company, String prodCode,  ProductValues vals, int loop) {
		try {
			DOMUtils util = new DOMUtils();
			// Converts the string with the platform default charset before it is parsed.
			InputStream is = new ByteArrayInputStream(output.getBytes());
			DocumentBuilder builder = util.getDocBuilder();
			Document doc = builder.parse(is);
			Element line = (Element)doc.getElementsByTagName("output").item(0);
			LicenseStatusOutput data = LicenseStatusOutput.parseXML(util, line);
			if (data.isCorrobNeeded()) {
				// Starting from loop 0, corroboration can run for loops 0, 1 and 2; a reply
				// needing it again at loop 3 shows this error instead.
				if (loop > 2) {
					LMUiUtils.error("Exceeded limit on number of attempts to get license statuses.  Exiting...", this.lblStatusMessage);
					return;
				}
				String corrobotationID = LicenseStatusCorrobDialog.run(data, email, null);
				// A null ID from the dialog ends the flow without any message.
				if (corrobotationID == null)
					return;
				LicenseStatusRunner runner = new LicenseStatusRunner(email, password, company, vals.getProductCode(), prodCode, corrobotationID);
				// Runs the status request under a progress display with no parent shell, then
				// reads the runner's output.
				NitroUiUtilities.makeProgressDisplay(runner, true, null);
				String output2 = runner.getOutput();
				int retries = loop + 1;
				if (output2 == null) {
					LMUiUtils.error("No data received from license status service.", this.lblStatusMessage);
					return;
				}
				else
					handleNoLicenses(output2, email, password, company, prodCode, vals, retries);
			}
			else if (data.getError() != null)
				LMUiUtils.error("An error occurred getting the license status: " + data.getError(), this.lblStatusMessage);
			else {
				// When licenses are available the user is only told to retry; otherwise the status
				// details are shown in their own dialog.
				if (data.isLicensesAvailable())
					LMUiUtils.message("There are currently licenses available for your company; please try to get a license again.");
				else
					LicenseStatusDialog.run(data);
			}
		} catch (Exception e) {
			// Parse and dialog failures are only printed, so the user sees no message for them.
			e.printStackTrace();
		}
	}

	/**
	 * Applies the same email check as validate and is used by both password links.
	 */
	protected boolean validateReset() {
		if (!LMUiUtils.validateEmail(this.txtEmail.getText())) {
			this.txtEmail.setFocus();
			LMUiUtils.error("Invalid email address", this.lblStatusMessage);
			return false;
		}
		return true;
	}
}
