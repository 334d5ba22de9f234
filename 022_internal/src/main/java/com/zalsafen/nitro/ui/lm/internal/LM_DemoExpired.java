/*
 * Shows the panel offered when a demo license has run out, with two large image buttons: one asks
 * the license server for a demo renewal, the other closes the hosting WrapperDialog with result 0.
 * The renewal runs in the inner Runner under a progress display. Runner stores the server's return
 * code in op_return, and renewDemo reads that code afterwards to choose a message and to decide
 * whether to close the wrapper. The wrapper is supplied later through setWrapper, and each close
 * is skipped while it is still null.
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
import org.eclipse.wb.swt.SWTResourceManager;

/**
 * A widget for giving the user options when their demo license expires.
 */
public class LM_DemoExpired extends Composite implements DialogContents, ModifyListener
{
	/**
	 * Set through setWrapper after construction and null until then, which is why every closeMe
	 * call is guarded.
	 */
	private WrapperDialog wrapper;
	
	Button btnRequestAnEvaluation = null;
	Button btnRequestPurchase = null;
	
	/**
	 * Create the composite.
	 */
	public LM_DemoExpired(Composite parent, int style) {
		super(parent, style);
		// Two columns: the heading, separators and notes span both, while single-cell text is
		// pushed into the right column by empty spacer labels.
		setLayout(new GridLayout(2, false));
		
		Label lblSorryYourDemo = new Label(this, SWT.NONE);
		lblSorryYourDemo.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 2, 1));
		lblSorryYourDemo.setText("Sorry, Your DEMO LICENSE has EXPIRED.");
		
		// Spacer that takes the left cell, so the explanation below lands in the right column.
		new Label(this, SWT.NONE);
		
		Label lblYouMayLicensing = new Label(this, SWT.WRAP);
		GridData gd_lblYouMayLicensing = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		// A wrapping label needs a width hint to know where to break, and 362 by 64 pixels leaves
		// room for the sentence over several lines.
		gd_lblYouMayLicensing.widthHint = 362;
		gd_lblYouMayLicensing.heightHint = 64;
		lblYouMayLicensing.setLayoutData(gd_lblYouMayLicensing);
		lblYouMayLicensing.setText("You may request a Demo extension, request an already-purchased license, or directly purchase a new license.");
		
		Label label_2 = new Label(this, SWT.SEPARATOR | SWT.HORIZONTAL);
		label_2.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 2, 1));
		
		// Spacer for the left cell of this row, placing the question in the right column.
		new Label(this, SWT.NONE);
		
		Label lblWhatWouldYou = new Label(this, SWT.NONE);
		lblWhatWouldYou.setText("What would you like to do?");
		
		Composite composite_1 = new Composite(this, SWT.NONE);
		composite_1.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, false, false, 2, 1));
		// Three columns, filled as button, spacer, button on the first row and caption, spacer,
		// caption on the second, so each caption sits under its button.
		GridLayout gl_composite_1 = new GridLayout(3, false);
		gl_composite_1.marginRight = 20;
		gl_composite_1.marginLeft = 20;
		composite_1.setLayout(gl_composite_1);
		
		btnRequestAnEvaluation = new Button(composite_1, SWT.CENTER);
		btnRequestAnEvaluation.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				renewDemo();
			}
		});
		GridData gd_btnRequestAnEvaluation = new GridData(SWT.CENTER, SWT.CENTER, false, false, 1, 1);
		gd_btnRequestAnEvaluation.widthHint = 100;
		gd_btnRequestAnEvaluation.heightHint = 100;
		btnRequestAnEvaluation.setLayoutData(gd_btnRequestAnEvaluation);
		btnRequestAnEvaluation.setImage(SWTResourceManager.getImage(LM_DemoExpired.class, "/images/hand_stop.png"));
		
		new Label(composite_1, SWT.NONE);
		
		btnRequestPurchase = new Button(composite_1, SWT.CENTER);
		btnRequestPurchase.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Closes with 0, unlike the -1 used after a renewal, so the wrapper's owner
				// receives different results for the two choices.
				if (wrapper != null)
					wrapper.closeMe(0);
			}
		});
		GridData gd_btnRequestPurchase = new GridData(SWT.CENTER, SWT.CENTER, false, false, 1, 1);
		gd_btnRequestPurchase.widthHint = 100;
		gd_btnRequestPurchase.heightHint = 100;
		btnRequestPurchase.setLayoutData(gd_btnRequestPurchase);
		btnRequestPurchase.setImage(SWTResourceManager.getImage(LM_DemoExpired.class, "/images/hand_thumb_up.png"));
		
		Label lblRequestAn = new Label(composite_1, SWT.NONE);
		lblRequestAn.setAlignment(SWT.CENTER);
		lblRequestAn.setFont(SWTResourceManager.getFont("Arial", 9, SWT.NORMAL));
		lblRequestAn.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, false, false, 1, 1));
		lblRequestAn.setText("Request / Get a Demo \r\nEXTENSION!");
		
		new Label(composite_1, SWT.NONE);
		
		Label lblPurchase = new Label(composite_1, SWT.NONE);
		lblPurchase.setFont(SWTResourceManager.getFont("Arial", 9, SWT.NORMAL));
		lblPurchase.setAlignment(SWT.CENTER);
		lblPurchase.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, false, false, 1, 1));
		lblPurchase.setText("Request / Purchase \r\nLICENSE!");
		
		Label label_1 = new Label(this, SWT.SEPARATOR | SWT.HORIZONTAL);
		label_1.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 2, 1));
		
		Label lblNote = new Label(this, SWT.NONE);
		lblNote.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 2, 1));
		lblNote.setText("Note:");
		
		Label lblDemoExtentionsRequire = new Label(this, SWT.NONE);
		lblDemoExtentionsRequire.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 2, 1));
		lblDemoExtentionsRequire.setText("Demo Extentions require APPROVAL before they are granted.  \r\nThis approval can take up to 24 hours.");
	}
	
	protected void checkSubclass() {
		// Disable the check that prevents subclassing of SWT components
	}

	public String getTitle() {
		return "DEMO LICENSE EXPIRED!";
	}
	
	public void renewDemo() {
		ProductValues vals = LMData.getProductValues();
		Runner op = new Runner(vals);
		NitroUiUtilities.makeProgressDisplay(op, true, getShell());
		
		// Codes 26, 23 and 6 are tested before the generic NLMErrors.isInfoMessage check, so they
		// get their own handling. Success, 23 and info messages close the wrapper with -1, while
		// 26, 6 and any other code leave the panel open so the user can still pick the other
		// option.
		int ret = op.op_return;
		if (ret == 0) {
			if (wrapper != null)
				wrapper.closeMe(-1);
		} else if (ret == 26) {
			// The same code that makes Runner call LicenseClientProvider.setConnectFail.
			LMUiUtils.handleNoConnect();
		} else if (ret == 23) {
			LMUiUtils.message("You have requested a DEMO License extension.\n\nA Sales Representative will review your request and the accuracy of your information and either APPROVE or DENY your Request.\n\nYou will be notified via e-mail with further instructions. This can take up to one (1) business day to obtain, but is often within minutes/hours.\n\nThanks for your interest! We look forward to your business.\n\nThe Acme Widgets Sales Team! ");
			if (wrapper != null)
				wrapper.closeMe(-1);
		} else if (ret == 6) {
			LMUiUtils.message("Your demo license cannot be extended; you must either purchase a license or get an already purchased license using a Corporate ID.\n\nIf you want to extend your Demo license, you must contact Sales.");
		} else if (NLMErrors.isInfoMessage(ret)) {
			LMUiUtils.message(NLMErrors.responseToString(ret));
			if (wrapper != null)
				wrapper.closeMe(-1);
		} else {
			LMUiUtils.error(NLMErrors.responseToString(ret));
		}
	}

	@Override
	public void setWrapper(WrapperDialog wrapper) {
		this.wrapper = wrapper;
	}

	public void modifyText(ModifyEvent e) {
	}
	
	/**
	 * Carries the product values into the progress operation and the server's return code back
	 * out. run dereferences dlg, so setDialog has to be called before run.
	 */
	private class Runner implements ProgressRunnable {
		IProgressDisplay dlg;
		ProductValues vals;
		int op_return;
		public Runner(ProductValues vals) {
			this.vals = vals;
		}
		public void setDialog(IProgressDisplay dlg) {
			this.dlg = dlg;
		}
		
		public void run() {
			try {
				dlg.setMessage("Getting license...");
				op_return = LicenseClientProvider.getLM().renewLicense(vals.getProductCode(), vals.getFullVersion(), 0);
				// 26 is recorded in LicenseClientProvider as a connect failure, and every other
				// value as a success.
				if (op_return == 26)
					LicenseClientProvider.setConnectFail();
				else
					LicenseClientProvider.setConnectSucceed();
				// Passing the code to closeMe ends the progress display once the server call has
				// returned.
				dlg.closeMe(op_return);
			} catch (Throwable t) {
				// A Throwable from the server call or the dialog is reported with this title
				// instead of propagating to the caller.
				NitroUiUtilities.errorStatic("Get License error", t);
			}
		}
	}
}
