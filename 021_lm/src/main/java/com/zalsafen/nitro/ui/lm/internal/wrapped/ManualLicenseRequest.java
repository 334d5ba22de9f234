/*
 * Builds a step-by-step panel for getting a license without a direct connection: the user asks the
 * license client for a request string, carries it elsewhere, and pastes the returned string back
 * to be applied. The fingerprint button calls requestLicense, which fills the read-only green box.
 * The save button checks the response box and passes its text to applyLicense. The WrapperDialog
 * given through setWrapper links the panel to its hosting dialog: a successful apply closes it
 * with TRUE and Cancel closes it with FALSE. Both license calls turn a non-zero code into text
 * through NLMErrors, shown as either an information message or an error.
 */
package com.zalsafen.nitro.ui.lm.internal.wrapped;

import com.zalsafen.lm.loaders.LicenseClientProvider;
import com.zalsafen.nitro.client.license.NLMErrors;
import com.zalsafen.nitro.common.ProductValues;
import com.zalsafen.nitro.ui.lm.LMData;
import com.zalsafen.nitro.ui.lm.internal.DialogContents;
import com.zalsafen.nitro.ui.lm.internal.LMUiUtils;
import com.zalsafen.nitro.ui.lm.internal.WrapperDialog;

import java.util.Hashtable;
import java.util.Map;

import org.eclipse.swt.SWT;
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

public class ManualLicenseRequest extends Composite implements DialogContents {
	/**
	 * Hosting dialog, supplied after construction by setWrapper; while it is null, Cancel does
	 * nothing and a successful apply leaves the panel open.
	 */
	private WrapperDialog wrapper;
	/**
	 * Read-only output box; requestLicense replaces its text each time a request succeeds with a
	 * string.
	 */
	private Text lmRequestString;
	/**
	 * Editable input where the user pastes the returned string; its text is the only input
	 * applyLicense receives.
	 */
	private Text lmResponseString;
	private Text txtHttpbitlymanualnitrolmrequest;

	/**
	 * Create the composite.
	 * @param parent
	 * @param style
	 */
	public ManualLicenseRequest(Composite parent, int style) {
		super(parent, style);
		// Every row must fill all three cells, and the bare new Label(this, SWT.NONE) calls pad
		// the unused ones, so adding or removing one shifts every later widget into a different
		// column; for example, the request box takes cell 1, its button cell 2 and the empty label
		// after the listener cell 3.
		setLayout(new GridLayout(3, false));
		
		Composite composite_1 = new Composite(this, SWT.NONE);
		composite_1.setLayout(new RowLayout(SWT.HORIZONTAL));
		// Spans all three columns so the title is centred across the whole panel, with its height
		// fixed at 40 pixels.
		GridData gd_composite_1 = new GridData(SWT.CENTER, SWT.CENTER, false, false, 3, 1);
		gd_composite_1.heightHint = 40;
		composite_1.setLayoutData(gd_composite_1);
		
		Label lblManualLicenseRequest = new Label(composite_1, SWT.NONE);
		lblManualLicenseRequest.setFont(SWTResourceManager.getFont("Arial", 15, SWT.NORMAL));
		// Reuses getTitle, so the heading and the title this panel reports as DialogContents are
		// the same string.
		lblManualLicenseRequest.setText(getTitle());
		
		new Label(this, SWT.NONE);
		
		Label lblNitroRequiresAccess = new Label(this, SWT.SEPARATOR | SWT.HORIZONTAL);
		GridData gd_lblNitroRequiresAccess = new GridData(SWT.FILL, SWT.CENTER, false, false, 2, 1);
		gd_lblNitroRequiresAccess.widthHint = 350;
		lblNitroRequiresAccess.setLayoutData(gd_lblNitroRequiresAccess);
		
		Label lblThisProcessWill = new Label(this, SWT.NONE);
		lblThisProcessWill.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 2, 1));
		lblThisProcessWill.setText("This process will require you to access the internet elsewhere.");
		new Label(this, SWT.NONE);
		
		Label lblImportantNoteAbout = new Label(this, SWT.NONE);
		lblImportantNoteAbout.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 2, 1));
		lblImportantNoteAbout.setText("Important note about User Registration");
		lblImportantNoteAbout.setFont(SWTResourceManager.getFont("Arial", 13, SWT.NORMAL));
		new Label(this, SWT.NONE);
		new Label(this, SWT.NONE);
		
		Label lblYouMustFirst = new Label(this, SWT.NONE);
		lblYouMustFirst.setText("You must first register and confirm your registration.");
		new Label(this, SWT.NONE);
		new Label(this, SWT.NONE);
		
		Label lblYouMayRegister = new Label(this, SWT.NONE);
		lblYouMayRegister.setText("You may register manually at the URL in Step 4.");
		new Label(this, SWT.NONE);
		new Label(this, SWT.NONE);
		
		Label lblThenYouMay = new Label(this, SWT.NONE);
		lblThenYouMay.setText("Then you may obtain a Demo or Purchased license using the steps below.");
		new Label(this, SWT.NONE);
		
		Label lblFollowTheSteps = new Label(this, SWT.NONE);
		lblFollowTheSteps.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 2, 1));
		lblFollowTheSteps.setFont(SWTResourceManager.getFont("Arial", 13, SWT.NORMAL));
		lblFollowTheSteps.setText("Follow the Steps Below to obtain a License");
		new Label(this, SWT.NONE);
		new Label(this, SWT.NONE);
		
		Label lblStepObtainYour = new Label(this, SWT.NONE);
		lblStepObtainYour.setText("Step 1) Obtain your Security String. (press the button to the right)");
		new Label(this, SWT.NONE);
		new Label(this, SWT.NONE);
		
		lmRequestString = new Text(this, SWT.BORDER | SWT.WRAP | SWT.V_SCROLL);
		// Read-only so the user can select and copy the request string but cannot alter it before
		// carrying it away.
		lmRequestString.setEditable(false);
		lmRequestString.setBackground(SWTResourceManager.getColor(152, 251, 152));
		GridData gd_lmRequestString = new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1);
		gd_lmRequestString.heightHint = 150;
		gd_lmRequestString.widthHint = 400;
		lmRequestString.setLayoutData(gd_lmRequestString);
		
		Button btnRequest = new Button(this, SWT.FLAT);
		GridData gd_btnRequest = new GridData(SWT.CENTER, SWT.CENTER, false, false, 1, 1);
		gd_btnRequest.heightHint = 32;
		gd_btnRequest.widthHint = 32;
		btnRequest.setLayoutData(gd_btnRequest);
		btnRequest.setImage(SWTResourceManager.getImage(ManualLicenseRequest.class, "/images/fingerprint.png"));
		btnRequest.setToolTipText("Press me to Generate Finger Print");
		// SWT runs this listener on the UI thread and the license call is synchronous, so the
		// panel does not respond until getManualLicense returns.
		btnRequest.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				requestLicense();
			}
		});
		new Label(this, SWT.NONE);
		
		Label separator_2 = new Label(this, SWT.SEPARATOR | SWT.HORIZONTAL);
		separator_2.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 2, 1));
		new Label(this, SWT.NONE);
		
		Label lblStepCopyPaste = new Label(this, SWT.NONE);
		lblStepCopyPaste.setText("Step 2) COPY and PASTE the COMPLETE STRING ABOVE to a TEXT FILE.");
		new Label(this, SWT.NONE);
		new Label(this, SWT.NONE);
		
		Label lblStepGoSomewhere = new Label(this, SWT.NONE);
		lblStepGoSomewhere.setText("Step 3) GO SOMEWHERE WHERE YOU CAN GET TO THE INTERNET! (e.g. Starbucks, etc.)");
		new Label(this, SWT.NONE);
		new Label(this, SWT.NONE);
		
		Composite composite = new Composite(this, SWT.NONE);
		RowLayout rl_composite = new RowLayout(SWT.HORIZONTAL);
		rl_composite.marginBottom = 0;
		rl_composite.marginTop = 0;
		rl_composite.center = true;
		composite.setLayout(rl_composite);
		composite.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		
		Label lblStepGoTo = new Label(composite, SWT.NONE);
		lblStepGoTo.setFont(SWTResourceManager.getFont("Arial", 9, SWT.NORMAL));
		lblStepGoTo.setText("Step 4) Go to...");
		
		// A read-only Text instead of a Label so the address can be selected and copied.
		txtHttpbitlymanualnitrolmrequest = new Text(composite, SWT.BORDER);
		txtHttpbitlymanualnitrolmrequest.setFont(SWTResourceManager.getFont("Arial", 11, SWT.NORMAL));
		txtHttpbitlymanualnitrolmrequest.setEditable(false);
		txtHttpbitlymanualnitrolmrequest.setText("http://license-request.example/manual");
		new Label(this, SWT.NONE);
		new Label(this, SWT.NONE);
		
		Label lblStepGoTo_1 = new Label(this, SWT.NONE);
		lblStepGoTo_1.setText("Step 5) Go to \"I need to get a License\", follow the instructions...");
		new Label(this, SWT.NONE);
		new Label(this, SWT.NONE);
		
		Label separator_1 = new Label(this, SWT.SEPARATOR | SWT.HORIZONTAL);
		separator_1.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 2, 1));
		new Label(this, SWT.NONE);
		
		Label lblStepPasteThe = new Label(this, SWT.NONE);
		lblStepPasteThe.setText("Step 6) Paste the Security String you received back below and SAVE IT (button to the right)");
		new Label(this, SWT.NONE);
		new Label(this, SWT.NONE);
		
		lmResponseString = new Text(this, SWT.BORDER | SWT.WRAP | SWT.V_SCROLL);
		lmResponseString.setBackground(SWTResourceManager.getColor(255, 250, 240));
		GridData gd_lmResponseString = new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1);
		gd_lmResponseString.heightHint = 150;
		gd_lmResponseString.widthHint = 400;
		lmResponseString.setLayoutData(gd_lmResponseString);
		
		Button btnSaveString = new Button(this, SWT.FLAT);
		GridData gd_btnSaveString = new GridData(SWT.CENTER, SWT.CENTER, false, false, 1, 1);
		gd_btnSaveString.heightHint = 32;
		gd_btnSaveString.widthHint = 32;
		btnSaveString.setLayoutData(gd_btnSaveString);
		btnSaveString.setImage(SWTResourceManager.getImage(ManualLicenseRequest.class, "/images/floppy_disk_ok.png"));
		btnSaveString.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// An empty response is refused before any license call: focus returns to the box
				// and an error is shown.
				if (!LMUiUtils.hasValue(lmResponseString)) {
					lmResponseString.setFocus();
					LMUiUtils.error("Must specify a response string", null);
					return;
				}
				
				// The text is passed exactly as getText returns it, with no trimming here.
				applyLicense(lmResponseString.getText());
			}
		});
		new Label(this, SWT.NONE);
		
		Label separator = new Label(this, SWT.SEPARATOR | SWT.HORIZONTAL);
		separator.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 2, 1));
		
		Composite composite_2 = new Composite(this, SWT.NONE);
		composite_2.setLayout(new RowLayout(SWT.HORIZONTAL));
		composite_2.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, false, false, 3, 1));
		
		Button btnCancel = new Button(composite_2, SWT.NONE);
		btnCancel.setToolTipText("Cancel");
		btnCancel.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Without a wrapper the Cancel button has no effect.
				if (wrapper != null)
					wrapper.closeMe(Boolean.FALSE);
			}
		});
		btnCancel.setText("Cancel");
	}

	/**
	 * SWT throws on subclassing Composite from outside its own package unless checkSubclass is
	 * overridden, so this empty override is what lets the constructor run.
	 */
	@Override
	protected void checkSubclass() {
		// Disable the check that prevents subclassing of SWT components
	}

	@Override
	public String getTitle() {
		return "Manual License Request";
	}
	
	@Override
	public void setWrapper(WrapperDialog wrapper) {
		this.wrapper = wrapper;
	}
	
	/**
	 * Asks the license client for a request string for the current product. Product code, full
	 * version and source come from LMData, and the Hashtable is an out-parameter that
	 * getManualLicense fills. A return of 0 means success and the string is read from the
	 * "msgstring" key; any other code goes to NLMErrors for display.
	 */
	private void requestLicense() {
		ProductValues product = LMData.getProductValues();
		Map data = new Hashtable();
		int licCode = LicenseClientProvider.getLM().getManualLicense(product.getProductCode(),
				product.getFullVersion(), product.getSource(),
				data);

		// Code 0 alone is not enough: a success with no "msgstring" entry is reported as an error
		// and leaves the request box unchanged.
		if (licCode == 0) {
			final String msg = (String)data.get("msgstring");
			if (msg == null) {
				LMUiUtils.error("Request succeeded, but no data string returned", null);
			}
			else {
				System.out.println(msg);
				lmRequestString.setText(msg);
			}
		}
		else {
			// Non-zero codes split two ways: those NLMErrors flags as information are shown as a
			// plain message, all others as an error, both using the text responseToString gives.
			if (NLMErrors.isInfoMessage(licCode))
				LMUiUtils.message(NLMErrors.responseToString(licCode));
			else
				LMUiUtils.error(NLMErrors.responseToString(licCode), null);
		}
	}
	
	/**
	 * Hands the pasted string to the license client. On 0 the user is told and the dialog closes
	 * with TRUE; on any other code the panel stays open, so the user can correct the text and
	 * press save again.
	 */
	private void applyLicense(String text) {
		final int licCode = LicenseClientProvider.getLM().applyManualLicense(text);
		if (licCode == 0) {
			LMUiUtils.message("License has been acquired");
			if (wrapper != null)
				wrapper.closeMe(Boolean.TRUE);
		}
		else {
			if (NLMErrors.isInfoMessage(licCode))
				LMUiUtils.message(NLMErrors.responseToString(licCode));
			else
				LMUiUtils.error(NLMErrors.responseToString(licCode), null);
		}
	}
}
