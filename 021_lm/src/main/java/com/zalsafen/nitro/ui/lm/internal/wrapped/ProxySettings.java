/*
 * Builds a proxy form with host, port, user and password fields that feed three actions: testing a
 * connection, applying the values to the license client and a proxy file, or clearing them. Every
 * field reports edits to modifyText, which enables Apply only while host and port both hold
 * values. Test and Apply first run validate, which accepts a wholly blank form or else requires a
 * host and a parseable port. After Apply or Clear, refreshProxy reloads the fields from the
 * license client's proxy map, and the enclosing WrapperDialog, if setWrapper supplied one, is
 * closed with a code that depends on the button.
 */
package com.zalsafen.nitro.ui.lm.internal.wrapped;

import com.zalsafen.lm.loaders.LicenseClientProvider;
import com.zalsafen.nitro.client.license.NLMErrors;
import com.zalsafen.nitro.ui.lm.ProxyFile;
import com.zalsafen.nitro.ui.lm.internal.DialogContents;
import com.zalsafen.nitro.ui.lm.internal.LMUiUtils;
import com.zalsafen.nitro.ui.lm.internal.WrapperDialog;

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
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.wb.swt.SWTResourceManager;

public class ProxySettings extends Composite implements DialogContents, ModifyListener {

	/**
	 * When true, the constructor skips the first refreshProxy and Clear skips both removeProxy and
	 * the proxy-file write. Being static, it applies to every instance at once.
	 */
	protected static boolean testMode = false;
	/**
	 * Set after construction through setWrapper. Every close path checks it for null, so the form
	 * can also sit outside a dialog.
	 */
	private WrapperDialog wrapper;
	protected Text proxy_host;
	protected Text proxy_port;
	protected Text proxy_user;
	protected Text proxy_pass;
	protected Button btnTestConnection;
	protected Button btnClearAllProxy;
	protected Button btnApplySettings;
	protected Button btnCancel;
	protected Label lblStatusMessage;

	/**
	 * Create the composite.
	 * 
	 * @param parent the parent composite
	 * @param style the SWT style
	 */
	public ProxySettings(Composite parent, int style) {
		super(parent, style);
		// Four columns. Most rows below span all four, so each row holds one widget.
		setLayout(new GridLayout(4, false));
	
		Composite composite = new Composite(this, SWT.NONE);
		composite.setLayout(new RowLayout(SWT.HORIZONTAL));
		GridData gd_composite = new GridData(SWT.CENTER, SWT.CENTER, false, false, 4, 1);
		gd_composite.heightHint = 40;
		composite.setLayoutData(gd_composite);
	
		Label lblProxySettings = new Label(composite, SWT.NONE);
		lblProxySettings.setFont(SWTResourceManager.getFont("Arial", 15, SWT.NORMAL));
		lblProxySettings.setText(getTitle());
	
		Label lblTheApplicationIs = new Label(this, SWT.WRAP);
		lblTheApplicationIs.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 4, 1));
		lblTheApplicationIs.setText("The application is unable to connect to the internet.  You may need to \r\nspecify a proxy, or it is possible that your firewall is blocking the connection.");
	
		Label lblSeparator = new Label(this, SWT.HORIZONTAL | SWT.SEPARATOR);
		GridData gd_lblSeparator = new GridData(SWT.FILL, SWT.CENTER, false, false, 4, 1);
		gd_lblSeparator.widthHint = 250;
		lblSeparator.setLayoutData(gd_lblSeparator);
	
		Label lblPleaseEnterYour = new Label(this, SWT.NONE);
		lblPleaseEnterYour.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 3, 1));
		lblPleaseEnterYour.setFont(SWTResourceManager.getFont("Arial", 13, SWT.NORMAL));
		lblPleaseEnterYour.setText("Enter your Proxy Settings:");
	
		btnTestConnection = new Button(this, SWT.NONE);
		btnTestConnection.setToolTipText("Press ME to Test your Host and Port Number Settings (and User/Password if needed)");
		btnTestConnection.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		btnTestConnection.setText("&Test Connection");
		btnTestConnection.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
	
				// Clears any earlier error before validating, so an old message never lingers
				// beside a new result.
				lblStatusMessage.setText("");
	
				if (! validate()) {
					return;
				}
	
				String host = proxy_host.getText().trim();
				String port = proxy_port.getText().trim();
				String usr = proxy_user.getText().trim();
				String pwd = proxy_pass.getText().trim();
				
				// no proxy entered: test a direct connection
				int rc;
				// A wholly blank form tests without a proxy through testConnect(false). Any entry
				// sends the trimmed strings to the four-argument overload; for example, host h
				// with port 8080 and no user calls testConnect("h", "8080", "", "").
				if (host.length() == 0 && port.length() == 0 && usr.length() == 0 && pwd.length() == 0)
					rc = LicenseClientProvider.getLM().testConnect(false);
				else
					rc = LicenseClientProvider.getLM().testConnect(host, port, usr, pwd);

				// Only a return of 500 counts as success, and it also marks the connection as
				// succeeded in LicenseClientProvider. Every other code is turned into text by
				// NLMErrors and shown in the red status label.
				if (rc == 500) {
					LMUiUtils.message("Connection succeeded");
					LicenseClientProvider.setConnectSucceed();
				}
				else {
					LMUiUtils.error(NLMErrors.responseToString(rc), lblStatusMessage);
				}
			}
		});
	
		Composite composite_1 = new Composite(this, SWT.NONE);
		composite_1.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 4, 1));
		composite_1.setLayout(new GridLayout(2, false));
	
		Label lblHost = new Label(composite_1, SWT.NONE);
		lblHost.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblHost.setText("Proxy &Host Address/URL:");
	
		proxy_host = new Text(composite_1, SWT.BORDER);
		// The same listener goes on all four fields, so Apply's enabled state is recomputed on
		// each keystroke in any of them.
		proxy_host.addModifyListener(this);
		proxy_host.setToolTipText("Enter the Host Address or URL for your Proxy Server");
		proxy_host.setBackground(SWTResourceManager.getColor(255, 250, 205));
		GridData gd_txtHostAddressurl = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		gd_txtHostAddressurl.widthHint = 200;
		proxy_host.setLayoutData(gd_txtHostAddressurl);
		
	
		Label lblPortNumber = new Label(composite_1, SWT.NONE);
		lblPortNumber.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblPortNumber.setText("Po&rt Number:");
	
		proxy_port = new Text(composite_1, SWT.BORDER);
		proxy_port.addModifyListener(this);
		proxy_port.setToolTipText("Enter your Proxy Servers Port Number (typically 80, 8080 - sometimes blank)");
		proxy_port.setBackground(SWTResourceManager.getColor(SWT.COLOR_WHITE));
		GridData gd_txtPortnumber = new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1);
		gd_txtPortnumber.widthHint = 150;
		proxy_port.setLayoutData(gd_txtPortnumber);
	
		Label lblSeparator_2 = new Label(this, SWT.HORIZONTAL | SWT.SEPARATOR);
		lblSeparator_2.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 4, 1));
	
		// Blank labels fill grid cells. After the full-width separator, two blanks put the heading
		// in column 3 and one more ends the row. The next two blanks push composite_2, which spans
		// 2 columns, into columns 3 and 4 under the heading.
		Label lblNewLabel_8 = new Label(this, SWT.NONE);
	
		Label lblNewLabel_7 = new Label(this, SWT.NONE);
	
		Label lblNewLabel_6 = new Label(this, SWT.NONE);
		lblNewLabel_6.setText("Optional Parameters:");
		lblNewLabel_6.setFont(SWTResourceManager.getFont("Arial", 13, SWT.NORMAL));
	
		Label lblNewLabel_11 = new Label(this, SWT.NONE);
	
		Label lblNewLabel_10 = new Label(this, SWT.NONE);
	
		Label lblNewLabel_9 = new Label(this, SWT.NONE);
	
		Composite composite_2 = new Composite(this, SWT.NONE);
		composite_2.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 2, 1));
		composite_2.setLayout(new GridLayout(2, false));
	
		Label lblInternetUserName = new Label(composite_2, SWT.NONE);
		lblInternetUserName.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblInternetUserName.setText("Internet &User Name:");
	
		proxy_user = new Text(composite_2, SWT.BORDER);
		proxy_user.addModifyListener(this);
		proxy_user.setToolTipText("This field is TYPICALLY NOT your Corporate User Name.\nThis field is usually associated with a special login to gain access to the Internet from your Web Browser.");
		GridData gd_txtUserName = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gd_txtUserName.widthHint = 200;
		proxy_user.setLayoutData(gd_txtUserName);
	
		Label lblInternetUserPassword = new Label(composite_2, SWT.NONE);
		lblInternetUserPassword.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblInternetUserPassword.setText("Internet User &Password:");
	
		// SWT.PASSWORD masks what is typed. refreshProxy always blanks this field rather than
		// filling it from the stored map.
		proxy_pass = new Text(composite_2, SWT.BORDER|SWT.PASSWORD);
		proxy_pass.addModifyListener(this);
		proxy_pass.setToolTipText("This field is TYPICALLY NOT your Corporate Password.\nThis field is usually associated with a special login to gain access to the Internet from your Web Browser.");
		
		GridData gd_txtPassword = new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1);
		gd_txtPassword.widthHint = 150;
		proxy_pass.setLayoutData(gd_txtPassword);
	
		Composite btnsBar = new Composite(this, SWT.NONE);
		btnsBar.setLayout(new RowLayout(SWT.HORIZONTAL));
		GridData gd_composite_3 = new GridData(SWT.CENTER, SWT.CENTER, false, false, 4, 1);
		btnsBar.setLayoutData(gd_composite_3);
	
		btnClearAllProxy = new Button(btnsBar, SWT.NONE);
		btnClearAllProxy.setToolTipText("Clear ALL Proxy Settings");
		btnClearAllProxy.setText("&Clear ALL Proxy Settings");
		btnClearAllProxy.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				lblStatusMessage.setText("");

				// Removes the proxy from the license client, then writes the proxy file with a
				// null host and port.
				if (!testMode) {
					LicenseClientProvider.getLM().removeProxy();
					ProxyFile.writeProxyFile(null, null);
				}

				// Reloads the fields from whatever getProxy returns after the removal, then closes
				// with code 1.
				refreshProxy();

				if (wrapper != null)
					wrapper.closeMe(1);
			}
		});
	
		btnApplySettings = new Button(btnsBar, SWT.NONE);
		btnApplySettings.setToolTipText("Apply Proxy Settings");
		btnApplySettings.setText("Apply &Settings");
		btnApplySettings.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
				// Default selection, such as Enter while Apply is the shell's default button,
				// takes the same path as a click.
				widgetSelected(e);
			}

			@Override
			public void widgetSelected(SelectionEvent e) {
				lblStatusMessage.setText("");
	
				if (! validate())
					return;
	
				String host = proxy_host.getText().trim();
				String port = proxy_port.getText().trim();
				String usr = proxy_user.getText().trim();
				String pwd = proxy_pass.getText().trim();
				
				// The trimmed user and password go only to the license client. The proxy file
				// receives host and port alone.
				LicenseClientProvider.getLM().setProxyInfo(host, port, usr, pwd);
				
				ProxyFile.writeProxyFile(host, port);

				// Reloading right after saving shows the values the license client now holds, with
				// the password field blanked.
				refreshProxy();

				if (wrapper != null)
					wrapper.closeMe(1);
			}
		});
	
		btnCancel = new Button(btnsBar, SWT.NONE);
		btnCancel.setToolTipText("Cancel");
		btnCancel.setText("Cancel");
		btnCancel.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {

				if (wrapper != null)
					wrapper.closeMe(2);
			}
		});
		// The default button is set on the whole shell, so Enter anywhere in that shell triggers
		// Apply.
		getShell().setDefaultButton(btnApplySettings);
	
		Label lblSeparator_c = new Label(this, SWT.SEPARATOR|SWT.HORIZONTAL);
		lblSeparator_c.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 4, 1));
	
		Label lblNewLabel_3 = new Label(this, SWT.NONE);
		lblNewLabel_3.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 4, 1));
		lblNewLabel_3.setText("I don't have/know my proxy settings, or I am not connected to the internet.");
	
		Composite btnsBar_c = new Composite(this, SWT.NONE);
		btnsBar_c.setLayout(new RowLayout(SWT.HORIZONTAL));
		GridData gd_composite_s = new GridData(SWT.CENTER, SWT.CENTER, false, false, 4, 1);
		btnsBar_c.setLayoutData(gd_composite_s);
	
		Button btnInterLicClient = new Button(btnsBar_c, SWT.NONE);
		btnInterLicClient.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Opens ManualLicenseRequest in a nested WrapperDialog and casts its result to
				// Boolean. Only Boolean.TRUE closes this form, with code 3; null or false leaves
				// it open.
				Boolean val = (Boolean) WrapperDialog.run(getShell(), ManualLicenseRequest.class);

				if (Boolean.TRUE.equals(val) && wrapper != null)
					wrapper.closeMe(3);
			}
		});
		btnInterLicClient.setText("I want to Register and/or Request a Manual License");
	
		// Created last so it sits at the bottom across all four columns. validate and the Test
		// button write their errors here.
		lblStatusMessage = new Label(this, SWT.NONE);
		lblStatusMessage.setForeground(SWTResourceManager.getColor(SWT.COLOR_RED));
		lblStatusMessage.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 4, 1));
	
		// Puts the cursor in the host field first, since host is the first value validate
		// requires.
		proxy_host.setFocus();

		if (!testMode) {
			// Loads any stored proxy into the fields. Because setText raises modify events, this
			// also sets Apply's enabled state.
			refreshProxy();
		}
	}

	/**
	 * Overridden as a no-op, so no subclass check runs when this class is instantiated.
	 */
	protected void checkSubclass() {
	}

	@Override
	public String getTitle() {
		return "Proxy Settings";
	}

	public void modifyText(ModifyEvent e) {

		// Apply is disabled whenever host or port lacks a value. User and password never affect
		// it.
		btnApplySettings.setEnabled(checkRequiredFields());

	}

	protected boolean checkRequiredFields() {
		// Emptiness is decided by LMUiUtils.hasValue. The checks are ordered host first, then
		// port.
		if (! LMUiUtils.hasValue(proxy_host))
			return false;

		if (! LMUiUtils.hasValue(proxy_port))
			return false;

		return true;
	}

	/**
	 * Checks run in order and stop at the first failure, which moves focus to the faulty field and
	 * shows a message. For example, a user with no host gives "Must enter a host", and host h with
	 * port "abc" makes parseInt throw, giving the numeric message. Only parseability is tested, so
	 * "08080" passes.
	 */
	protected boolean validate() {
		String host = proxy_host.getText().trim();
		String port = proxy_port.getText().trim();
		String usr = proxy_user.getText().trim();
		String pwd = proxy_pass.getText().trim();
		// A fully blank form is valid; callers treat it as having no proxy.
		if (host.length() == 0 && port.length() == 0 && usr.length() == 0 && pwd.length() == 0) {
			return true;
		}

		if (host.length() == 0) {
			proxy_host.setFocus();
			LMUiUtils.error("Must enter a host", lblStatusMessage);
			return false;
		}
		if (port.length() == 0) {
			proxy_port.setFocus();
			LMUiUtils.error("Must enter a port", lblStatusMessage);
			return false;
		}
		try {
			Integer.parseInt(port);
		} catch (Exception e) {
			proxy_port.setFocus();
			LMUiUtils.error("Port must be a numeric value", lblStatusMessage);
			return false;
		}
		return true;
	}


	public void refreshProxy() {
		// Raw Map read by the keys "host", "port" and "user", with each value cast to String. A
		// missing key or a null map both yield empty fields.
		Map proxy = LicenseClientProvider.getLM().getProxy();
		if (proxy != null) {
			String host = (String)proxy.get("host");
			String port = (String)proxy.get("port");
			String user = (String)proxy.get("user");
			proxy_host.setText(host == null ? "" : host);
			proxy_port.setText(port == null ? "" : port);
			proxy_user.setText(user == null ? "" : user);
			proxy_pass.setText("");
		}
		else {
			proxy_host.setText("");
			proxy_port.setText("");
			proxy_user.setText("");
			proxy_pass.setText("");
		}
	}



	@Override
	public void setWrapper(WrapperDialog wrapper) {
		this.wrapper = wrapper;
	}
}
