/*
 * Presents the choices offered once a demo license has expired: purchase, request a demo extension
 * and, when the product allows it, a free license, plus a sales contact link. Purchase and free
 * only close the hosting WrapperDialog with their own codes for the caller to act on. The
 * extension request runs in renewDemo, which hands a Runner to a progress display to ask the
 * license client for a renewal. It then branches on the returned code to close the wrapper, show a
 * message, or report an error next to the status label.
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

public class DemoExpiredMenu extends Composite implements DialogContents, ModifyListener {
	private WrapperDialog wrapper;
	private Button btnRequestAnEvaluation = null;
	private Button btnRequestPurchase = null;
	private Button btnFreeLicense = null;
	private Label lblStatusMessage;

	/**
	 * Create the composite.
	 * @param parent
	 * @param style
	 */
	public DemoExpiredMenu(Composite parent, int style) {
		super(parent, style);
		// Three outer columns with the content in the middle one; the bare Labels are empty cells
		// that pad the grid.
		setLayout(new GridLayout(3, false));
		
		new Label(this, SWT.NONE);
		// Read once and tested twice below, so the button row and the caption row agree on whether
		// the free option appears.
		ProductValues vals = LMData.getProductValues();
		
		new Label(this, SWT.NONE);
		new Label(this, SWT.NONE);
		new Label(this, SWT.NONE);
		
		Label label_1 = new Label(this, SWT.NONE);
		label_1.setFont(SWTResourceManager.getFont("Arial", 14, SWT.NORMAL));
		label_1.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, false, false, 1, 1));
		label_1.setText("What would you like to do?");
		Label label_2 = new Label(this, SWT.NONE);
		GridData gd_label_2 = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gd_label_2.widthHint = 20;
		label_2.setLayoutData(gd_label_2);
		new Label(this, SWT.NONE);

		Composite composite = new Composite(this, SWT.NONE);
		composite.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, false, false, 1, 1));

		// Five inner columns: buttons alternate with 20-pixel spacer labels, and the captions sit
		// in the rows beneath them.
		GridLayout gl_composite = new GridLayout(5, false);
		gl_composite.marginRight = 20;
		gl_composite.marginLeft = 20;
		composite.setLayout(gl_composite);
		
		btnRequestPurchase = new Button(composite, SWT.CENTER);
		// Purchase makes no request here; it closes the wrapper with code 12 and leaves the
		// follow-up to the code that opened it.
		btnRequestPurchase.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				if (wrapper != null)
					wrapper.closeMe(12);
			}
		});
		GridData gd_btnRequestPurchase = new GridData(SWT.CENTER, SWT.CENTER, false, false, 1, 1);
		gd_btnRequestPurchase.widthHint = 100;
		gd_btnRequestPurchase.heightHint = 100;
		btnRequestPurchase.setLayoutData(gd_btnRequestPurchase);
		btnRequestPurchase.setImage(SWTResourceManager.getImage(DemoExpiredMenu.class, "/images/fa-thumbs-o-up_64.png"));
		
		Label lblSpace = new Label(composite, SWT.NONE);
		GridData gd_lblSpace = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gd_lblSpace.widthHint = 20;
		lblSpace.setLayoutData(gd_lblSpace);
		btnRequestAnEvaluation = new Button(composite, SWT.CENTER);
		// Clears any earlier error first so that only the result of this attempt shows.
		btnRequestAnEvaluation.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				lblStatusMessage.setText("");
				renewDemo();
			}
		});
		GridData gd_btnRequestAnEvaluation = new GridData(SWT.CENTER, SWT.CENTER, false, false, 1, 1);
		gd_btnRequestAnEvaluation.widthHint = 100;
		gd_btnRequestAnEvaluation.heightHint = 100;
		btnRequestAnEvaluation.setLayoutData(gd_btnRequestAnEvaluation);
		btnRequestAnEvaluation.setImage(SWTResourceManager.getImage(DemoExpiredMenu.class, "/images/fa-hand-paper-o_64.png"));
		
		// When the free option is off, a single empty label takes the place of the spacer and the
		// button.
		if (vals.isFreeOptionAvailable()) {
			Label lblSpace_1 = new Label(composite, SWT.NONE);
			GridData gd_lblSpace_1 = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
			gd_lblSpace_1.widthHint = 20;
			lblSpace_1.setLayoutData(gd_lblSpace_1);
			btnFreeLicense = new Button(composite, SWT.NONE);
			// Like Purchase, this only closes the wrapper, here with code 9, for the caller to
			// handle.
			btnFreeLicense.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					if (wrapper != null)
						wrapper.closeMe(9);
				}
			});
			GridData gd_btnFreeLicense = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
			gd_btnFreeLicense.widthHint = 100;
			gd_btnFreeLicense.heightHint = 100;
			btnFreeLicense.setLayoutData(gd_btnFreeLicense);
			btnFreeLicense.setImage(SWTResourceManager.getImage(DemoExpiredMenu.class, "/images/fa-child_64.png"));
		} else {
			new Label(composite, SWT.NONE);
		}
		
		Label lblNewLabel_3 = new Label(composite, SWT.NONE);
		lblNewLabel_3.setFont(SWTResourceManager.getFont("Arial", 9, SWT.NORMAL));
		lblNewLabel_3.setAlignment(SWT.CENTER);
		lblNewLabel_3.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, false, false, 1, 1));
		// "\r\n" splits each caption over two centred lines.
		lblNewLabel_3.setText("PURCHASE \r\nLICENSE!");
		
		new Label(composite, SWT.NONE);
		
		Label lblNewLabel_4 = new Label(composite, SWT.NONE);
		lblNewLabel_4.setAlignment(SWT.CENTER);
		lblNewLabel_4.setFont(SWTResourceManager.getFont("Arial", 9, SWT.NORMAL));
		lblNewLabel_4.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, false, false, 1, 1));
		lblNewLabel_4.setText("REQUEST DEMO \r\nEXTENSION");
		new Label(composite, SWT.NONE);
		new Label(composite, SWT.NONE);
		new Label(composite, SWT.NONE);
		new Label(composite, SWT.NONE);

		if (vals.isFreeOptionAvailable()) {
			new Label(composite, SWT.NONE);
			
			Label lblNewLabel_5 = new Label(composite, SWT.NONE);
			lblNewLabel_5.setAlignment(SWT.CENTER);
			lblNewLabel_5.setFont(SWTResourceManager.getFont("Arial", 9, SWT.NORMAL));
			lblNewLabel_5.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, false, false, 1, 1));
			lblNewLabel_5.setText("USE FREE\r\nLICENSE");
		} else {
			new Label(composite, SWT.NONE);
		}
						
		new Label(this, SWT.NONE);
		new Label(this, SWT.NONE);
		
		Link link = new Link(this, SWT.NONE);
		link.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, false, false, 1, 1));
		// Opens the mail address shown in the link text through LMUiUtils.openBrowser.
		link.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				LMUiUtils.openBrowser("mailto:sales@vendor.example");
			}
		});
		link.setText("Or Contact <a href=\"mailto:sales@vendor.example\">sales@vendor.example</a>");
		new Label(this, SWT.NONE);
		new Label(this, SWT.NONE);
		// Target that renewDemo passes to LMUiUtils.error for codes it does not handle separately.
		lblStatusMessage = new Label(this, SWT.NONE);
		lblStatusMessage.setForeground(SWTResourceManager.getColor(3));
		new Label(this, SWT.NONE);
		new Label(this, SWT.NONE);
		new Label(this, SWT.NONE);
		new Label(this, SWT.NONE);		
	}
	
	@Override
	protected void checkSubclass() {
		// Disable the check that prevents subclassing of SWT components
	}
	
	@Override
	public String getTitle() {
		return "DEMO LICENSE EXPIRED!";
	}
	
	/**
	 * Runs the Runner under the progress display, then reads runner.op_return, so it relies on the
	 * run having finished by the time makeProgressDisplay returns.
	 */
	public void renewDemo() {
		ProductValues vals = LMData.getProductValues();	
		Runner runner = new Runner(vals);
		NitroUiUtilities.makeProgressDisplay(runner, true, getShell());
		int op_return = runner.op_return;

		// Code 0 closes with -1; 26 goes to the no-connection handler; 23 shows the request-sent
		// dialog, then closes; 6 explains that the demo cannot be extended and leaves the menu
		// open for another choice; info codes are shown, then close; any other code goes to
		// LMUiUtils.error along with lblStatusMessage.
		if (op_return == 0) {
			if (wrapper != null)
				wrapper.closeMe(-1);
		} else if (op_return == 26) {
			LMUiUtils.handleNoConnect();
		} else if (op_return == 23) {
			DemoRequestSentDialog.run();
			if (wrapper != null)
				wrapper.closeMe(-1);
		} else if (op_return == 6) {
			LMUiUtils.message("Your demo license cannot be extended; you must either purchase a license or get an already purchased license using a Corporate ID.\n\nIf you want to extend your Demo license, you must contact Sales.");
		} else if (NLMErrors.isInfoMessage(op_return)) {
			LMUiUtils.message(NLMErrors.responseToString(op_return));
			if (wrapper != null)
				wrapper.closeMe(-1);
		} else {
			LMUiUtils.error(NLMErrors.responseToString(op_return), lblStatusMessage);
		}
	}

	@Override
	public void setWrapper(WrapperDialog wrapper) {
		this.wrapper = wrapper;
	}

	@Override
	public void modifyText(ModifyEvent event) {
	}

	/**
	 * Requests a demo license renewal while the progress display is shown
	 */
	private class Runner implements ProgressRunnable {
		/**
		 * Set through setDialog before run is called; run uses it to show progress text and to end
		 * the display with the result.
		 */
		IProgressDisplay dlg;
		ProductValues vals;
		/**
		 * Written by run and read by renewDemo after the progress display returns.
		 */
		int op_return;

		public Runner(ProductValues vals) {
			this.vals = vals;
		}

		@Override
		public void setDialog(IProgressDisplay dlg) {
			this.dlg = dlg;
		}

		@Override
		public void run() {
			try {
				dlg.setMessage("Getting license...");
				op_return = LicenseClientProvider.getLM().renewLicense(
						vals.getProductCode(),
						vals.getFullVersion(),
						0);
				// Updates the connection state in the same way ChangePassword does: code 26 marks
				// a failure, and any other code marks success.
				if (op_return == 26)
					LicenseClientProvider.setConnectFail();
				else
					LicenseClientProvider.setConnectSucceed();
				// Passing op_return ends the progress display; renewDemo reads the code from the
				// field, not from this call.
				dlg.closeMe(op_return);
			} catch (Throwable e) {
				// Any Throwable, including one from the license client, is reported as a "Get
				// License error" instead of escaping the progress run; in that case closeMe is not
				// reached.
				NitroUiUtilities.errorStatic("Get License error", e);
			}
		}
	}
}
