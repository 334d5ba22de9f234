/*
 * Guides the user through an offline license exchange. The screen generates a request string from
 * the license client, the user takes it to another machine to get a response string, and the
 * response is pasted back and applied. The constructor lays out the numbered step labels, a
 * read-only request area, a response area and the action buttons. The fingerprint button fills the
 * request area through requestLicense. The save button checks that the response area is not empty
 * and passes its text to applyLicense. The result codes are reported through NLMErrors. Success,
 * or Cancel, closes the wrapper with a boolean.
 */
package com.zalsafen.nitro.ui.lm.internal;

import com.zalsafen.lm.loaders.LicenseClientProvider;
import com.zalsafen.nitro.client.license.NLMErrors;
import com.zalsafen.nitro.common.ProductValues;
import com.zalsafen.nitro.ui.lm.LMData;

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

/**
 * Dialog contents for the manual license flow, hosted by a WrapperDialog that hands itself over
 * through setWrapper.
 */
public class LM_ManualLicenseRequest extends Composite implements DialogContents {
	/**
	 * Null until setWrapper is called. Close requests are skipped while it is null.
	 */
	private WrapperDialog wrapper;
	/**
	 * Shows the generated request string. It is filled only by requestLicense.
	 */
	private Text lmRequestString;
	/**
	 * The user pastes the response string received from elsewhere into this area.
	 */
	private Text lmResponseString;
	private Text txtManualRequestUrl;

	/**
	 * Create the composite.
	 * @param parent
	 * @param style
	 */
	public LM_ManualLicenseRequest(Composite parent, int style) {
		super(parent, style);
		// Uses a three-column grid. Most rows leave the first column as an empty Label filler, and
		// the empty labels after each row pad the remaining cells, so adding or removing one
		// shifts every later widget.
		setLayout(new GridLayout(3, false));
		
		Composite composite_title = new Composite(this, SWT.NONE);
		composite_title.setLayout(new RowLayout(SWT.HORIZONTAL));
		GridData gd_composite_title = new GridData(SWT.CENTER, SWT.CENTER, false, false, 3, 1);
		gd_composite_title.heightHint = 40;
		composite_title.setLayoutData(gd_composite_title);
		
		Label label_64 = new Label(composite_title, SWT.RIGHT);
		label_64.setImage(SWTResourceManager.getImage(LM_ManualLicenseRequest.class, "/images/certificate_new.png"));
		label_64.setAlignment(SWT.CENTER);
		
		Label label_17 = new Label(composite_title, SWT.NONE);
		label_17.setFont(SWTResourceManager.getFont("Arial", 15, SWT.NORMAL));
		// The heading reuses getTitle, so the dialog title and the heading stay the same.
		label_17.setText(getTitle());
		
		new Label(this, SWT.NONE);
		
		Label label_bar1 = new Label(this, SWT.SEPARATOR | SWT.HORIZONTAL);
		GridData gd_label_bar1 = new GridData(SWT.FILL, SWT.CENTER, false, false, 2, 1);
		gd_label_bar1.widthHint = 350;
		label_bar1.setLayoutData(gd_label_bar1);
		
		Label label_5 = new Label(this, SWT.NONE);
		label_5.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 2, 1));
		label_5.setText("This process will require you to access the internet elsewhere.");
		
		new Label(this, SWT.NONE);
		
		Label label_bar1_1 = new Label(this, SWT.NONE);
		label_bar1_1.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 2, 1));
		label_bar1_1.setText("Important note about User Registration");
		label_bar1_1.setFont(SWTResourceManager.getFont("Arial", 13, SWT.NORMAL));
		
		new Label(this, SWT.NONE);
		
		new Label(this, SWT.NONE);
		
		Label label_5_1 = new Label(this, SWT.NONE);
		label_5_1.setText("You must first register and confirm your registration.");
		
		new Label(this, SWT.NONE);
		
		new Label(this, SWT.NONE);
		
		Label label_5_2 = new Label(this, SWT.NONE);
		label_5_2.setText("You may register manually at the URL in Step 4.");
		
		new Label(this, SWT.NONE);
		
		new Label(this, SWT.NONE);
		
		Label label_5_3 = new Label(this, SWT.NONE);
		label_5_3.setText("Then you may obtain a Demo or Purchased license using the steps below.");
		
		new Label(this, SWT.NONE);
		
		Label label_8 = new Label(this, SWT.NONE);
		label_8.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 2, 1));
		label_8.setFont(SWTResourceManager.getFont("Arial", 13, SWT.NORMAL));
		label_8.setText("Follow the Steps Below to obtain a License");
		
		new Label(this, SWT.NONE);
		
		new Label(this, SWT.NONE);
		
		Label lblStep = new Label(this, SWT.NONE);
		lblStep.setText("Step 1) Obtain your Security String. (press the button to the right)");
		
		new Label(this, SWT.NONE);
		
		new Label(this, SWT.NONE);
		
		lmRequestString = new Text(this, SWT.BORDER | SWT.V_SCROLL | SWT.WRAP);
		// Not editable, so the user can select and copy the string but cannot change it before
		// submitting it elsewhere.
		lmRequestString.setEditable(false);
		lmRequestString.setBackground(SWTResourceManager.getColor(152, 251, 152));
		GridData gd_lmString = new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1);
		gd_lmString.heightHint = 150;
		gd_lmString.widthHint = 400;
		lmRequestString.setLayoutData(gd_lmString);
		
		Button btnNewButton = new Button(this, SWT.FLAT);
		GridData gd_btnNewButton = new GridData(SWT.CENTER, SWT.CENTER, false, false, 1, 1);
		gd_btnNewButton.heightHint = 32;
		gd_btnNewButton.widthHint = 32;
		btnNewButton.setLayoutData(gd_btnNewButton);
		btnNewButton.setImage(SWTResourceManager.getImage(LM_ManualLicenseRequest.class, "/images/fingerprint.png"));
		btnNewButton.setToolTipText("Press me to Generate Finger Print");
		// Each press asks the license client for a new request string and replaces the area's
		// contents.
		btnNewButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e)
			{
				requestLicense();
			}
		});
		
		new Label(this, SWT.NONE);
		
		Label label_2 = new Label(this, SWT.SEPARATOR | SWT.HORIZONTAL);
		label_2.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 2, 1));
		
		new Label(this, SWT.NONE);
		
		Label label_5_4 = new Label(this, SWT.NONE);
		label_5_4.setText("Step 2) COPY and PASTE the COMPLETE STRING ABOVE to a TEXT FILE.");
		
		new Label(this, SWT.NONE);
		
		new Label(this, SWT.NONE);
		
		Label label_5_5 = new Label(this, SWT.NONE);
		label_5_5.setText("Step 3) GO SOMEWHERE WHERE YOU CAN GET TO THE INTERNET! (e.g. Starbucks, etc.)");
		
		new Label(this, SWT.NONE);
		
		new Label(this, SWT.NONE);
		
		Composite composite_url = new Composite(this, SWT.NONE);
		RowLayout rl_composite_url = new RowLayout(SWT.HORIZONTAL);
		rl_composite_url.marginBottom = 0;
		rl_composite_url.marginTop = 0;
		rl_composite_url.center = true;
		composite_url.setLayout(rl_composite_url);
		GridData gd_composite_url = new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1);
		composite_url.setLayoutData(gd_composite_url);
		
		Label label_7 = new Label(composite_url, SWT.NONE);
		label_7.setFont(SWTResourceManager.getFont("Arial", 9, SWT.NORMAL));
		label_7.setText("Step 4) Go to...");
		
		txtManualRequestUrl = new Text(composite_url, SWT.BORDER);
		txtManualRequestUrl.setFont(SWTResourceManager.getFont("Arial", 11, SWT.NORMAL));
		// Read-only so the address can be copied but not edited.
		txtManualRequestUrl.setEditable(false);
		txtManualRequestUrl.setText("http://license-request.example/manual");
		
		new Label(this, SWT.NONE);
		new Label(this, SWT.NONE);
		
		Label lblStep_1 = new Label(this, SWT.NONE);
		lblStep_1.setText("Step 5) Go to \"I need to get a License\", follow the instructions...");
		
		new Label(this, SWT.NONE);
		new Label(this, SWT.NONE);
		
		Label label_1 = new Label(this, SWT.SEPARATOR | SWT.HORIZONTAL);
		label_1.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 2, 1));
		
		new Label(this, SWT.NONE);
		
		Label label_4 = new Label(this, SWT.NONE);
		label_4.setText("Step 6) Paste the Security String you received back below and SAVE IT (button to the right)");
		
		new Label(this, SWT.NONE);
		
		new Label(this, SWT.NONE);
		
		lmResponseString = new Text(this, SWT.BORDER | SWT.V_SCROLL | SWT.WRAP);
		lmResponseString.setBackground(SWTResourceManager.getColor(255, 250, 240));
		GridData gd_lmResponse = new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1);
		gd_lmResponse.heightHint = 150;
		gd_lmResponse.widthHint = 400;
		lmResponseString.setLayoutData(gd_lmResponse);
		
		Button btnNewButton_1 = new Button(this, SWT.FLAT);
		GridData gd_btnNewButton_1 = new GridData(SWT.CENTER, SWT.CENTER, false, false, 1, 1);
		gd_btnNewButton_1.heightHint = 32;
		gd_btnNewButton_1.widthHint = 32;
		btnNewButton_1.setLayoutData(gd_btnNewButton_1);
		btnNewButton_1.setImage(SWTResourceManager.getImage(LM_ManualLicenseRequest.class, "/images/floppy_disk_ok.png"));
		btnNewButton_1.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e)
			{
				// An empty response area is rejected, and focus returns to it so the user can
				// paste.
				if (!LMUiUtils.hasValue(lmResponseString))
				{
					lmResponseString.setFocus();
					LMUiUtils.error("Must specify a response string");
					return;
				}
				// The text is passed as it stands, without trimming, so any whitespace pasted
				// along with it goes to applyManualLicense.
				applyLicense(lmResponseString.getText());
			}
		});
		
		new Label(this, SWT.NONE);
		
		Label label_3 = new Label(this, SWT.SEPARATOR | SWT.HORIZONTAL);
		label_3.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 2, 1));
		
		Composite composite_button = new Composite(this, SWT.NONE);
		composite_button.setLayout(new RowLayout(SWT.HORIZONTAL));
		composite_button.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, false, false, 3, 1));
		
		Button btnNewButton_2 = new Button(composite_button, SWT.NONE);
		btnNewButton_2.setToolTipText("Cancel");
		btnNewButton_2.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e)
			{
				// Cancel closes the wrapper with false. applyLicense closes it with true on
				// success.
				if (wrapper != null)
					wrapper.closeMe(false);
			}
		});
		btnNewButton_2.setText("Cancel");
	}

	@Override
	protected void checkSubclass() {
	}

	@Override
	public String getTitle() {
		return "Manual License Request";
	}

	@Override
	public void setWrapper(WrapperDialog dlg) {
		wrapper = dlg;
	}

	/**
	 * Asks the license client to build a manual request for the current product. A status of 0
	 * means the map holds the string to show, and any other status is reported as a message or an
	 * error.
	 */
	private void requestLicense()
	{
		ProductValues vals = LMData.getProductValues();
		// Filled in by getManualLicense as an output parameter.
		Map<String, String> result = new Hashtable<String, String>();

		int status = LicenseClientProvider.getLM().getManualLicense(
				vals.getProductCode(),
				vals.getFullVersion(),
				vals.getSource(), result);
		if (status == 0)
		{
			// The request string is expected under the key msgstring. If status is 0 but the key
			// is missing, an error is reported instead of clearing the area.
			String s = result.get("msgstring");
			if (s == null)
			{
				LMUiUtils.error("Request succeeded, but no data string returned");
			}
			else {
				// The string is also written to standard output, as well as shown in the read-only
				// area.
				System.out.println(s);
				lmRequestString.setText(s);
			}
		}
		else {
			// A status that isInfoMessage accepts is shown as a plain message. Any other is shown
			// as an error, and the screen stays open either way.
			if (NLMErrors.isInfoMessage(status))
			{
				LMUiUtils.message(NLMErrors.responseToString(status));
			}
			else {
				LMUiUtils.error(NLMErrors.responseToString(status));
			}
		}
	}
	
	private void applyLicense(String responseString)
	{
		// Hands the pasted response to the license client and gets a status code back.
		int status = LicenseClientProvider.getLM().applyManualLicense(responseString);
		if (status == 0)
		{
			// Only a status of 0 confirms the license and closes the wrapper with true.
			LMUiUtils.message("License has been acquired");
			if (wrapper != null)
				wrapper.closeMe(true);
		}
		else {
			// Failures keep the screen open so the response can be fixed and saved again.
			if (NLMErrors.isInfoMessage(status))
			{
				LMUiUtils.message(NLMErrors.responseToString(status));
			}
			else {
				LMUiUtils.error(NLMErrors.responseToString(status));
			}
		}
	}

}
