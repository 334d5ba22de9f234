/*
 * Builds an SWT form that sends an enhancement request through the license client's emailSupport
 * call under the "enhancements" category. The constructor lays out the widgets and wires Submit to
 * validate(), then sendRequest(), then closing the WrapperDialog given through setWrapper.
 * sendRequest copies the text, e-mail, importance radio and pay checkbox into a Runner, and the
 * progress display runs it. Runner adds the type and pay lines, calls emailSupport, records the
 * connection state, and leaves op_return and failed for sendRequest to turn into a message. The
 * e-mail field exists only when LMData has no last e-mail, so every use of user_email checks it
 * for null first.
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
public class SupportEnhancementRequest extends Composite implements DialogContents, ModifyListener {

	//-- Used for closing the dialog.
	private WrapperDialog wrapper;


	/**
	 * Created only when LMData.getLastEmail() was null at construction; when it is null,
	 * sendRequest sends the stored address instead.
	 */
	private Text user_email;
	private Text text;
	Button btnNiceToHave;
	Button btnUrgent;
	Button btnCritical;
	Button btnWillingToPayforit;
	Button btnSubmitRequest;
	Button btnCancel;

	public SupportEnhancementRequest(Composite parent, int style) {
		super(parent, style);
		setLayout(new GridLayout(2, false));

		Label lblNewLabel = new Label(this, SWT.NONE);
		lblNewLabel.setImage(SWTResourceManager.getImage(SupportEnhancementRequest.class, "/images/request_enhance.png"));

		Label lblTaskTitle = new Label(this, SWT.NONE);
		lblTaskTitle.setLayoutData(new GridData(SWT.LEFT, SWT.BOTTOM, false, false, 1, 1));
		lblTaskTitle.setFont(SWTResourceManager.getFont("Arial", 15, SWT.NORMAL));
		lblTaskTitle.setText("Enhancement Request");

		Label lblEnterYourRequest = new Label(this, SWT.NONE);
		lblEnterYourRequest.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 2, 1));
		lblEnterYourRequest.setText("Please enter your request below, classify the importance, and press \"Submit Request\"");

		// The e-mail row is added only when no address is remembered, and the focus choice at the
		// end of the constructor repeats this same test.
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
		// The 500-character limit covers only what is typed. sendRequest appends the product line
		// and Runner prepends the type and pay lines, so the sent body can be longer.
		text.setTextLimit(500);
		GridData gd_text = new GridData(SWT.FILL, SWT.TOP, true, false, 2, 1);
		gd_text.widthHint = 400;
		gd_text.heightHint = 200;
		text.setLayoutData(gd_text);

		Composite composite = new Composite(this, SWT.NONE);
		composite.setLayout(new RowLayout(SWT.HORIZONTAL));
		composite.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, false, false, 2, 1));

		Label lblEnhancementType = new Label(composite, SWT.NONE);
		lblEnhancementType.setAlignment(SWT.RIGHT);
		lblEnhancementType.setText("Enhancement Type:");

		// The three radios share one parent composite, so SWT keeps at most one of them selected.
		// None is selected at the start, which sendRequest maps to NONE.
		btnCritical = new Button(composite, SWT.RADIO);
		btnCritical.setText("&Critical");

		btnUrgent = new Button(composite, SWT.RADIO);
		btnUrgent.setText("&Urgent");

		btnNiceToHave = new Button(composite, SWT.RADIO);
		btnNiceToHave.setText("&Nice To Have");

		Composite composite_1 = new Composite(this, SWT.NONE);
		composite_1.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, false, false, 2, 1));
		composite_1.setLayout(new RowLayout(SWT.HORIZONTAL));

		Label lblWantItFaster = new Label(composite_1, SWT.NONE);
		lblWantItFaster.setAlignment(SWT.RIGHT);
		lblWantItFaster.setText("Want it faster?");

		btnWillingToPayforit = new Button(composite_1, SWT.CHECK);
		btnWillingToPayforit.setText("&YES, I am willing to pay for it!");

		Composite composite_2 = new Composite(this, SWT.NONE);
		composite_2.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, false, false, 2, 1));
		composite_2.setLayout(new RowLayout(SWT.HORIZONTAL));

		btnSubmitRequest = new Button(composite_2, SWT.NONE);
		btnSubmitRequest.setText("&Submit Request");

		btnSubmitRequest.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// A bad address keeps the dialog open. Otherwise the wrapper is closed once
				// sendRequest returns, whether the send worked or not.
				if (!validate()) return;
				sendRequest();
				if (wrapper != null) wrapper.closeMe(null);
			}
		});

		btnCancel = new Button(composite_2, SWT.NONE);
		btnCancel.setText("Cancel");
		btnCancel.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				if (wrapper != null) wrapper.closeMe(null);
			}
		});

		// Pressing Enter in the shell triggers Submit Request, so this call has to come after the
		// button exists.
		this.getShell().setDefaultButton(btnSubmitRequest);

		// Focus goes to the e-mail box when it was created; otherwise it goes to the request text.
		if (LMData.getLastEmail() == null)
			user_email.setFocus();
		else this.text.setFocus();
	}

	@Override
	protected void checkSubclass() {
	}

	public String getTitle() {
		return "Enhancement Support Request";
	}

	/**
	 * Reads all widget state here and hands Runner plain values, so run() never touches the
	 * widgets.
	 */
	private void sendRequest() {
		final int NONE = -1;
		final int CRITICAL = 0;
		final int URGENT = 1;
		final int NICE = 2;
		String email;

		// The radios are tested in display order. With none chosen, type stays NONE (-1), which
		// Runner writes as "NONE".
		int type = NONE;
		if (this.btnCritical.getSelection())
			type = CRITICAL;
		else if (this.btnUrgent.getSelection())
			type = URGENT;
		else if (this.btnNiceToHave.getSelection())
			type = NICE;

		StringBuffer sb = new StringBuffer();
		sb.append(this.text.getText());

		// A typed address is trimmed; the stored address is sent as it is.
		if (user_email != null)
			email = user_email.getText().trim();
		else email = LMData.getLastEmail();

		ProductValues vals = LMData.getProductValues();
		// The version line is added only when the product has a description, but the line shows
		// getFullTitle rather than that description.
		if (vals.getProductDesc() != null) {
			sb.append("\n\nProduct Version: ");
			sb.append(vals.getFullTitle());
		}

		Runner r = new Runner(email, sb.toString(), type, this.btnWillingToPayforit.getSelection(), vals);
		NitroUiUtilities.makeProgressDisplay(r, true, getShell());
		// When run() threw, Runner has already reported the error, so nothing more is shown here.
		if (r.failed) return;
		// Check response
		int op_return = r.op_return;
		// Example: 0 gives the "sent" message. Any other code is shown as an info message or as an
		// error, as NLMErrors.isInfoMessage decides, with text from responseToString.
		if (op_return == 0) {
			LMUiUtils.message("Your request has been sent.");
		} else if (NLMErrors.isInfoMessage(op_return))
			LMUiUtils.message(NLMErrors.responseToString(op_return));
		else LMUiUtils.error(NLMErrors.responseToString(op_return), null);
	}

	@Override
	public void modifyText(ModifyEvent e) {
		// Submit is enabled only while checkRequiredFields passes, and that is re-checked on every
		// edit.
		btnSubmitRequest.setEnabled(checkRequiredFields());
	}

	/**
	 * Needs a non-empty e-mail only when that field exists, and always needs a non-empty request
	 * text; LMUiUtils.hasValue decides what counts as empty.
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
	 * The format check runs only at submit time. On a bad address it puts focus back in the e-mail
	 * box and shows an error, and the Submit handler then stops.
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
	 * Carries copies of the request data into run() and brings back op_return and failed, which
	 * sendRequest reads after makeProgressDisplay returns. run() uses dlg directly, so setDialog
	 * has to be called first.
	 */
	private class Runner implements ProgressRunnable {

		/**
		 * These match the local constants in sendRequest, and the switch in run() relies on the
		 * two sets having the same values.
		 */
		public static final int NONE = -1;
		public static final int CRITICAL = 0;
		public static final int URGENT = 1;
		public static final int NICE = 2;

		IProgressDisplay dlg;
		String email;
		String text;
		int type;
		boolean willingToPay;
		int op_return;
		boolean failed;
		ProductValues vals;

		public Runner(String email, String text, int type, boolean willingToPay, ProductValues vals) {
			this.email = email;
			this.text = text;
			this.type = type;
			this.willingToPay = willingToPay;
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

				// Example: type URGENT (1) with willingToPay true gives "ENHANCE TYPE:
				// Urgent\nWILLING TO PAY: --> YES <--\n", followed by the request text.
				StringBuffer sb = new StringBuffer();
				sb.append("ENHANCE TYPE: ");
				switch (type) {
					case CRITICAL: sb.append("Critical"); break;
					case URGENT: sb.append("Urgent"); break;
					case NICE: sb.append("Nice To Have"); break;
					case NONE:
					default: sb.append("NONE"); break;
				}
				sb.append("\n");
				sb.append("WILLING TO PAY: ");
				if (willingToPay)
					sb.append("--> YES <--");
				else sb.append("NO!");
				sb.append("\n");
				sb.append(this.text);

				op_return = LicenseClientProvider.getLM().emailSupport(
						vals.getFullVersion(), vals.getProductCode(), email,
						"enhancements", sb.toString());
				// Only the return code 26 records a connection failure with LicenseClientProvider;
				// every other code, error codes included, records success.
				if (op_return == 26) {
					LicenseClientProvider.setConnectFail();
				} else {
					LicenseClientProvider.setConnectSucceed();
				}
				dlg.closeMe(op_return);
			} catch (Throwable ex) {
				// Any Throwable is reported first, then failed is set so that sendRequest skips
				// its own message. op_return keeps whatever value it had before the throw.
				NitroUiUtilities.errorStatic("Enhancement Request error", ex);
				failed = true;
				dlg.closeMe(op_return);
			}
		}
	}
}
