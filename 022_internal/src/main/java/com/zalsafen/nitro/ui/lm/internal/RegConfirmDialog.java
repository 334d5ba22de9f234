/*
 * Confirms a user registration by sending an email address and a confirmation code to the license
 * manager. When hasEmail is true, the email comes from LMData and the panel asks only for the
 * code. Otherwise a manual panel asks for both, and its email field can be prefilled. The shared
 * confirm listener validates the input, calls sendConfirm and updates the connection state. On
 * success, or when a follow-up checkUser says the user is already approved, it sets the result to
 * 4 and closes. The static run overloads set hasEmail and initEmail before open, because
 * createContents reads them to decide which panel to build.
 */
package com.zalsafen.nitro.ui.lm.internal;

import com.zalsafen.lm.loaders.LicenseClientProvider;
import com.zalsafen.nitro.client.license.NLMErrors;
import com.zalsafen.nitro.common.ProductValues;
import com.zalsafen.nitro.ui.common.WindowTracker;
import com.zalsafen.nitro.ui.lm.LMData;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Dialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

public class RegConfirmDialog extends Dialog {

	/**
	 * Ends as 4 after a confirmation, 0 after Cancel, or null when the window is closed from its
	 * title bar.
	 */
	protected Object result;
	protected Shell shell;
	/**
	 * Decides which one of the two panel fields is built; the other stays null.
	 */
	private boolean hasEmail;
	/**
	 * Used only by the manual panel, and only when run(String) supplies it.
	 */
	private String initEmail;
	protected LM_RegistrationConfirmation m_RegistrationConfirmation;
	protected LM_ManualRegistrationConfirmation m_ManualRegistrationConfirmation;

	/**
	 * Create the dialog.
	 * @param parent
	 * @param style
	 */
	public RegConfirmDialog(Shell parent, int style) {
		super(parent, style);
		setText("Registration Confirmation");
	}

	/**
	 * Open the dialog.
	 * @return the result
	 */
	public Object open() {
		createContents();
		shell.open();
		shell.layout();
		shell.pack();
		shell.forceActive();
		
		WindowTracker.ensureOnMonitor(shell);
		Display display = getParent().getDisplay();
		
		while (!shell.isDisposed()) {
			if (!display.readAndDispatch()) {
				display.sleep();
			}
		}
		return result;
	}

	/**
	 * Create contents of the dialog.
	 */
	private void createContents() {
		// ON_TOP is added to the style passed in by run.
		shell = new Shell(getParent(), getStyle() | SWT.ON_TOP);
		shell.setSize(450, 300);
		shell.setText(getText());
		
		WindowTracker.adjustWindowPos(shell);
		
		GridLayout gridLayout = new GridLayout(1, false);
		gridLayout.marginLeft = 3;
		gridLayout.marginTop = 3;
		shell.setLayout(gridLayout);
		
		SelectionAdapter btnConfirm_listener = new SelectionAdapter() {
			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
				// Default selection, such as pressing Enter in a field, goes through the same
				// handler.
				widgetSelected(e);
			}
			
			public void widgetSelected(SelectionEvent e) {
				String email = null, code = null;
				int retVal;
				
				// When validation fails the handler returns early and the dialog stays open. In
				// the manual branch the email is read before validation, but it is only used after
				// validation passes.
				if (hasEmail) {
					email = LMData.getLastEmail();
					if (!m_RegistrationConfirmation.validate()) {
						return;
					}
					code = m_RegistrationConfirmation.confirmCode.getText().trim();
				} else {
					email = m_ManualRegistrationConfirmation.user_email.getText().trim();
					if (!m_ManualRegistrationConfirmation.validate()) {
						return;
					}
					code = m_ManualRegistrationConfirmation.confirmCode.getText().trim();
				}
				
				// In test mode no request is sent and retVal is forced to 0, so the success path
				// runs without touching the connection state.
				if (!LMStartDialog.testMode) {
					retVal = LicenseClientProvider.getLM().sendConfirm(email, code);
					
					// 26: no connection to the license server
					if (retVal == 26) {
						LicenseClientProvider.setConnectFail();
					} else {
						LicenseClientProvider.setConnectSucceed();
					}
							
				} else {
					retVal = 0;
				}
								
				if (retVal == 0) {
					LMUiUtils.message("User registration has now been confirmed");
					result = 4;
					shell.dispose();
				} else if (retVal == 26) {
					LMUiUtils.handleNoConnect();
				} else if (retVal == 55) {
					// For 55, checkUser is called with the email, an empty string, the product's
					// full version, true and null. A result of 0 from it, or test mode, is treated
					// as already approved.
					int retVal2;
					
					if (!LMStartDialog.testMode) {
						ProductValues productValues = LMData.getProductValues();
						retVal2 = LicenseClientProvider.getLM().checkUser(email, "", productValues.getFullVersion(), true, null);
						
						if (retVal2 == 26) {
							LicenseClientProvider.setConnectFail();
						} else {
							LicenseClientProvider.setConnectSucceed();
						}
						
					} else {
						retVal2 = 0;
					}
					
					if (retVal2 == 0) {
						LMUiUtils.message("User registration has already been approved");
						result = 4;
						shell.dispose();
					} else {
						LMUiUtils.message("User does not exist");
					}
				} else if (NLMErrors.isInfoMessage(retVal)) {
					LMUiUtils.message(NLMErrors.responseToString(retVal));
				} else {
					LMUiUtils.error(NLMErrors.responseToString(retVal));
				}
			}
		};
		
		SelectionAdapter btnCancel_listener = new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// Cancel sets 0, distinct from the null left by closing the window.
				result = 0;
				shell.dispose();
			}
		};

		// Both panels get the same two listeners, so the hasEmail test inside the confirm listener
		// always matches the panel that was built.
		if (hasEmail) {
			m_RegistrationConfirmation = new LM_RegistrationConfirmation(shell, SWT.NONE);
			m_RegistrationConfirmation.btnConfirmRegistration.addSelectionListener(btnConfirm_listener);
			m_RegistrationConfirmation.btnCancel.addSelectionListener(btnCancel_listener);
			
			shell.setDefaultButton(m_RegistrationConfirmation.btnConfirmRegistration);
		} else {
			m_ManualRegistrationConfirmation = new LM_ManualRegistrationConfirmation(shell, SWT.NONE);
			m_ManualRegistrationConfirmation.btnConfirmRegistration.addSelectionListener(btnConfirm_listener);
			m_ManualRegistrationConfirmation.btnCancel.addSelectionListener(btnCancel_listener);
			
			shell.setDefaultButton(m_ManualRegistrationConfirmation.btnConfirmRegistration);
			
			if (initEmail != null) {
				m_ManualRegistrationConfirmation.user_email.setText(initEmail);
			}
		}
	}

	public static Object run(boolean hasEmail) {
		Display display = Display.getCurrent();
		if (display == null) {
			display = new Display();
		}
		
		return run(new Shell(display), hasEmail);
	}
	
	public static Object run(Shell parent, boolean hasEmail) {
		RegConfirmDialog dlg = new RegConfirmDialog(parent, SWT.DIALOG_TRIM);
		dlg.hasEmail = hasEmail;
		return dlg.open();
	}
	
	/**
	 * Unlike run(boolean), this overload always uses the manual panel, with the email field
	 * prefilled from initEmail when it is not null.
	 */
	public static Object run(String initEmail) {
		Display display = Display.getCurrent();
		if (display == null) {
			display = new Display();
		}
		
		return run(new Shell(display), initEmail);
	}
	
	public static Object run(Shell parent, String initEmail) {
		RegConfirmDialog dlg = new RegConfirmDialog(parent, SWT.DIALOG_TRIM);
		dlg.hasEmail = false;
		dlg.initEmail = initEmail;
		return dlg.open();
	}
}
