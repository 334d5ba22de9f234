/*
 * Builds an SWT panel where an existing user asks for a license, then acts on the numeric result
 * the license client returns. Edits to the email, password and corporate ID fields, and clicks on
 * the purchased/demo radio buttons, re-run checkRequiredFields to enable the request button.
 * Pressing that button validates the fields, saves the email to LMData and calls getLicense.
 * getLicense runs the request through Runner inside a progress display, then branches on the code
 * to close the wrapper dialog, show a message, retry with queueing, or query license status. For
 * purchased requests that query goes through handleNoLicenses, which may prompt for corroboration
 * codes and recurse a bounded number of times.
 */
package com.zalsafen.nitro.ui.lm.internal;

import com.zalsafen.lm.loaders.LicenseClientProvider;
import com.zalsafen.nitro.client.license.NLMErrors;
import com.zalsafen.nitro.common.ProductValues;
import com.zalsafen.nitro.ui.common.IProgressDisplay;
import com.zalsafen.nitro.ui.common.NitroUiUtilities;
import com.zalsafen.nitro.ui.common.ProgressRunnable;
import com.zalsafen.nitro.ui.lm.LMData;
import com.zalsafen.nitro.ui.lm.internal.data.LicenseStatusOutput;

import java.io.ByteArrayInputStream;
import java.net.Authenticator;
import java.net.PasswordAuthentication;
import java.util.Map;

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
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Text;
import org.eclipse.wb.swt.SWTResourceManager;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Acts as the DialogContents of a WrapperDialog. Every path that ends the screen goes through
 * wrapper.closeMe with an int result, and every such call is null-checked so the panel can exist
 * without a wrapper.
 */
public class LM_LoginScreen extends Composite implements DialogContents, ModifyListener
{
	/**
	 * Assigned by setWrapper after construction. While it is null, the cancel button and the
	 * closing branches of getLicense do nothing.
	 */
	private WrapperDialog wrapper;

	protected Text user_email;
	protected Text user_pass;
	protected Text corp_id;
	
	protected Button licenseRequest_Purchased;
	protected Button licenseRequest_DEMO;
	protected Button btnRequestLicense;
	protected Button btnCancel;

	public LM_LoginScreen( Composite parent, int style )
	{
		super( parent, style );
		// The grid has six columns. Content rows span five, and the unnamed empty labels below pad
		// each row to six cells so the rows line up.
		this.setLayout(new GridLayout(6, false));
		
		Composite composite = new Composite(this, SWT.NONE);
		RowLayout rd_composite = new RowLayout(SWT.HORIZONTAL);
		composite.setLayout(rd_composite);
		GridData gd_composite = new GridData(SWT.CENTER, SWT.CENTER, false, false, 6, 1);
		gd_composite.heightHint = 40;
		composite.setLayoutData(gd_composite);
		
		Label lblNewLabel_4 = new Label(composite, SWT.RIGHT);
		lblNewLabel_4.setImage(SWTResourceManager.getImage(LM_LoginScreen.class, "/images/user_existing.png"));
		lblNewLabel_4.setAlignment(SWT.CENTER);
		
		Label Logo = new Label(composite, SWT.NONE);
		Logo.setFont(SWTResourceManager.getFont("Arial", 15, SWT.NORMAL));
		Logo.setText("Existing User Login");
		
		Label lblsep_hr = new Label(this, SWT.SEPARATOR | SWT.HORIZONTAL);
		GridData gd_lblsep_hr = new GridData(SWT.FILL, SWT.CENTER, false, false, 5, 1);
		gd_lblsep_hr.widthHint = 350;
		lblsep_hr.setLayoutData(gd_lblsep_hr);
		
		Label EmptyLabel_2 = new Label(this, SWT.NONE);
		
		Composite composite_1 = new Composite(this, SWT.NONE);
		composite_1.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, false, false, 5, 1));
		composite_1.setLayout(new GridLayout(2, false));
		
		Label lbl_User = new Label(composite_1, SWT.NONE);
		lbl_User.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lbl_User.setText("&e-Mail Address:");
		
		user_email = new Text(composite_1, SWT.BORDER | SWT.READ_ONLY);
		user_email.addModifyListener(this);
		user_email.setToolTipText("Enter the eMail you registered with");
		user_email.setTextLimit(100);
		GridData gd_user_email = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gd_user_email.widthHint = 200;
		user_email.setLayoutData(gd_user_email);
		
		Label lbl_Password = new Label(composite_1, SWT.NONE);
		lbl_Password.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lbl_Password.setText("&Password:");
		
		user_pass = new Text(composite_1, SWT.BORDER | SWT.PASSWORD);
		user_pass.addModifyListener(this);
		user_pass.setToolTipText("Enter the Password you registered with");
		user_pass.setBackground(SWTResourceManager.getColor(255, 250, 205));
		user_pass.setTextLimit(100);
		GridData gd_userPassword = new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1);
		gd_userPassword.widthHint = 150;
		user_pass.setLayoutData(gd_userPassword);

		composite_1.setTabList(new Control[]{user_email, user_pass});		
		
		Label EmptyLabel_3 = new Label(this, SWT.NONE);
		
		Label lblsep_hr_1 = new Label(this, SWT.SEPARATOR | SWT.HORIZONTAL);
		GridData gd_lblsep_hr_1 = new GridData(SWT.FILL, SWT.CENTER, false, false, 5, 1);
		gd_lblsep_hr_1.widthHint = 350;
		lblsep_hr_1.setLayoutData(gd_lblsep_hr_1);
		
		Label EmptyLabel_1 = new Label(this, SWT.NONE);
		
		Label ReqLicense = new Label(this, SWT.NONE);
		ReqLicense.setFont(SWTResourceManager.getFont("Arial", 13, SWT.NORMAL));
		ReqLicense.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 6, 1));
		ReqLicense.setText("Request a License:");
		
		Label EmptyLabel_5 = new Label(this, SWT.NONE);
		
		Label EmptyLabel_4 = new Label(this, SWT.NONE);
		
		Composite composite_2 = new Composite(this, SWT.NONE);
		composite_2.setLayout(new RowLayout(SWT.HORIZONTAL));
	    
	    // A single listener shared by both radio buttons. It enables and focuses the corporate ID
	    // field only when the event source is the purchased button, and disables it for any other
	    // source. It reads corp_id and btnRequestLicense only when an event fires, which is why it
	    // can be created before those widgets exist.
	    SelectionAdapter listener = new SelectionAdapter()
	    {
	    	@Override
			public void widgetSelected(SelectionEvent e) 
			{
	    		if (e.getSource() == licenseRequest_Purchased)
	    		{
					corp_id.setEnabled(true);
					corp_id.setFocus();
	    		}
	    		else
	    		{
					corp_id.setEnabled(false);
	    		}
	    		btnRequestLicense.setEnabled(checkRequiredFields());
			}
	    };
	    
	    licenseRequest_Purchased = new Button( composite_2, SWT.RADIO );
	    licenseRequest_Purchased.addSelectionListener(listener);
	    licenseRequest_Purchased.setToolTipText("Select this option if you, or your Company, have already purchased a License.");
		licenseRequest_Purchased.setText("Already P&urchased License");
	    
	    licenseRequest_DEMO = new Button( composite_2, SWT.RADIO );
	    licenseRequest_DEMO.addSelectionListener(listener);
	    licenseRequest_DEMO.setToolTipText("Select this option if you, or your Company, have NOT purchased a License but would like to evaluate the Software.");
		licenseRequest_DEMO.setText("&DEMO License");
		
		Label EmptyLabel_applydefault = new Label(this, SWT.NONE);
		
		Label EmptyLabel_6 = new Label(this, SWT.NONE);
		Label EmptyLabel_7 = new Label(this, SWT.NONE);
		
		Composite composite_3 = new Composite(this, SWT.NONE);
		composite_3.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, false, false, 5, 1));
		composite_3.setLayout(new GridLayout(2, false));
		
		Label lbl_Crop = new Label(composite_3, SWT.NONE);
		lbl_Crop.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lbl_Crop.setText("&Corporate ID:");
		
		// Corporate ID is only required, and only sent, when the purchased option is selected.
		corp_id = new Text(composite_3, SWT.BORDER | SWT.PASSWORD);
		corp_id.addModifyListener(this);
		corp_id.setFont(SWTResourceManager.getFont("Arial", 13, SWT.NORMAL));
		corp_id.setBackground(SWTResourceManager.getColor(152, 251, 152));
		corp_id.setToolTipText("This is the CORPORATE ID given to you when you Purcahsed the Software, or it may have been given to you by another user.");
		corp_id.setTextLimit(20);
		corp_id.setEnabled(false);
		GridData gd_corp_id = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gd_corp_id.widthHint = 200;
		corp_id.setLayoutData(gd_corp_id);
		
		Label EmptyLabel_8 = new Label(this, SWT.NONE);
		
		Composite composite_4 = new Composite(this, SWT.NONE);
		composite_4.setLayout(new RowLayout(SWT.HORIZONTAL));
		composite_4.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, false, false, 5, 1));
		
		btnRequestLicense = new Button(composite_4, SWT.NONE);
		btnRequestLicense.setToolTipText("Send a License Request");
		btnRequestLicense.setText("&Request License");
		btnRequestLicense.setEnabled(false);
		btnRequestLicense.addSelectionListener(new SelectionAdapter() 
		{
		    public void widgetDefaultSelected(final SelectionEvent arg0) 
		    {
		    	widgetSelected(arg0);
		    }
		
		    // Runs after validate passes. The corporate ID stays null for a demo request, and
		    // getLicense relies on that null to pick the demo message for code 23. The email is
		    // saved before the request, so it is remembered even if the request fails.
		    public void widgetSelected(SelectionEvent e) 
		    {
		    	if (!validate()) return;
		    	String user = user_email.getText().trim();
		    	String pass = user_pass.getText().trim();
		    	String corp_id = null;
		    	if (licenseRequest_Purchased.getSelection())
		    	{
		    		corp_id = LM_LoginScreen.this.corp_id.getText().trim();
		    	}
		    	savePrefs();
		    	getLicense(user,pass,corp_id,false);
		    }
		});

		btnCancel = new Button(composite_4, SWT.NONE);
		btnCancel.setToolTipText("Cancel");
		btnCancel.setText("Cancel");
		
		Label EmptyLabel_9 = new Label(this, SWT.NONE);
		
		// Listeners
		btnCancel.addSelectionListener(new SelectionAdapter()
		{
			@Override
			public void widgetSelected(SelectionEvent arg0) 
			{
				if (wrapper != null)
					wrapper.closeMe(0);
			}
		});
		
		// When a previous email is stored, it prefills the email field and focus moves to the
		// password. setText fires modifyText here, but the button stays disabled because the
		// password is still empty.
		if (LMData.getLastEmail() != null)
		{
			user_email.setText(LMData.getLastEmail());
			user_pass.setFocus();
		}
		else
			user_email.setFocus();
		
		// Makes Enter in the shell trigger the request button.
		getShell().setDefaultButton(btnRequestLicense);
		// setSelection does not fire the radio listener, so the corporate ID field is enabled by
		// hand to match the default purchased choice.
		licenseRequest_Purchased.setSelection(true);
		corp_id.setEnabled(true);
	}

	@Override
	protected void checkSubclass()
	{
		// Disable the check that prevents subclassing of SWT components
	}

	public String getTitle()
	{
		return "License Request";
	}

	@Override
	public void modifyText(ModifyEvent evt)
	{
		// Called for every text change in the three text fields, so the request button tracks the
		// field contents while typing.
		btnRequestLicense.setEnabled(checkRequiredFields());
	}
	
	/**
	 * Returns true only when email and password have values and a radio button is selected. When
	 * the purchased option is selected, the corporate ID must also have a value. A demo selection
	 * ignores the corporate ID entirely.
	 */
	protected boolean checkRequiredFields()
	{
		if (!LMUiUtils.hasValue(user_email)) return false;
		if (!LMUiUtils.hasValue(user_pass)) return false;
		
		// check for a selection in the radio buttons
		if (!licenseRequest_Purchased.getSelection() && !licenseRequest_DEMO.getSelection())
			return false;
		
		if (licenseRequest_Purchased.getSelection() && !LMUiUtils.hasValue(corp_id))
			return false;

		return true;
	}
	
	/**
	 * Validates the entire screen
	 * 
	 * @return true if the email and password are valid
	 */
	protected boolean validate()
	{
		// validate the email
		String email = user_email.getText();
		// On failure, focus moves to the offending field before the error is shown, so the user
		// lands on the field to correct.
		if (!LMUiUtils.validateEmail(email))
		{
			user_email.setFocus();
			LMUiUtils.error("Invalid email address");
			return false;
		}
		
		// validate format of password
		String pword = user_pass.getText().trim();
		// The length check uses the trimmed text, so "  abcd " counts as 4 characters and is
		// rejected.
		if (pword.length() < 5)
		{
			user_pass.setFocus();
			LMUiUtils.error("Password must be at least 5 characters long");
			return false;
		}
		
		return true;
	}
	
	/**
	 * Gets a user terminal license
	 * 
	 * @param user The email registered with the system 
	 * @param pass The password registered with the system
	 * @param corp Corporate ID, or null when requesting a demo license
	 * @param queue TRUE to place the license request in queue
	 */
	public void getLicense(String user, String pass, String corp, boolean queue)
	{
		// This method runs a license request and maps the returned code to an action. It calls
		// itself with queue=true when the user accepts queueing for code 75.
		ProductValues vals = LMData.getProductValues();

		// Stays 0 in test mode, so the success branch closes the wrapper with -1 without
		// contacting the server.
		int op_return = 0;
		
		// if not running in test mode, then contact the server
		if (!LMStartDialog.testMode)
		{
			// op_return is read right after makeProgressDisplay returns, so this relies on that
			// call running Runner to completion first.
			Runner runner = new Runner(user, pass, corp, queue, vals);
			NitroUiUtilities.makeProgressDisplay(runner, true, getShell());
			op_return = runner.op_return;
		}
		
		if (op_return == 0)
		{
			if (wrapper != null)
				wrapper.closeMe(-1);
		}
		else if (op_return == 26)
		{
			// Runner also marks the provider as connect-failed for this code.
			LMUiUtils.handleNoConnect();
		}
		else if (op_return == 3)
		{
			LMUiUtils.handleConfirmationRequired(user);
		}
		else if (op_return == 15)
		{
			// Choosing No closes the wrapper with 1. Choosing Yes keeps the screen open and
			// refocuses the email field to try another user.
			MessageBox dlg = new MessageBox(getParent().getShell(), SWT.YES | SWT.NO | SWT.ICON_QUESTION);
			dlg.setText("Unknown User");
			dlg.setMessage("User does not exist.  Do you want to try a different user, or register the user for the first time?");
			
			if (dlg.open() == SWT.NO)
			{
				if (wrapper != null)
					wrapper.closeMe(1);
			}
			else
				user_email.setFocus();
		}
		else if (op_return == 75)
		{
			MessageBox dlg = new MessageBox(getParent().getShell(), SWT.YES | SWT.NO | SWT.ICON_QUESTION);
			dlg.setText("Queue Available");
			dlg.setMessage("No free licenses are available for this product.\n\n"
					+ "You may place a license request in queue.\n\n"
					+ "If you place a license request in queue, you will receive an email when a license becomes available.\n\n"
					+ "Do you want to place a license request in queue?");
			
			if (dlg.open() != SWT.YES)
			{
				return;
			}
			else
			{
				// Repeats the same request with queue=true. The new code goes through this same
				// chain, and a declined prompt simply returns with the screen still open.
				getLicense(user, pass, corp, true);
			}
		}
		else if (op_return == 23)
		{
			// corp is null only for a demo request, which gets its own fixed text. A purchased
			// request gets the text NLMErrors gives for the code. Both cases then close with -1.
			if (corp == null)
				LMUiUtils.message("You have requested a DEMO License.\n\nA Sales Representative will review your request and the accuracy of your information and either APPROVE or DENY your Request.\n\nYou will be notified via e-mail with further instructions. This can take up to one (1) business day to obtain, but is often within minutes/hours.\n\nThanks for your interest! We look forward to your business.\n\nThe Contoso Sales Team! ");
			else
				LMUiUtils.message(NLMErrors.responseToString(op_return));
			if (wrapper != null)
				wrapper.closeMe(-1);
		}
		else if ((op_return==25 || op_return==59) && wrapper != null)
		{
			// Applies only when a wrapper is attached. With no wrapper, codes 25 and 59 fall
			// through to the info and error checks below.
			wrapper.closeMe(6);
		}
		else if (op_return == 5 || op_return == 72)
		{
			// Check for licenses
			if (licenseRequest_Purchased.getSelection())
			{
				// Proxy settings from the license client are copied into the https.proxyHost and
				// https.proxyPort system properties before the status call. These properties are
				// JVM-wide and remain set afterwards. An empty proxy user is treated as no user.
				Map proxy = LicenseClientProvider.getProxy();
				if (proxy != null)
				{
					String host=(String)proxy.get("host");
					String port=null;
					Object o = proxy.get("port");
					if (o != null)
						port = o.toString();
					String user2=(String)proxy.get("user");
					if (user2!=null && user2.trim().length()==0)
						user2=null;
					System.out.println("Loaded NitroLM Proxy for status dialog: host="+host+"  port="+port+"  user="+user2);
					if (host!=null)
						System.setProperty("https.proxyHost", host);
					if (port!=null)
						System.setProperty("https.proxyPort", port);
					
					if (user2 != null)
					{
						// A null result from the password prompt cancels the status query and
						// closes the screen with -1.
						String pass2 = ProxyLoginPasswordDialog.run(getShell(), user2);
						if (pass2 == null)
						{
							if (wrapper != null)
								wrapper.closeMe(-1);
							return;
						}
						else
							Authenticator.setDefault(new MyAuthenticator(user2, pass2));
					}
				}

				// Products with a positive default day count query status type "L", all others
				// "F". This value is also passed to handleNoLicenses for its retries.
				String statusType = (vals.getDefaultDays() > 0) ? "L" : "F";
				LicenseStatusRunner runner = new LicenseStatusRunner(user, pass, corp, vals.getProductCode(), statusType, null);
				NitroUiUtilities.makeProgressDisplay(runner, true, getShell());
				String resp = runner.getOutput();
				
				// The wrapper closes before the status result is handled, so any status,
				// corroboration or error dialogs appear after the login screen is gone.
				if (wrapper != null)
					wrapper.closeMe(-1);
				
				if (resp == null)
				{
					LMUiUtils.error("No data received from license status service.");
				}
				else
					handleNoLicenses(resp, user, pass, corp, statusType, vals, 0);
			}
			else
			{
				LMUiUtils.message(NLMErrors.responseToString(op_return));
				if (wrapper != null)
					wrapper.closeMe(-1);
			}
		}
		else if(NLMErrors.isInfoMessage(op_return))
		{
			LMUiUtils.message(NLMErrors.responseToString(op_return));
			if (wrapper != null)
				wrapper.closeMe(-1);
		}
		else
		{
			// Any code not matched above, and not an info message, is shown as an error, and the
			// screen stays open for another try.
			LMUiUtils.error(NLMErrors.responseToString(op_return));
		}
	}
	
	@Override
	public void setWrapper(WrapperDialog wrapper)
	{
		this.wrapper = wrapper;
	}

	/**
	 * Stores the trimmed email so the next construction can prefill it.
	 */
	protected void savePrefs()
	{
		if (user_email != null)
		{
			LMData.setLastEmail(user_email.getText().trim());
		}
	}
	
	/**
	 * Called after a license request returns a failure; the LicenseStatus API is called, and
	 * its contents are parsed and displayed
	 * 
	 * @param resp The XML returned from the LicenseStatus API
	 * @param user Email address
	 * @param pass Password
	 * @param company Corporate ID
	 * @param statusType "L" if the product has default days, otherwise "F"
	 * @param vals The ProductValues object with details about the current product
	 * @param depth The recursion count
	 */
	public void handleNoLicenses(String resp, String user, String pass, String company, String statusType, ProductValues vals, int depth)
	{
		// Any parse or dialog failure below is caught and only printed, so the user sees no
		// message for it.
		try
		{
			DOMUtils dom = new DOMUtils();
			ByteArrayInputStream in = new ByteArrayInputStream(resp.getBytes());
			Document doc = dom.getDocBuilder().parse(in);
			NodeList nl = doc.getElementsByTagName("output");
			// Only the first "output" element is read. If the response has none, the resulting
			// failure lands in the catch block.
			Element output_data = (Element)nl.item(0);
			LicenseStatusOutput output = LicenseStatusOutput.parseXML(dom, output_data);

			// The checks run in this order: a corroboration request first, then an error, then
			// available licenses, and otherwise the status dialog.
			if (output.isCorrobNeeded())
			{
				// Corroboration code requested
				
				if (depth > 2)
				{
					LMUiUtils.error("Exceeded limit on number of attempts to get license statuses.  Exiting...");
					return;
				}

				// A null code means the user cancelled, and the method returns without querying
				// again.
				String corrobCode = LicenseStatusCorrobDialog.run(output, user, null);
				if (corrobCode == null)
				{
					return;
				}
				LicenseStatusRunner runner = new LicenseStatusRunner(user, pass, company, vals.getProductCode(), statusType, corrobCode);
				// The status request is repeated with the corroboration code, using a null shell
				// for the progress display because the login screen is already closed.
				NitroUiUtilities.makeProgressDisplay(runner, true, null);
				resp = runner.getOutput();
				
				if (resp == null)
				{
					LMUiUtils.error("No data received from license status service.");
				}
				else
				{
					depth++;
					handleNoLicenses(resp, user, pass, company, statusType, vals, depth);
				}
			}
			else if (output.getError() != null)
			{
				LMUiUtils.error("An error occurred getting the license status: " + output.getError());
			}
			else if (output.isLicensesAvailable())
			{
				// Something must have changed between now and when the server denied the user.  Try again...
				LMUiUtils.message("There are currently licenses available for your company; please try to get a license again.");
			}
			else
			{	
				LicenseStatusDialog.run(output);
			}
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
			
		}
	}
	

	/**
	 * Installed through Authenticator.setDefault, so it answers proxy and other password requests
	 * for the whole JVM with the same user and password.
	 */
	private class MyAuthenticator extends java.net.Authenticator
	{
		String user;
		String password;
		
		public MyAuthenticator(String user, String password)
		{
			this.user = user;
			this.password = password;
		}
		
		protected PasswordAuthentication getPasswordAuthentication()
		{
			return(new PasswordAuthentication(user, password.toCharArray()));
		}
	}

	/**
	 * Carries the request arguments into the progress display and returns the result in op_return.
	 * getLicense reads that field after the display finishes.
	 */
	private class Runner implements ProgressRunnable
	{
		IProgressDisplay dlg;
		String user, pass, corp;
		boolean queue;
		ProductValues vals;
		/**
		 * Keeps its default of 0 unless the license call returns.
		 */
		int op_return;
		
		public Runner(String user, String pass, String corp, boolean queue, ProductValues vals)
		{
			this.user = user;
			this.pass = pass;
			this.corp = corp;
			this.queue = queue;
			this.vals = vals;
		}
		
		@Override
		public void setDialog(IProgressDisplay dlg)
		{
			// The progress display passes itself in here before calling run. run uses it both for
			// the status message and to close with the result code.
			this.dlg = dlg;
		}
		
		public void run()
		{
			try
			{
				dlg.setMessage("Getting license...");
				op_return = LicenseClientProvider.getLM().getLicense(
						user, pass, corp, 
						vals.getProductCode(),
						vals.getFullVersion(),
						vals.getDefaultDays(),
						vals.getSource(), queue);
				
				// Code 26 marks the license provider's connection as failed, and any other
				// returned code marks it as succeeded.
				if (op_return == 26)
				{
					LicenseClientProvider.setConnectFail();
				}
				else
				{
					LicenseClientProvider.setConnectSucceed();
				}
				
				// The result code is passed as the progress display's close value, and getLicense
				// reads the same code from op_return.
				dlg.closeMe(op_return);
			}
			catch (Throwable th)
			{
				// On an exception, the error is reported and op_return keeps its last value.
				NitroUiUtilities.errorStatic("Get License error", th);
			}
		}
	}

}
