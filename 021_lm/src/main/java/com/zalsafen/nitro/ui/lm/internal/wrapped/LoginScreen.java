/*
 * Builds an SWT form that requests a purchased license using an email address, a password and a
 * corporate ID, and runs the request behind a progress display. Every edit to the three fields
 * decides whether the request button is enabled. Pressing it validates the email, saves it, runs a
 * registration check, and then getLicense runs Runner and branches on the integer code it returns.
 * Some codes lead to a license status query, whose XML handleNoLicenses parses and may query again
 * with a corroboration password. The hosting dialog comes in through setWrapper, and every close
 * step is skipped while it is null.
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
import com.zalsafen.nitro.ui.lm.internal.dialog.LicenseStatusCorrobDialog;
import com.zalsafen.nitro.ui.lm.internal.dialog.LicenseStatusDialog;
import com.zalsafen.nitro.ui.lm.internal.dialog.ProxyLoginPasswordDialog;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.net.Authenticator;
import java.net.PasswordAuthentication;
import java.util.Map;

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
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class LoginScreen extends Composite implements DialogContents, ModifyListener {
	/**
	 * Hosting dialog used to close this screen with a result value; it stays null until setWrapper
	 * is called, so every use is guarded.
	 */
	private WrapperDialog wrapper;
	private Text txtEmail;
	private Text txtPassword;
	private Text txtCorpid;
	/**
	 * Receives the error or status text; each action clears it before it runs, so only the latest
	 * outcome shows.
	 */
	protected Label lblStatusMessage;
	protected Button btnGetLicense;
	/**
	 * Hand cursor created once in the constructor and shared by the back-arrow hover handlers.
	 */
	protected Cursor cursor;
	/**
	 * Create the composite.
	 * @param parent
	 * @param style
	 */
	public LoginScreen(Composite parent, int style) {
		super(parent, style);
		// Four-column grid; the unnamed empty labels are spacers that fill cells so each real
		// widget lands in its column, and adding or removing one shifts every later widget. For
		// example, the first row is spacer, title spanning 2, spacer, which makes 4 cells.
		GridLayout gridLayout = new GridLayout(4, false);
		setLayout(gridLayout);
		
		Label label_2 = new Label(this, SWT.NONE);
		
		Label lblRequestAPurchased = new Label(this, SWT.NONE);
		lblRequestAPurchased.setFont(SWTResourceManager.getFont("Arial", 15, SWT.NORMAL));
		lblRequestAPurchased.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, false, false, 2, 1));
		lblRequestAPurchased.setText("Request a PURCHASED LICENSE");
		
		Label label_3 = new Label(this, SWT.NONE);
		
		Label label_4 = new Label(this, SWT.NONE);
		
		Label label = new Label(this, SWT.NONE);
		
		Label label_11 = new Label(this, SWT.NONE);
		
		Label label_12 = new Label(this, SWT.NONE);
		
		Label label_13 = new Label(this, SWT.NONE);
		
		Label label_14 = new Label(this, SWT.NONE);
		
		Label label_1 = new Label(this, SWT.NONE);
		label_1.setLayoutData(new GridData(SWT.END, SWT.CENTER, false, false, 1, 1));
		label_1.setText("Corporate eMail");
		
		txtEmail = new Text(this, SWT.BORDER);
		txtEmail.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		txtEmail.setBackground(SWTResourceManager.getColor(255, 250, 205));
		txtEmail.setTextLimit(100);
		// Each of the three text fields registers this screen as its modify listener, so
		// modifyText re-checks the required fields on every keystroke.
		txtEmail.addModifyListener(this);
		
		Label label_6 = new Label(this, SWT.NONE);
		GridData gd_label_6 = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gd_label_6.widthHint = 20;
		label_6.setLayoutData(gd_label_6);
		
		Label label_8 = new Label(this, SWT.NONE);
		
		Label lblPassword = new Label(this, SWT.NONE);
		lblPassword.setLayoutData(new GridData(SWT.END, SWT.CENTER, false, false, 1, 1));
		lblPassword.setText("password");
		
		txtPassword = new Text(this, SWT.BORDER | SWT.PASSWORD);
		txtPassword.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		txtPassword.setToolTipText("Enter the Password you registered with");
		txtPassword.setBackground(SWTResourceManager.getColor(255, 250, 205));
		txtPassword.setTextLimit(100);
		txtPassword.addModifyListener(this);
		
		Label label_20 = new Label(this, SWT.NONE);
		
		Label label_21 = new Label(this, SWT.NONE);
		
		Link link = new Link(this, SWT.NONE);
		link.setLayoutData(new GridData(SWT.END, SWT.CENTER, false, false, 1, 1));
		link.setText("<a>Change Password</a>");
		// The Change Password link first requires a valid email, then opens the ChangePassword
		// contents in a new WrapperDialog on this shell.
		link.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent event) {
				{
					lblStatusMessage.setText("");
					if (!validateReset())
						return;
					
					String email = txtEmail.getText().trim();
					
					WrapperDialog.run(getShell(), ChangePassword.class);
				}
			}
		});
		
		Link link_1 = new Link(this, SWT.NONE);
		link_1.setLayoutData(new GridData(SWT.END, SWT.CENTER, false, false, 1, 1));
		link_1.setText("<a>Forgot Password</a>");
		// The Forgot Password link sends a reset for the trimmed email once it passes the same
		// email check, and reports through the status label.
		link_1.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				lblStatusMessage.setText("");
				if (!validateReset())
					return;
				
				String email = txtEmail.getText().trim();
				LMUiUtils.sendPasswordReset(email, lblStatusMessage);
			}
		});
		
		Label label_15 = new Label(this, SWT.NONE);
		
		Label label_16 = new Label(this, SWT.NONE);

		Label label_5 = new Label(this, SWT.NONE);
		label_5.setLayoutData(new GridData(SWT.END, SWT.CENTER, false, false, 1, 1));
		label_5.setText("License CORP_ID");
		
		// The corporate ID is masked like the password and limited to 20 characters.
		txtCorpid = new Text(this, SWT.PASSWORD | SWT.BORDER);
		txtCorpid.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		txtCorpid.addModifyListener(this);
		txtCorpid.setFont(SWTResourceManager.getFont("Arial", 13, SWT.NORMAL));
		txtCorpid.setBackground(SWTResourceManager.getColor(152, 251, 152));
		txtCorpid.setToolTipText("This is the CORPORATE ID given to you when you Purcahsed the Software, or it may have been given to you by another user.");
		txtCorpid.setTextLimit(20);
		
		Label label_31 = new Label(this, SWT.NONE);
		
		Label label_19 = new Label(this, SWT.NONE);
		
		lblStatusMessage = new Label(this, SWT.NONE);
		lblStatusMessage.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 2, 1));
		lblStatusMessage.setForeground(SWTResourceManager.getColor(SWT.COLOR_RED));
		
		Label label_32 = new Label(this, SWT.NONE);
		
		cursor = new Cursor(getDisplay(), SWT.CURSOR_HAND);
		
		Label label_status = new Label(this, SWT.NONE);
		label_status.setImage(SWTResourceManager.getImage(LoginScreen.class, "/images/fa-chevron-circle-left_24.png"));
		// Shows the hand cursor while the pointer is over the back arrow, and setting null on exit
		// restores the default cursor.
		label_status.addMouseTrackListener(new MouseTrackAdapter() {
			@Override
			public void mouseEnter(MouseEvent e) {
				Control ctrl = (Control) e.getSource();
				ctrl.setCursor(cursor);
			}
			@Override
			public void mouseExit(MouseEvent e) {
				Control ctrl = (Control) e.getSource();
				ctrl.setCursor(null);
			}
			@Override
			public void mouseHover(MouseEvent e) {
			}
		});
		// Releasing the mouse on the back arrow closes the wrapper with a null result.
		label_status.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseUp(MouseEvent e) {
				if (wrapper!=null)
					wrapper.closeMe(null);
			}
		});
		
		btnGetLicense = new Button(this, SWT.NONE);
		btnGetLicense.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, false, false, 2, 1));
		btnGetLicense.setText("GET License");
		btnGetLicense.setToolTipText("Send a License Request");
		// Starts disabled; modifyText enables it only once all three fields have a value.
		btnGetLicense.setEnabled(false);
		btnGetLicense.addSelectionListener(new SelectionAdapter() {
			// Default selection, such as Enter in a field, is routed to the same handler as a
			// click.
			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
				widgetSelected(e);
			}
			
			@Override
		public void widgetSelected(SelectionEvent arg0) {
				lblStatusMessage.setText("");
				if (!validate())
					return;
				
				String email = txtEmail.getText().trim();
				String password = txtPassword.getText().trim();
				String corpid = txtCorpid.getText().trim();
				// save the settings - if this gets here, all the required values will be set
				savePrefs();
				// check to see if user is already registered before attempting to get a license
	    		RegistrationCheck registrationCheck = new RegistrationCheck(getShell(), email);
	    		registrationCheck.check();
	    		if (registrationCheck.resultDirection!=1) {
	    			return;
	    		}
				
				getLicense(email, password, corpid, false);
			}
		});
		
		Label label_5_1 = new Label(this, SWT.NONE);
		
		// Making this the shell's default button lets Enter trigger the request.
		getShell().setDefaultButton(btnGetLicense);
		
		// Pre-fills the last saved email and moves focus to the password, so a returning user
		// types only the remaining fields.
		if (LMData.getLastEmail()!=null) {
			txtEmail.setText(LMData.getLastEmail());
			txtPassword.setFocus();
		}
		else {
			txtEmail.setFocus();
		}
	}

	/**
	 * Left empty so that this Composite subclass is allowed by SWT.
	 */
	@Override
	protected void checkSubclass() {
		// Disable the check that prevents subclassing of SWT components
	}
	
	@Override
	public String getTitle() { return "License Request"; }

	/**
	 * Enables the request button exactly when checkRequiredFields passes.
	 */
	public void modifyText(ModifyEvent arg0) {
		btnGetLicense.setEnabled(checkRequiredFields());
	}
	
	/**
	 * All three fields must pass LMUiUtils.hasValue; the first empty one returns false.
	 */
	protected boolean checkRequiredFields() {
		if (!LMUiUtils.hasValue(txtEmail))
		  return false;
		
		if (!LMUiUtils.hasValue(txtPassword))
			return false;
		
		if (!LMUiUtils.hasValue(txtCorpid))
			return false;
		
		return true;
	}
	
	/**
	 * Only the email format is checked here; the password and corporate ID only need to be
	 * non-empty, which the button's enabled state already enforces.
	 */
	protected boolean validate() {
		if (!LMUiUtils.validateEmail(txtEmail.getText())) {
			txtEmail.setFocus();
			LMUiUtils.error("Invalid email address", lblStatusMessage);
			return false;
		}
		
		return true;
	}
	
	/**
	 * Runs a new Runner through makeProgressDisplay, then reads the code the runner stored and
	 * chooses the follow-up for that code.
	 */
	public void getLicense(String email, String password, String corpid, boolean useQueue) {
		ProductValues vals = LMData.getProductValues();
		Runner runner = new Runner(email, password, corpid, useQueue, vals);
		boolean canCancel = true;
		NitroUiUtilities.makeProgressDisplay(runner, canCancel, getShell());
		int opReturn = runner.opReturn;
		// A code of 0 closes the wrapper with -1.
		if (opReturn==0) {
			if (wrapper!=null)
				wrapper.closeMe(-1);
		}
		else if (opReturn==26) {
			LMUiUtils.handleNoConnect();
		}
		else if (opReturn==3) {
			LMUiUtils.handleConfirmationRequired(email);
		}
		else if (opReturn==15) {
			MessageBox mb = new MessageBox(getParent ().getShell (), SWT.ICON_QUESTION | SWT.YES | SWT.NO);
			mb.setText("Unknown User");
			mb.setMessage("User does not exist.  Do you want to try a different user, or register the user for the first time?");
			int opReturn2=mb.open();
			if (opReturn2==SWT.NO) {
				if (wrapper!=null)
					wrapper.closeMe(1);
			}
			else {
				txtEmail.setFocus();
			}
		}
		else if (opReturn==75) {
			MessageBox mb = new MessageBox(getParent ().getShell (), SWT.ICON_QUESTION | SWT.YES | SWT.NO);
			mb.setText("Queue Available");
			mb.setMessage("No free licenses are available for this product.\n\nYou may place a license request in queue.\n\nIf you place a license request in queue, you will receive an email when a license becomes available.\n\nDo you want to place a license request in queue?");
			int opReturn2=mb.open();
			if (opReturn2==SWT.YES) {
				getLicense(email, password, corpid, true);
			}
		}
		else if (opReturn==23) {
			LMUiUtils.error(NLMErrors.responseToString(opReturn), lblStatusMessage);
		}
		else if (opReturn==5 || opReturn==72) {
			// set the proxy information, if there is any
    		Map proxy = LicenseClientProvider.getProxy();
    		if (proxy!=null) {
    			String host = (String) proxy.get("host");
    			String port = null;
    			Object portObj = proxy.get("port");
    			// The port may be any object, so its string form is used.
    			if (portObj!=null)
    				port = portObj.toString();
    			String user = (String) proxy.get("user");
    			// A blank proxy user is treated as no user, so no password prompt appears.
    			if (user!=null && user.trim().length()==0)
    				user = null;
    			System.out.println("Loaded NitroLM Proxy for status dialog: host="+host+"  port="+port+"  user="+user);
	            if (host!=null)
	            	System.setProperty("https.proxyHost", host);
	            if (port!=null)
	            	System.setProperty("https.proxyPort", port);
	            if (user!=null) {
	            	String pswd = ProxyLoginPasswordDialog.run(getShell(), user);
	            	// A null password means the prompt gave none, so the wrapper is closed with -1
	            	// and the status query is skipped.
	            	if (pswd==null) {
	            		if (wrapper!=null)
	            			wrapper.closeMe(-1);
	            		// no pswd was given; return here to stop trying to get the license
	            		return;
	            	}
	            	// set the default authenticator here
	            	Authenticator.setDefault(new MyAuthenticator(user,pswd));
	            }
    		}    		
			
			// get the license mode
    		String licenseMode;
    		// The mode is "L" when the product's default days is positive and "F" otherwise; for
    		// example, 30 days gives "L" and 0 gives "F".
    		if (vals.getDefaultDays()>0) {
    			licenseMode = "L";
    		}
    		else {
    			licenseMode = "F";
    		}
    		// The last argument is null because the first status query carries no corroboration
    		// password.
    		LicenseStatusRunner runner2 = new LicenseStatusRunner(email, password, corpid, vals.getProductCode(), licenseMode, null);
    		NitroUiUtilities.makeProgressDisplay(runner2, true, getShell());
    		String xml = runner2.getOutput();
    		// close the dialog here
    		if (wrapper!=null)
    			wrapper.closeMe(-1);
    		if (xml==null) {
    			System.err.println("Error: No data received from license status service.");
    			LMUiUtils.error("No data received from license status service.\n\n"+NLMErrors.responseToString(opReturn), lblStatusMessage);
    			return;
    		}
    		// pass this off to the handler to verify it and process the status
    		handleNoLicenses(xml, email, password, corpid, licenseMode, vals, 0);
		}
		else if ((opReturn==25 || opReturn==59) && wrapper!=null) {
			wrapper.closeMe(6);
		}
		else if (NLMErrors.isInfoMessage(opReturn)) {
			LMUiUtils.error(NLMErrors.responseToString(opReturn), lblStatusMessage);
		}
		else {
			LMUiUtils.error(NLMErrors.responseToString(opReturn), lblStatusMessage);
		}
	}
	
	@Override
	public void setWrapper(WrapperDialog wrapper) {
		this.wrapper = wrapper;
	}
	
	/**
	 * Only the trimmed email is persisted; the password and corporate ID are never saved.
	 */
	protected void savePrefs() {
		if (txtEmail!=null) LMData.setLastEmail(txtEmail.getText().trim());
	}
	
	/**
	 * Parses the status XML, takes the first "output" element, and acts on the parsed result; any
	 * exception from parsing or the dialogs is caught and printed.
	 */
	public void handleNoLicenses(String xml, String email, String password, String corpid, String licenseMode, ProductValues vals, int tries) {
		try {
			DOMUtils domUtils = new DOMUtils();
			InputStream is = new ByteArrayInputStream(xml.getBytes());
			DocumentBuilder docBuilder = domUtils.getDocBuilder();
			Document doc = docBuilder.parse(is);
			NodeList nl = doc.getElementsByTagName("output");
			Node n = nl.item(0);
			LicenseStatusOutput output = LicenseStatusOutput.parseXML(domUtils, (Element) n);
			// The tries counter starts at 0, and the limit allows prompts at tries 0, 1 and 2.
			// Tracing it: 0 re-queries and recurses with 1, then 2, then 3, and the call with 3
			// reports the error, so at most three corroborated re-queries happen.
			if (output.isCorrobNeeded()) {
				if (tries>2) {
					LMUiUtils.error("Exceeded limit on number of attempts to get license statuses.  Exiting...", lblStatusMessage);
					return;
				}
				String pswd = LicenseStatusCorrobDialog.run(output, email, null);
				// A null password from the corroboration dialog stops processing silently.
				if (pswd==null)
					return;
				
				LicenseStatusRunner runner2 = new LicenseStatusRunner(email, password, corpid, vals.getProductCode(), licenseMode, pswd);
		        // This progress display is given a null shell, unlike the one in getLicense.
		        NitroUiUtilities.makeProgressDisplay(runner2, true, null);
				String xml2 = runner2.getOutput();
				if (xml2==null) {
					LMUiUtils.error("No data received from license status service.", lblStatusMessage);
	    			return;
				}
				
				tries++;
				handleNoLicenses(xml2, email, password, corpid, licenseMode, vals, tries);
			}
			else if (output.getError()!=null) {
				// if there was an error, report it
				LMUiUtils.error("An error occurred getting the license status: "+output.getError(), lblStatusMessage);
			}
			else if (output.isLicensesAvailable()) {
				// When licenses are available, the user is told to retry the request rather than
				// shown the status dialog.
				LMUiUtils.message("There are currently licenses available for your company; please try to get a license again.");
			}
			else {
				LicenseStatusDialog.run(output);
			}
		}
		catch (Exception ex) { ex.printStackTrace(); }
	}
	
	/**
	 * The same email-format check as validate, used by both password links.
	 */
	protected boolean validateReset() {
		if (!LMUiUtils.validateEmail(txtEmail.getText())) {
			txtEmail.setFocus();
			LMUiUtils.error("Invalid email address", lblStatusMessage);
			return false;
		}
		
		return true;
	}
	
	/**
	 * Carries the request values into a ProgressRunnable. run uses dlg immediately, so setDialog
	 * has to be called before run.
	 */
	private class Runner implements ProgressRunnable {
		IProgressDisplay dlg;
		String email;
		String password;
		String company;
		boolean useQueue;
		ProductValues vals;
		
		/**
		 * Written by run and read by getLicense once the progress display returns; it keeps its
		 * default of 0 until run assigns it.
		 */
		int opReturn;

		public Runner(String email, String password, String company, boolean useQueue, ProductValues vals) {
			this.email = email;
			this.password = password;
			this.company = company;
			this.useQueue = useQueue;
			this.vals = vals;
		}
		
		@Override
		public void setDialog(IProgressDisplay dialog) {
			dlg = dialog;
		}

		@Override
		public void run() {
			try {
				dlg.setMessage("Getting license...");
				// Passes the product code, full version, default days and source from
				// ProductValues, together with the queue flag.
				opReturn = LicenseClientProvider.getLM().getLicense(email, password, company, 
						vals.getProductCode(), vals.getFullVersion(), vals.getDefaultDays(), vals.getSource(), useQueue);
				// Records a connection failure in the provider only for 26; every other code is
				// recorded as a successful connection.
				if (opReturn==26) {
					LicenseClientProvider.setConnectFail();
				}
				else {
					LicenseClientProvider.setConnectSucceed();
				}
				// Hands the code to the progress display as its close result.
				dlg.closeMe(opReturn);
			}
			catch (Throwable ex) {
				NitroUiUtilities.errorStatic("Get License error", ex);
			}
		}
	}
		
	/**
	 * Answers every authentication request routed to the default authenticator with the fixed user
	 * and password it was built with.
	 */
	private class MyAuthenticator extends Authenticator {
		String user;
		String password;
      	public MyAuthenticator(String user, String password) {
      		this.user = user;
      		this.password = password;
      	}
      	
      	@Override
		protected PasswordAuthentication getPasswordAuthentication() {
            // Builds a new char array from the stored password on each request.
            return new PasswordAuthentication(user, password.toCharArray());
      	}
    }
}
