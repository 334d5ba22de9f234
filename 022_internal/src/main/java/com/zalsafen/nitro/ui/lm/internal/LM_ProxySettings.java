/*
 * Builds the proxy form shown when the license client cannot reach the internet, and pushes what
 * the user enters to the license client and the proxy file. The constructor lays out the widgets
 * and wires each button to its own listener, while the four text fields share this object as their
 * ModifyListener, so modifyText keeps Apply enabled only while host and port are filled. Test
 * Connection and Apply both run validate first and then read the trimmed fields. Clear and Apply
 * end in refreshProxy, which reloads the fields from the license client, and then close the
 * hosting WrapperDialog if setWrapper was called. The close codes are 1 after Clear or Apply, 2
 * after Cancel and 3 after a completed manual license request.
 */
package com.zalsafen.nitro.ui.lm.internal;

import com.zalsafen.lm.loaders.LicenseClientProvider;
import com.zalsafen.nitro.client.license.NLMErrors;
import com.zalsafen.nitro.ui.lm.ProxyFile;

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

/**
 * Implements DialogContents so a WrapperDialog can host it, taking the title from getTitle and
 * handing the dialog back through setWrapper.
 */
public class LM_ProxySettings extends Composite implements DialogContents, ModifyListener {

	/**
	 * When true, the constructor skips refreshProxy and Clear skips removing the proxy from the
	 * license client and the file. Being static, it affects every instance at once.
	 */
	protected static boolean testMode = false;
	
	/**
	 * Stays null until setWrapper is called. Each close path checks it, so outside a dialog the
	 * buttons still act but close nothing.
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


	/**
	 * Create the composite.
	 * @param parent
	 * @param style
	 */
	public LM_ProxySettings(Composite parent, int style) {
		super(parent, style);
		// Four columns: full-width rows span all four, and the optional section further down is
		// pushed into columns 3 and 4 by empty labels.
		setLayout(new GridLayout(4, false));
		
		Composite composite_1 = new Composite(this, SWT.NONE);
		composite_1.setLayout(new RowLayout(SWT.HORIZONTAL));
		GridData gd_composite_1 = new GridData(SWT.CENTER, SWT.CENTER, false, false, 4, 1);
		gd_composite_1.heightHint = 40;
		composite_1.setLayoutData(gd_composite_1);
		
		Label label = new Label(composite_1, SWT.RIGHT);
		label.setImage(SWTResourceManager.getImage(LM_ProxySettings.class, "/images/proxy_icon.png"));
		label.setAlignment(SWT.CENTER);
		
		Label lbl_Title = new Label(composite_1, SWT.NONE);
		lbl_Title.setFont(SWTResourceManager.getFont("Arial", 15, SWT.NONE));
		lbl_Title.setText(getTitle());
		
		Label label_3 = new Label(this, SWT.WRAP);
		label_3.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 4, 1));
		label_3.setText("The application is unable to connect to the internet.  You may need to \r\n" + 
				"specify a proxy, or it is possible that your firewall is blocking the connection.");
		
		Label label_2 = new Label(this, SWT.SEPARATOR | SWT.HORIZONTAL);
		GridData gd_label_2 = new GridData(SWT.FILL, SWT.CENTER, false, false, 4, 1);
		gd_label_2.widthHint = 250;
		label_2.setLayoutData(gd_label_2);
		
		Label lblNewLabel = new Label(this, SWT.NONE);
		lblNewLabel.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 3, 1));
		lblNewLabel.setFont(SWTResourceManager.getFont("Arial", 13, SWT.NONE));
		lblNewLabel.setText("Enter your Proxy Settings:");
		
		btnTestConnection = new Button(this, SWT.NONE);
		btnTestConnection.setToolTipText("Press ME to Test your Host and Port Number Settings (and User/Password if needed)");
		btnTestConnection.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		btnTestConnection.setText("&Test Connection");
		btnTestConnection.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// A failed validate has already shown its error and moved focus, so no connection
				// is tried.
				if (!validate())
					return;
				
				String host = proxy_host.getText().trim();
				String port = proxy_port.getText().trim();
				String user = proxy_user.getText().trim();
				String pass = proxy_pass.getText().trim();
				
				int response = 0;
				
				// An all-empty form passes validate and is tested through the overload that takes
				// only a boolean, here false, instead of four empty strings.
				if (host.length() == 0 && port.length() == 0 && user.length() == 0 && pass.length() == 0) {
					response = LicenseClientProvider.getLM().testConnect(false);
				}
				else {
					response = LicenseClientProvider.getLM().testConnect(host, port, user, pass);
				}
				
				// Only a response of 500 counts as success here, and on success the provider is
				// also marked as connected. Any other code is turned into text by NLMErrors and
				// shown as an error.
				if (response==500) {
					LMUiUtils.message("Connection succeeded");
					LicenseClientProvider.setConnectSucceed();
				}
				else {
					LMUiUtils.error(NLMErrors.responseToString(response));
				}
			}
		});
		
		Composite composite = new Composite(this, SWT.NONE);
		composite.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 4, 1));
		composite.setLayout(new GridLayout(2, false));
		
		Label label_1 = new Label(composite, SWT.NONE);
		label_1.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		label_1.setText("Proxy &Host Address/URL:");
		
		proxy_host = new Text(composite, SWT.BORDER);
		// Registering this on all four fields re-runs modifyText on each edit. Because modifyText
		// touches btnApplySettings, which is created further down, no field text may change before
		// that point.
		proxy_host.addModifyListener(this);
		proxy_host.setToolTipText("Enter the Host Address or URL for your Proxy Server");
		proxy_host.setBackground(SWTResourceManager.getColor(255, 250, 205));
		GridData gd_proxy_host = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		gd_proxy_host.widthHint = 200;
		proxy_host.setLayoutData(gd_proxy_host);
		
		Label label_4 = new Label(composite, SWT.NONE);
		label_4.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		label_4.setText("Po&rt Number:");
		
		proxy_port = new Text(composite, SWT.BORDER);
		proxy_port.addModifyListener(this);
		proxy_port.setToolTipText("Enter your Proxy Servers Port Number (typically 80, 8080 - sometimes blank)");
		proxy_port.setBackground(SWTResourceManager.getColor(SWT.COLOR_WHITE));
		GridData gd_proxy_port = new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1);
		gd_proxy_port.widthHint = 150;
		proxy_port.setLayoutData(gd_proxy_port);
		
		Label label_6 = new Label(this, SWT.SEPARATOR | SWT.HORIZONTAL);
		label_6.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 4, 1));
		
		// Two empty cells fill columns 1 and 2, so the heading lands in column 3. The three empty
		// cells after it end that row and fill columns 1 and 2 of the next, which leaves
		// composite_2 spanning columns 3 and 4.
		new Label(this, SWT.NONE);
		
		new Label(this, SWT.NONE);
		
		Label lblOptionalParameters = new Label(this, SWT.NONE);
		lblOptionalParameters.setText("Optional Parameters:");
		lblOptionalParameters.setFont(SWTResourceManager.getFont("Arial", 13, SWT.NONE));
		
		new Label(this, SWT.NONE);
		
		new Label(this, SWT.NONE);
		
		new Label(this, SWT.NONE);
		
		Composite composite_2 = new Composite(this, SWT.NONE);
		composite_2.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 2, 1));
		composite_2.setLayout(new GridLayout(2, false));
		
		Label lblNewLabel_2 = new Label(composite_2, SWT.NONE);
		lblNewLabel_2.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblNewLabel_2.setText("Internet &User Name:");
		
		proxy_user = new Text(composite_2, SWT.BORDER);
		proxy_user.addModifyListener(this);
		proxy_user.setToolTipText("This field is TYPICALLY NOT your Corporate User Name.\nThis field is usually associated with a special login to gain access to the Internet from your Web Browser.");
		GridData gd_proxy_user = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gd_proxy_user.widthHint = 200;
		proxy_user.setLayoutData(gd_proxy_user);
		
		Label lblInternetUserPassword = new Label(composite_2, SWT.NONE);
		lblInternetUserPassword.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblInternetUserPassword.setText("Internet User &Password:");
		
		proxy_pass = new Text(composite_2, SWT.PASSWORD | SWT.BORDER);
		proxy_pass.addModifyListener(this);
		proxy_pass.setToolTipText("This field is TYPICALLY NOT your Corporate Password.\nThis field is usually associated with a special login to gain access to the Internet from your Web Browser.");
		GridData gd_proxy_pass = new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1);
		gd_proxy_pass.widthHint = 150;
		proxy_pass.setLayoutData(gd_proxy_pass);
		
		Composite composite_3 = new Composite(this, SWT.NONE);
		composite_3.setLayout(new RowLayout(SWT.HORIZONTAL));
		composite_3.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, false, false, 4, 1));
		
		btnClearAllProxy = new Button(composite_3, SWT.NONE);
		btnClearAllProxy.setToolTipText("Clear ALL Proxy Settings");
		btnClearAllProxy.setText("&Clear ALL Proxy Settings");
		btnClearAllProxy.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				if (!testMode) {
					// remove the proxy from both the LM object and the proxy file
					LicenseClientProvider.getLM().removeProxy();
					ProxyFile.writeProxyFile(null, null);
				}
				// This runs in test mode too, so the fields are reloaded from whatever the license
				// client still holds.
				refreshProxy();
				
				// Code 1 is shared with Apply, so the caller cannot tell Clear and Apply apart by
				// the code.
				if (wrapper != null)
					wrapper.closeMe(1);
			}
		});
		
		btnApplySettings = new Button(composite_3, SWT.NONE);
		btnApplySettings.setToolTipText("Apply Proxy Settings");
		btnApplySettings.setText("Apply &Settings");
		btnApplySettings.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
				widgetSelected(e);
			}
			
			@Override
			public void widgetSelected(SelectionEvent e) {
				// validate still runs here because the enabled state only covers host and port
				// being present, not the port being numeric.
				if (!validate())
					return;
				
				String host = proxy_host.getText().trim();
				String port = proxy_port.getText().trim();
				String user = proxy_user.getText().trim();
				String pass = proxy_pass.getText().trim();
				
				// write the proxy to both the LM object and the proxy file
				LicenseClientProvider.getLM().setProxyInfo(host, port, user, pass);
				// Only host and port go to the proxy file; user and password reach the license
				// client alone.
				ProxyFile.writeProxyFile(host, port);
				
				refreshProxy();
				
				if (wrapper != null)
					wrapper.closeMe(1);
			}
		});
		
		btnCancel = new Button(composite_3, SWT.NONE);
		btnCancel.setToolTipText("Cancel");
		btnCancel.setText("Cancel");
		btnCancel.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Code 2 closes without touching the license client or the file, so unsaved edits
				// are dropped.
				if (wrapper != null)
					wrapper.closeMe(2);
			}
		});
		
		// Makes Apply the shell's default button, so pressing Enter activates Apply.
		getShell().setDefaultButton(btnApplySettings);
		
		Label label_9 = new Label(this, SWT.SEPARATOR | SWT.HORIZONTAL);
		label_9.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 4, 1));
		
		Label lblIDoNot = new Label(this, SWT.NONE);
		lblIDoNot.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 4, 1));
		lblIDoNot.setText("I don't have/know my proxy settings, or I am not connected to the internet.");
		
		Composite composite_5 = new Composite(this, SWT.NONE);
		composite_5.setLayout(new RowLayout(SWT.HORIZONTAL));
		composite_5.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, false, false, 4, 1));
		
		Button btnIDont = new Button(composite_5, SWT.NONE);
		btnIDont.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Opens the manual license request in its own WrapperDialog and waits for its
				// result. Only Boolean.TRUE closes this form, with code 3; null, FALSE or any
				// other value leaves it open.
				Boolean result = (Boolean) WrapperDialog.run(getShell(), LM_ManualLicenseRequest.class);
				if (Boolean.TRUE.equals(result) && wrapper != null)
					wrapper.closeMe(3);
			}
		});
		btnIDont.setText("I want to Register and/or Request a Manual License");
		
		proxy_host.setFocus();
		
		// The fields are filled last, after btnApplySettings exists, because each setText fires
		// modifyText. In test mode the fields start empty and Apply keeps its initial enabled
		// state until the first edit.
		if (!testMode)
			refreshProxy();
	}
	
	// allow subclassing of this SWT component
	@Override
	protected void checkSubclass () {
	}
	
	/* (non-Javadoc)
	 * @see com.zalsafen.nitro.ui.lm.internal.DialogContents#getTitle()
	 */
	@Override
	public String getTitle() {
		// The constructor also uses this for the heading label.
		return "Proxy Settings";
	}
	
	/**
	 * Any of the four fields can fire this, but only host and port decide the result.
	 */
	@Override
	public void modifyText(ModifyEvent e) {
		// check the required fields - enable/disable the Apply button
		btnApplySettings.setEnabled(checkRequiredFields());
	}
	
	/**
	 * Only host and port are required; user and password never affect the Apply button. The check
	 * returns at the first empty field, so an empty host yields false without looking at the port.
	 */
	protected boolean checkRequiredFields() {
		boolean hasValue = false;
		
		// check that all the required fields have a value
		hasValue = LMUiUtils.hasValue(this.proxy_host);
		if (!hasValue) return false;
		
		hasValue = LMUiUtils.hasValue(this.proxy_port);
		if (!hasValue) return false;
		
		return true;
	}
	
	/**
	 * Checks in a fixed order and stops at the first problem, focusing the field and showing one
	 * error. All four fields empty passes at once; otherwise host is checked, then port, then
	 * whether the port parses as an int. For example, host "proxy" with port "80a" fails at the
	 * parse with focus on the port, and user and password with no host fail on the host.
	 */
	protected boolean validate() {
		String host = proxy_host.getText().trim();
		String port = proxy_port.getText().trim();
		String user = proxy_user.getText().trim();
		String pass = proxy_pass.getText().trim();
		
		if (host.length() == 0 && port.length() == 0 && user.length() == 0 && pass.length() == 0)
			return true;
		
		if (host.length() == 0) {
			proxy_host.setFocus();
			LMUiUtils.error("Must enter a host");
			return false;
		}
		
		if (port.length() == 0) {
			proxy_port.setFocus();
			LMUiUtils.error("Must enter a port");
			return false;
		}
		
		try {
			@SuppressWarnings("unused")
			int ip = Integer.parseInt(port);
		}
		catch (Exception e) {
			proxy_port.setFocus();
			LMUiUtils.error("Port must be a numeric value");
			return false;
		}
		
		return true;
	}
	
	/**
	 * Reads the proxy map from the license client and writes the host, port and user keys into
	 * their fields, turning null into an empty string. The password field is always cleared, never
	 * filled from the map, and a null map clears all four. Since setText fires modifyText, the
	 * Apply button's state is recomputed as a side effect.
	 */
	public void refreshProxy() {
		// the proxy values are read from the LM interface, not the proxy file
		Map<String,String> proxy = LicenseClientProvider.getLM().getProxy();
		if (proxy != null) {
			String host = proxy.get("host");
			String port = proxy.get("port");
			String user = proxy.get("user");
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
	public void setWrapper (WrapperDialog wrapper) {
		// Called by the hosting WrapperDialog; until then, close requests from the buttons are
		// skipped.
		this.wrapper = wrapper;
	}
}
