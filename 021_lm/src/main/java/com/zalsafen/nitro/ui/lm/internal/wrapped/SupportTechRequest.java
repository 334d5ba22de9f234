/*
 * Builds an SWT form that sends a technical support request through the license client's
 * emailSupport call under the "technical" category. The constructor lays out the widgets and wires
 * Submit to validate(), then sendRequest(), then closing the WrapperDialog given through
 * setWrapper. sendRequest adds a product version line to the typed text and hands it with the
 * e-mail to a Runner that the progress display runs. Runner passes the text through, records the
 * connection state, and returns op_return and failed for sendRequest to report. The e-mail field
 * exists only when LMData has no last e-mail, so every use of user_email checks it for null.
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
 * The form is also the modify listener for both text fields, so each edit in either one re-runs
 * the required-field check.
 */
public class SupportTechRequest extends Composite implements DialogContents, ModifyListener {

	//-- Used for closing the dialog.
	private WrapperDialog wrapper;


	/**
	 * Created only when LMData.getLastEmail() was null at construction; when it is null, the
	 * stored address is sent instead.
	 */
	private Text user_email;
	private Text text;
	Button btnSubmitRequest;
	Button btnCancel;

	public SupportTechRequest(Composite parent, int style) {
		super(parent, style);
		setLayout(new GridLayout(2, false));

		Label lblNewLabel = new Label(this, SWT.NONE);
		lblNewLabel.setImage(SWTResourceManager.getImage(SupportTechRequest.class, "/images/request_support.png"));

		Label lblTaskTitle = new Label(this, SWT.NONE);
		lblTaskTitle.setLayoutData(new GridData(SWT.LEFT, SWT.BOTTOM, false, false, 1, 1));
		lblTaskTitle.setFont(SWTResourceManager.getFont("Arial", 15, SWT.NORMAL));
		lblTaskTitle.setText("Support Request");

		Label lblEnterYourRequest = new Label(this, SWT.NONE);
		lblEnterYourRequest.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 2, 1));
		lblEnterYourRequest.setText("Please enter your request details below and Press \"Submit Request\"");

		// The e-mail row is added only when no address is remembered, and the focus choice at the
		// end of the constructor repeats this test.
		if (LMData.getLastEmail() == null) {
			Composite composite = new Composite(this, SWT.NONE);
			composite.setLayout(new GridLayout(2, false));
			composite.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 2, 1));

			Label lblEmail = new Label(composite, SWT.NONE);
			lblEmail.setText("&eMail:");

			user_email = new Text(composite, SWT.BORDER);
			user_email.addModifyListener(this);
			user_email.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		}

		text = new Text(this, SWT.BORDER | SWT.WRAP | SWT.V_SCROLL);
		text.addModifyListener(this);
		text.setToolTipText("Enter the details of your request here.");
		GridData gd_text = new GridData(SWT.FILL, SWT.TOP, true, false, 2, 1);
		gd_text.widthHint = 400;
		gd_text.heightHint = 200;
		text.setLayoutData(gd_text);

		Composite composite = new Composite(this, SWT.NONE);
		composite.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, false, false, 2, 1));
		composite.setLayout(new RowLayout(SWT.HORIZONTAL));

		btnSubmitRequest = new Button(composite, SWT.NONE);
		btnSubmitRequest.setText("&Submit Request");

		btnSubmitRequest.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// A bad address leaves the dialog open. Otherwise the wrapper closes once
				// sendRequest returns, whether or not the send worked.
				if (!validate()) return;
				sendRequest();
				if (wrapper != null) wrapper.closeMe(null);
			}
		});

		btnCancel = new Button(composite, SWT.NONE);
		btnCancel.setText("Cancel");
		btnCancel.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				if (wrapper != null) wrapper.closeMe(null);
			}
		});

		// Makes Enter in the shell trigger Submit Request, so this call has to come after the
		// button is created.
		this.getShell().setDefaultButton(btnSubmitRequest);

		// Focus goes to the e-mail box when it exists; otherwise it goes to the request text.
		if (LMData.getLastEmail() == null)
			user_email.setFocus();
		else this.text.setFocus();
	}

	@Override
	protected void checkSubclass() {
	}

	public String getTitle() {
		return "Technical Support Request";
	}

	/**
	 * Collects the widget values on this side so that Runner works only from plain data.
	 */
	private void sendRequest() {
		String email;

		StringBuffer sb = new StringBuffer();
		sb.append(this.text.getText());

		// A typed address is trimmed; the stored address is sent unchanged.
		if (user_email != null)
			email = user_email.getText().trim();
		else email = LMData.getLastEmail();

		ProductValues vals = LMData.getProductValues();
		// The version line is added only when the product has a description, and it shows
		// getFullTitle.
		if (vals.getProductDesc() != null) {
			sb.append("\n\nProduct Version: ");
			sb.append(vals.getFullTitle());
		}

		Runner r = new Runner(email, sb.toString(), vals);
		NitroUiUtilities.makeProgressDisplay(r, true, getShell());
		// A failure inside the run has already been shown in an error dialog.
		if (r.failed) return;
		// Check response
		int op_return = r.op_return;
		// Example: 0 gives the "sent" message; any other code is shown as an info message or an
		// error, as NLMErrors.isInfoMessage decides.
		if (op_return == 0) {
			LMUiUtils.message("Your request has been sent.");
		} else if (NLMErrors.isInfoMessage(op_return))
			LMUiUtils.message(NLMErrors.responseToString(op_return));
		else LMUiUtils.error(NLMErrors.responseToString(op_return), null);
	}

	public void modifyText(ModifyEvent e) {
		// Submit is enabled only while checkRequiredFields passes, and that is re-checked on every
		// edit of either field.
		btnSubmitRequest.setEnabled(checkRequiredFields());
	}

	/**
	 * Needs a non-empty e-mail only when that field exists, and always needs request text;
	 * LMUiUtils.hasValue decides what counts as empty.
	 */
	protected boolean checkRequiredFields() {
		if (user_email != null) {
			if (!LMUiUtils.hasValue(user_email))
				return false;
		}
		if (!LMUiUtils.hasValue(text))
			return false;
		return true;
	}

	/**
	 * Checks the address format only on submit. On failure it refocuses the e-mail box, shows an
	 * error, and the caller stops.
	 */
	protected boolean validate() {
		if (user_email != null) {
			// validate email
			if (!LMUiUtils.validateEmail(user_email.getText())) {
				user_email.setFocus();
				LMUiUtils.error("Invalid email address", null);
				return false;
			}
		}
		return true;
	}

	@Override
	public void setWrapper(WrapperDialog wrapper) {
		this.wrapper = wrapper;
	}

	/**
	 * Carries the prepared text and e-mail into run() and returns op_return and failed to
	 * sendRequest. run() uses dlg directly, so setDialog has to be called first.
	 */
	private class Runner implements ProgressRunnable {

		IProgressDisplay dlg;
		String email;
		String text;
		int op_return;
		boolean failed;
		ProductValues vals;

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

				op_return = LicenseClientProvider.getLM().emailSupport(
						vals.getFullVersion(), vals.getProductCode(), email,
						"technical", text);
				// Only code 26 records a connection failure with LicenseClientProvider; every
				// other code, errors included, records success.
				if (op_return == 26) {
					LicenseClientProvider.setConnectFail();
				} else {
					LicenseClientProvider.setConnectSucceed();
				}
				dlg.closeMe(op_return);
			} catch (Throwable ex) {
				// Sets failed so that sendRequest skips its result message, closes the display
				// with whatever op_return holds, and then reports the error.
				failed = true;
				dlg.closeMe(op_return);
				NitroUiUtilities.errorStatic("Technical Support error", ex);
			}
		}
	}
}
