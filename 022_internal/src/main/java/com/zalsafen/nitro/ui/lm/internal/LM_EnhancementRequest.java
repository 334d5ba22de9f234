/*
 * Collects a feature request from the user and emails it through the license client under the
 * category "enhancements". The constructor builds the form and shows an email field only when
 * LMData holds no previous address, and from then on whether user_email is null decides which
 * address is sent and which fields are checked. Typing in either text field re-evaluates whether
 * Submit is enabled. Submit validates the address, and sendRequest then gathers the text, the
 * selected priority, the willingness checkbox and the product values into a Runner. Runner formats
 * and sends the message under a progress display and hands the return code back for sendRequest to
 * report.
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
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.wb.swt.SWTResourceManager;

import swing2swt.layout.FlowLayout;

/**
 * The widget for the enhancement request dialog.
 */
public class LM_EnhancementRequest extends Composite implements DialogContents, ModifyListener {
	private WrapperDialog wrapper;
	/**
	 * Null when LMData already has an address, in which case the remembered address is sent
	 * instead.
	 */
	private Text user_email;
	private Text text;
	Button btnNiceToHave;
	Button btnUrgent;
	Button btnCritical;
	Button btnSubmitRequest;
	Button btnCancel;
	Button btnWillingToPayforit;
	
	/**
	 * Create the composite.
	 */
	public LM_EnhancementRequest(Composite parent, int style) {
		super(parent, style);
		setLayout(new GridLayout(2, false));
		
		Label lblNewLabel_1 = new Label(this, SWT.NONE);
		lblNewLabel_1.setImage(SWTResourceManager.getImage(LM_EnhancementRequest.class, "/images/request_enhance.png"));
		
		Label lblHelp = new Label(this, SWT.NONE);
		lblHelp.setLayoutData(new GridData(SWT.LEFT, SWT.BOTTOM, false, false, 1, 1));
		lblHelp.setFont(SWTResourceManager.getFont("Arial", 15, SWT.NORMAL));
		lblHelp.setText("Enhancement Request");
		
		Label label = new Label(this, SWT.NONE);
		label.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 2, 1));
		label.setText("Please enter your request below, classify the importance, and press \"Submit Request\"");
		
		// The email row is built only when no address is remembered, otherwise user_email stays
		// null.
		if (LMData.getLastEmail() == null) {
			Composite composite = new Composite(this, SWT.NONE);
			composite.setLayout(new GridLayout(2, false));
			composite.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 2, 1));
			
			Label label_1 = new Label(composite, SWT.NONE);
			label_1.setText("&eMail:");
			
			user_email = new Text(composite, SWT.BORDER);
			// Registering this panel as the listener makes every keystroke re-run
			// checkRequiredFields.
			user_email.addModifyListener(this);
			user_email.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		}
		
		text = new Text(this, SWT.BORDER | SWT.V_SCROLL | SWT.WRAP);
		text.addModifyListener(this);
		text.setToolTipText("Enter the details of your request here.");
		// Caps the typed request at 500 characters, and the product version line appended in
		// sendRequest comes on top of that.
		text.setTextLimit(500);
		GridData gd_text = new GridData(SWT.FILL, SWT.TOP, true, false, 2, 1);
		gd_text.widthHint = 400;
		gd_text.heightHint = 200;
		text.setLayoutData(gd_text);
		
		Composite composite_1 = new Composite(this, SWT.NONE);
		composite_1.setLayout(new FlowLayout(1, 5, 5));
		composite_1.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, false, false, 2, 1));
		
		Label lblEnhanceType = new Label(composite_1, SWT.NONE);
		lblEnhanceType.setAlignment(SWT.RIGHT);
		lblEnhanceType.setText("Enhancement Type:");
		
		// The three radio buttons share composite_1, so SWT lets only one of them be selected, and
		// none is selected at first.
		btnCritical = new Button(composite_1, SWT.RADIO);
		btnCritical.setText("&Critical");
		
		btnUrgent = new Button(composite_1, SWT.RADIO);
		btnUrgent.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
			}
		});
		btnUrgent.setText("&Urgent");
		
		btnNiceToHave = new Button(composite_1, SWT.RADIO);
		btnNiceToHave.setText("&Nice To Have");
		
		Composite composite_payforit = new Composite(this, SWT.NONE);
		composite_payforit.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, false, false, 2, 1));
		composite_payforit.setLayout(new FlowLayout(1, 5, 5));
		
		Label label_2 = new Label(composite_payforit, SWT.NONE);
		label_2.setAlignment(SWT.RIGHT);
		label_2.setText("Want it faster?");
		
		btnWillingToPayforit = new Button(composite_payforit, SWT.CHECK);
		btnWillingToPayforit.setText("&YES, I am willing to pay for it!");

		Composite composite = new Composite(this, SWT.NONE);
		composite.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, false, false, 2, 1));
		composite.setLayout(new FlowLayout(1, 5, 5));
		
		btnSubmitRequest = new Button(composite, SWT.NONE);
		btnSubmitRequest.setText("&Submit Request");
		btnSubmitRequest.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// An invalid email stops here with the form still open. Once sendRequest returns,
				// the wrapper closes whatever the outcome, because any result message has already
				// been shown by then.
				if (!validate())
					return;
				sendRequest();
				if (wrapper != null)
					wrapper.closeMe(null);
			}
		});
		
		btnCancel = new Button(composite, SWT.NONE);
		btnCancel.setText("Cancel");
		btnCancel.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				if (wrapper != null)
					wrapper.closeMe(null);
			}
		});
		
		// Makes Enter in the shell trigger Submit Request.
		getShell().setDefaultButton(btnSubmitRequest);
		
		// Focus goes to the first field the user must fill: the email field if it was created,
		// otherwise the request text.
		if (LMData.getLastEmail() == null)
			user_email.setFocus();
		else
			text.setFocus();
	}
	
	protected void checkSubclass() {
		// Disable the check that prevents subclassing of SWT components
	}
	
	public String getTitle() {
		return "Enhancement Support Request";
	}
	
	private void sendRequest() {
		// Stays -1, matching Runner.NONE, when no radio button is selected, and is then sent as
		// "NONE".
		int type = -1;
		if (btnCritical.getSelection())
			type = Runner.CRITICAL;
		else if (btnUrgent.getSelection())
			type = Runner.URGENT;
		else if (btnNiceToHave.getSelection())
			type = Runner.NICE;
		StringBuffer buffer = new StringBuffer();
		buffer.append(text.getText());
		String email = null;
		// A present email field takes priority over the remembered address.
		if (user_email != null)
			email = user_email.getText().trim(); // provided by the user
		else
			email = LMData.getLastEmail();
		ProductValues vals = LMData.getProductValues();
		// The version line is added only when a product description exists, though the appended
		// text is the full title, so the body "Add export" becomes "Add export\n\nProduct Version:
		// " followed by that title.
		if (vals.getProductDesc() != null) {
			buffer.append("\n\nProduct Version: ");
			buffer.append(vals.getFullTitle());
		}
		Runner op = new Runner(email, buffer.toString(), type, btnWillingToPayforit.getSelection(), vals);
		NitroUiUtilities.makeProgressDisplay(op, true, getShell());
		int ret = op.op_return;
		// When run threw, its error has already been shown, so no second message follows.
		if (op.failed)
			return;
		// 0 is reported as success, and other codes are shown as info or error text from
		// NLMErrors.
		if (ret == 0) {
			LMUiUtils.message("Your request has been sent.");
		} else if (NLMErrors.isInfoMessage(ret)) {
			LMUiUtils.message(NLMErrors.responseToString(ret));
		} else {
			LMUiUtils.error(NLMErrors.responseToString(ret));
		}
	}

	public void modifyText(ModifyEvent e) {
		// Called for changes to both the email field and the request text.
		btnSubmitRequest.setEnabled(checkRequiredFields());
	}

	/**
	 * Check the required fields to see if the Submit button should be enabled
	 */
	protected boolean checkRequiredFields() {
		// The email only counts as required when its field exists, while the request text is
		// always required.
		if (user_email != null && !LMUiUtils.hasValue(user_email))
			return false;
		if (!LMUiUtils.hasValue(text))
			return false;
		return true;
	}
	
	/**
	 * Pop up a message if the entered email address is not valid
	 */
	protected boolean validate() {
		// Only a typed address is checked here, and a remembered one is sent without this check.
		if (user_email != null && !LMUiUtils.validateEmail(user_email.getText())) {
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
	
	private class Runner implements ProgressRunnable {
		/**
		 * NONE equals the initial type in sendRequest, and run also writes any value outside 0 to
		 * 2 as NONE.
		 */
		public static final int NONE = -1;
		public static final int CRITICAL = 0;
		public static final int URGENT = 1;
		public static final int NICE = 2;
		IProgressDisplay dlg;
		String email;
		String text;
		int type;
		ProductValues vals;
		int op_return;
		/**
		 * Set only in the catch block, telling sendRequest that the error has already been
		 * reported.
		 */
		boolean failed;
		boolean willingToPay;
		public Runner(String email, String text, int type, boolean willingness, ProductValues vals) {
			this.email = email;
			this.text = text;
			this.type = type;
			this.willingToPay = willingness;
			this.vals = vals;
		}
		public void setDialog(IProgressDisplay dlg) {
			this.dlg = dlg;
		}
		
		public void run() {
			try {
				dlg.setMessage("Submitting request...");
				// Builds a two-line header ahead of the body: URGENT with the box unchecked and
				// body "Add export" gives "ENHANCE TYPE: Urgent\nWILLING TO PAY: NO!\nAdd export".
				StringBuffer text_to_send_to_sales = new StringBuffer();
				text_to_send_to_sales.append("ENHANCE TYPE: ");
				switch (type) {
				case CRITICAL:
					text_to_send_to_sales.append("Critical");
					break;
				case URGENT:
					text_to_send_to_sales.append("Urgent");
					break;
				case NICE:
					text_to_send_to_sales.append("Nice To Have");
					break;
				case NONE:
				default:
					text_to_send_to_sales.append("NONE");
					break;
				}
				text_to_send_to_sales.append("\n");
				text_to_send_to_sales.append("WILLING TO PAY: ");
				if (willingToPay)
					text_to_send_to_sales.append("--> YES <--");
				else
					text_to_send_to_sales.append("NO!");
				text_to_send_to_sales.append("\n");
				text_to_send_to_sales.append(text);
				
				op_return = LicenseClientProvider.getLM().emailSupport(vals.getFullVersion(), vals.getProductCode(), email, "enhancements", text_to_send_to_sales.toString());
				// 26 is recorded as a connect failure in LicenseClientProvider, and every other
				// code as a success.
				if (op_return == 26)
					LicenseClientProvider.setConnectFail();
				else
					LicenseClientProvider.setConnectSucceed();
				dlg.closeMe(op_return);
			} catch (Throwable t) {
				// failed is set before the progress display closes, so sendRequest skips its own
				// report once control returns to it.
				failed = true;
				dlg.closeMe(op_return);
				NitroUiUtilities.errorStatic("Enhancement Request error", t);
			}
		}
	}
}
