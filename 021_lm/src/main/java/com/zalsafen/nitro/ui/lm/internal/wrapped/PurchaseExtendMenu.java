/*
 * Shows the choices offered after a demo license expires: purchase, request a demo extension, or,
 * when the product values allow it, a free license. The purchase and free-license buttons only
 * close the wrapping dialog with their own codes. The extension button calls renewDemo, which runs
 * the renewal inside a progress display through the inner Runner. It then branches on the returned
 * code to close the dialog, report a failed connection, show a message, or put an error in the red
 * status label.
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
import com.zalsafen.nitro.ui.lm.internal.dialog.DemoRequestSentDialog;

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
import org.eclipse.swt.widgets.Link;
import org.eclipse.wb.swt.SWTResourceManager;

public class PurchaseExtendMenu extends Composite implements DialogContents, ModifyListener {


	private WrapperDialog wrapper;
	private Button btnRequestAnEvaluation = null;
	private Button btnRequestPurchase = null;
	private Button btnFreeLicense = null;
	private Label lblStatusMessage;

	/**
	 * Create the composite.
	 * 
	 * @param parent the parent composite
	 * @param style the SWT style
	 */
	public PurchaseExtendMenu(Composite parent, int style) {
		super(parent, style);
		// Three outer columns. The blank labels are placed so that the heading, the button
		// composite and the status label all land in the middle column.
		setLayout(new GridLayout(3, false));

		Label lblNewLabel_9 = new Label(this, SWT.NONE);

		// isFreeOptionAvailable is checked again at each point below. All of those checks must
		// agree, or the inner grid rows fall out of step.
		ProductValues values = LMData.getProductValues();

		Label lblNewLabel_11 = new Label(this, SWT.NONE);

		Label lblNewLabel_10 = new Label(this, SWT.NONE);

		Label lblNewLabel_12 = new Label(this, SWT.NONE);

		Label lblNewLabel_8 = new Label(this, SWT.NONE);
		lblNewLabel_8.setFont(SWTResourceManager.getFont("Arial", 15, SWT.NORMAL));
		GridData gd_lblNewLabel_8 = new GridData(SWT.CENTER, SWT.CENTER, false, false, 1, 1);
		lblNewLabel_8.setLayoutData(gd_lblNewLabel_8);
		lblNewLabel_8.setText("What would you like to do next?");

		Label lblNewLabel_7 = new Label(this, SWT.NONE);
		GridData gd_lblNewLabel_7 = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gd_lblNewLabel_7.widthHint = 20;
		lblNewLabel_7.setLayoutData(gd_lblNewLabel_7);

		Label lblNewLabel_6 = new Label(this, SWT.NONE);

		Label lblNewLabel_5 = new Label(this, SWT.NONE);

		Label lblNewLabel_13 = new Label(this, SWT.NONE);

		Label lblNewLabel_4 = new Label(this, SWT.NONE);

		Composite composite = new Composite(this, SWT.NONE);
		composite.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, false, false, 1, 1));
		// Row width follows the free option. Three columns hold purchase, spacer and extension;
		// five add a second spacer and the free-license button. Each conditional block below adds
		// exactly two cells, so every row fills the same count.
		GridLayout gl_composite = new GridLayout(values.isFreeOptionAvailable() ? 5 : 3, false);
		gl_composite.marginRight = 20;
		gl_composite.marginLeft = 20;
		composite.setLayout(gl_composite);

		btnRequestPurchase = new Button(composite, SWT.CENTER);
		btnRequestPurchase.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {

				// Does no purchase work here; it only closes the wrapper with code 12.
				if (wrapper != null)
					wrapper.closeMe(12);
			}
		});
		btnRequestPurchase.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, false, false, 1, 1));
		btnRequestPurchase.setImage(SWTResourceManager.getImage(PurchaseExtendMenu.class, "/images/fa-thumbs-o-up_64.png"));

		Label lblNewLabel_1 = new Label(composite, SWT.NONE);
		GridData gd_lblNewLabel_1 = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gd_lblNewLabel_1.widthHint = 60;
		lblNewLabel_1.setLayoutData(gd_lblNewLabel_1);

		btnRequestAnEvaluation = new Button(composite, SWT.CENTER);
		btnRequestAnEvaluation.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {

				// Clears the last error before a new renewal attempt.
				lblStatusMessage.setText("");
				renewDemo();
			}
		});
		btnRequestAnEvaluation.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, false, false, 1, 1));
		btnRequestAnEvaluation.setImage(SWTResourceManager.getImage(PurchaseExtendMenu.class, "/images/fa-hand-paper-o_64.png"));

		if (values.isFreeOptionAvailable()) {
			Label lblNewLabel_3 = new Label(composite, SWT.NONE);
			GridData gd_lblNewLabel_3 = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
			gd_lblNewLabel_3.widthHint = 60;
			lblNewLabel_3.setLayoutData(gd_lblNewLabel_3);

			btnFreeLicense = new Button(composite, SWT.CENTER);
			btnFreeLicense.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, false, false, 1, 1));
			btnFreeLicense.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {

					if (wrapper != null)
						wrapper.closeMe(9);
				}
			});
			btnFreeLicense.setImage(SWTResourceManager.getImage(PurchaseExtendMenu.class, "/images/fa-child_64.png"));
		}

		Label lblNewLabel_2 = new Label(composite, SWT.NONE);
		lblNewLabel_2.setFont(SWTResourceManager.getFont("Arial", 10, SWT.NORMAL));
		lblNewLabel_2.setAlignment(SWT.CENTER);
		lblNewLabel_2.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, false, false, 1, 1));
		lblNewLabel_2.setText("I WANT TO  \r\nPURCHASE A LICENSE");

		Label lblNewLabel = new Label(composite, SWT.NONE);

		Label lblClickHereFor = new Label(composite, SWT.NONE);
		lblClickHereFor.setAlignment(SWT.CENTER);
		lblClickHereFor.setFont(SWTResourceManager.getFont("Arial", 10, SWT.NORMAL));
		lblClickHereFor.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, false, false, 1, 1));
		lblClickHereFor.setText("I WANT TO REQUEST \r\nA DEMO EXTENSION");

		if (values.isFreeOptionAvailable()) {
			Label lblNewLabel_4a = new Label(composite, SWT.NONE);

			Label lblNewLabel_4b = new Label(composite, SWT.NONE);
			lblNewLabel_4b.setAlignment(SWT.CENTER);
			lblNewLabel_4b.setFont(SWTResourceManager.getFont("Arial", 10, SWT.NORMAL));
			lblNewLabel_4b.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, false, false, 1, 1));
			lblNewLabel_4b.setText("GIVE ME A \r\nFREE LICENSE");
		}

		Link link = new Link(composite, SWT.NONE);
		// Placed in the first column of the third inner row, under the purchase caption, and grabs
		// spare space in both directions.
		link.setLayoutData(new GridData(SWT.CENTER, SWT.TOP, true, true, 1, 1));
		link.setText("<a>Contact Sales</a>");
		link.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {

				// The link is a mail link handed to LMUiUtils.openBrowser.
				LMUiUtils.openBrowser("mailto:sales@vendor.example");
			}
		});

		Label lblNewLabel_5a = new Label(composite, SWT.NONE);

		Label lblNewLabel_6a = new Label(composite, SWT.NONE);

		if (values.isFreeOptionAvailable()) {
			// Two filler cells complete the third row when the five-column layout is in use.
			Label lblNewLabel_3a = new Label(composite, SWT.NONE);

			Label lblNewLabel_1a = new Label(composite, SWT.NONE);
		}

		Label lblNewLabel_14 = new Label(this, SWT.NONE);
		Label lblNewLabel_5b = new Label(this, SWT.NONE);

		// Errors from renewDemo that do not close the dialog are shown here.
		lblStatusMessage = new Label(this, SWT.NONE);
		lblStatusMessage.setForeground(SWTResourceManager.getColor(SWT.COLOR_RED));

		Label lblNewLabel_16 = new Label(this, SWT.NONE);
	}

	protected void checkSubclass() {
	}

	@Override
	public String getTitle() {
		return "DEMO LICENSE EXPIRED!";
	}

	/**
	 * No-op, since this form has no text fields to watch.
	 */
	public void modifyText(ModifyEvent e) {
	}



	/**
	 * Carries the product values into the progress display and records the renewal result in
	 * op_return. renewDemo reads that field once the display call returns.
	 */
	private class Runner implements ProgressRunnable {

		IProgressDisplay dlg;

		ProductValues vals;
		int op_return;

		public Runner(final ProductValues values) {
			vals = values;
		}

		public void setDialog(IProgressDisplay dlg) {
			this.dlg = dlg;
		}

		public void run() {

			try {

				dlg.setMessage("Getting license...");

				// Requests renewal for the product code and full version, passing 0 as the third
				// argument.
				op_return = LicenseClientProvider.getLM().renewLicense(vals.getProductCode(), vals.getFullVersion(), 0);


				// 26: no connection to the license server
				if (op_return == 26) {
					LicenseClientProvider.setConnectFail();
				} else {
					LicenseClientProvider.setConnectSucceed();
				}

				// Passes the result code to the progress display as its close value.
				dlg.closeMe(op_return);

			} catch (Throwable e) {
				// Catches any Throwable, including Errors, and reports it through errorStatic so
				// it does not propagate out of the progress display.
				NitroUiUtilities.errorStatic("Get License error", e);
			}
		}
	}

	public void renewDemo() {


		// Reads the product values fresh here rather than keeping those from construction.
		ProductValues productValues = LMData.getProductValues();

		Runner runner = new Runner(productValues);

		// show progress
		NitroUiUtilities.makeProgressDisplay(runner, true, getShell());

		// response
		int rc = runner.op_return;

		// rc is the value run() stored in the Runner. A 0 result closes the wrapper with -1.
		if (rc == 0) {
			if (wrapper != null)
				wrapper.closeMe(-1);

		} else if (rc == 26) {
			// couldn't connect
			LMUiUtils.handleNoConnect();

		} else if (rc == 23) {
			// demo request submitted
			DemoRequestSentDialog.run();

			if (wrapper != null)
				wrapper.closeMe(-1);

		} else if (rc == 6) {
			// Code 6 only informs the user and leaves the dialog open so another choice can be
			// made.
			LMUiUtils.message("Your demo license cannot be extended; you must either purchase a license or get an already purchased license using a Corporate ID.\n\n" +
					"If you want to extend your Demo license, you must contact Sales.");

		} else if (NLMErrors.isInfoMessage(rc)) {

			// Codes that NLMErrors classes as informational are shown as a message and then close
			// the dialog with -1.
			LMUiUtils.message(NLMErrors.responseToString(rc));
			if (wrapper != null)
				wrapper.closeMe(-1);

		} else {
			// Any remaining code is shown in the status label and the dialog stays open.
			LMUiUtils.error(NLMErrors.responseToString(rc), lblStatusMessage);
		}
	}



	@Override
	public void setWrapper(WrapperDialog wrapper) {
		this.wrapper = wrapper;
	}
}
