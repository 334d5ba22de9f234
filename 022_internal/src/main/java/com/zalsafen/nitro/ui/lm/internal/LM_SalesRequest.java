/*
 * Builds a sales-request form and sends its text through the license client's emailSupport call.
 * An email row is added only when LMData has no remembered address; otherwise the stored address
 * is used. Submit runs validate, then sendRequest. sendRequest adds the product title to the text
 * and runs a Runner inside a progress display, then reads the Runner's stored return code and
 * failure flag to choose a message. After sendRequest returns, the wrapper is closed with null
 * whatever the outcome.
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
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.wb.swt.SWTResourceManager;

import swing2swt.layout.FlowLayout;

public class LM_SalesRequest extends Composite implements DialogContents {
	private WrapperDialog wrapper;
	/**
	 * Null whenever an email was remembered at construction; sendRequest, checkRequiredFields and
	 * validate all branch on that.
	 */
	private Text user_email;
	private Text text;
	Button btnSubmitRequest;
	Button btnCancel;

	public LM_SalesRequest(Composite parent, int style) {
		super(parent, style);
		setLayout(new GridLayout(2, false));
		
		Label label = new Label(this, SWT.NONE);
		label.setImage(SWTResourceManager.getImage(LM_SalesRequest.class, "/images/request_sales.png"));
		
		Label lblNewLabel = new Label(this, SWT.NONE);
		lblNewLabel.setLayoutData(new GridData(SWT.LEFT, SWT.BOTTOM, false, false, 1, 1));
		lblNewLabel.setFont(SWTResourceManager.getFont("Arial", 15, SWT.NORMAL));
		lblNewLabel.setText("Sales Request");
		
		Label lblNewLabel_1 = new Label(this, SWT.NONE);
		lblNewLabel_1.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 2, 1));
		lblNewLabel_1.setText("Please enter your request below and press \"Submit Request\"");
		
		// The email row exists only when no address is remembered, so user_email is created here
		// or not at all.
		if (LMData.getLastEmail() == null) {
			Composite composite_1 = new Composite(this, SWT.NONE);
			composite_1.setLayout(new GridLayout(2, false));
			composite_1.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 2, 1));
			
			Label lblMail = new Label(composite_1, SWT.NONE);
			lblMail.setText("&eMail:");
			
			user_email = new Text(composite_1, SWT.BORDER);
			user_email.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		}
		
		text = new Text(this, SWT.BORDER | SWT.WRAP | SWT.V_SCROLL);
		text.setToolTipText("Enter the details of your request here.");
		GridData gd_text = new GridData(SWT.FILL, SWT.TOP, true, false, 2, 1);
		gd_text.widthHint = 400;
		gd_text.heightHint = 200;
		text.setLayoutData(gd_text);
		
		Composite composite_2 = new Composite(this, SWT.NONE);
		composite_2.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, false, false, 2, 1));
		composite_2.setLayout(new FlowLayout(1, 5, 5));
		
		btnSubmitRequest = new Button(composite_2, SWT.NONE);
		btnSubmitRequest.setText("&Submit Request");
		btnSubmitRequest.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				if (validate() == false)
					return;
				
				sendRequest();
				
				// sendRequest reports its own outcome and returns nothing, so the dialog closes
				// after success, after an error message and after a caught failure alike.
				if (wrapper != null)
					wrapper.closeMe(null);
			}
		});
		
		btnCancel = new Button(composite_2, SWT.NONE);
		btnCancel.setText("Cancel");
		btnCancel.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				if (wrapper != null)
					wrapper.closeMe(null);
			}
		});
		
		getShell().setDefaultButton(btnSubmitRequest);
		
		// Uses the same test as the email-row creation, so focus goes to user_email only when that
		// field was built.
		if (LMData.getLastEmail() == null)
			user_email.setFocus();
		else
			text.setFocus();
	}
	
	/**
	 * Carries the request into the progress display and keeps the return code and failure flag in
	 * fields that sendRequest reads after makeProgressDisplay returns.
	 */
	private class Runner implements ProgressRunnable {
		IProgressDisplay dlg;
		String email;
		String text;
		ProductValues vals;
		int op_return;
		boolean failed;
		
		public Runner(String email, String text, ProductValues vals) {
			this.email = email;
			this.text = text;
			this.vals = vals;
		}

		@Override
		public void setDialog(IProgressDisplay dlg) {
			this.dlg = dlg;
		}

		@Override
		public void run() {
			try {
				dlg.setMessage("Submitting request...");
				// "sales" is passed as the request category along with the product's version,
				// code, email and composed text.
				op_return = LicenseClientProvider.getLM().emailSupport(vals.getFullVersion(), vals.getProductCode(), email, "sales", text);
				// 26 = no connection to the license server
				if (op_return == 26)
					LicenseClientProvider.setConnectFail();
				else
					LicenseClientProvider.setConnectSucceed();
				
				dlg.closeMe(op_return);
			}
			catch (Throwable t) {
				// Marking the failure makes sendRequest return without a second message, because
				// the error is reported just below. op_return is still 0 if emailSupport never
				// returned.
				failed = true;
				dlg.closeMe(op_return);
				NitroUiUtilities.errorStatic("Sales Request error", t);
			}
		}
	}
	
	protected void checkSubclass() {
		// Disable the check that prevents subclassing of SWT components
	}

	public String getTitle() {
		return "Sales Support Request";
	}

	/**
	 * The request text comes first; product details are appended only when a product description
	 * exists. For example, "Need a quote" becomes "Need a quote", a blank line, then "Product
	 * Version: " followed by getFullTitle().
	 */
	private void sendRequest() {
		StringBuffer sb = new StringBuffer();
		sb.append(text.getText());
		
		String email;
		// A shown email field takes priority over the remembered address.
		if (user_email != null)
			email = user_email.getText().trim();
		else
			email = LMData.getLastEmail();
		
		ProductValues vals = LMData.getProductValues();
		if (vals.getProductDesc() != null) {
			sb.append("\n\nProduct Version: ");
			sb.append(vals.getFullTitle());
		}
		
		Runner runner = new Runner(email, sb.toString(), vals);
		NitroUiUtilities.makeProgressDisplay(runner, true, this.getShell());
		int op_return = runner.op_return;
		
		if (runner.failed)
			return;
		// Code 0 confirms sending, informational codes are shown as messages, and anything else is
		// reported as an error.
		if (op_return == 0)
			LMUiUtils.message("Your request has been sent.");
		else if (NLMErrors.isInfoMessage(op_return))
			LMUiUtils.message(NLMErrors.responseToString(op_return));
		else
			LMUiUtils.error(NLMErrors.responseToString(op_return));
	}
	
	public void modifyText(ModifyEvent arg0) {
		btnSubmitRequest.setEnabled(checkRequiredFields());
	}
	
	protected boolean checkRequiredFields() {
		if (user_email != null && LMUiUtils.hasValue(user_email) == false)
			return false;
		
		if (LMUiUtils.hasValue(text) == false)
			return false;
		
		return true;
	}

	/**
	 * Only the email is checked, and only when its field was shown; the request text is not
	 * checked here.
	 */
	protected boolean validate() {
		if (user_email != null && LMUiUtils.validateEmail(user_email.getText()) == false) {
			user_email.setFocus();
			LMUiUtils.error("Invalid email address");
			return false;
		}
		return true;
	}

	@Override
	public void setWrapper(WrapperDialog wrapper) {
		this.wrapper = wrapper;
	}
}
