/*
 * Runs an exit survey when the user quits without registering. Six radio buttons, collected in
 * group, each carry a reason string as widget data, and choosing Other reason enables a free-text
 * field. OK and Learn More first run validate. sendRequest then builds a map of the reason,
 * several environment variables and the product description, and hands it to a Runner executed
 * under a progress display, which submits the map through the license client and records whether
 * the connection worked. Learn More also opens the product tracking page, and ALREADY A CUSTOMER
 * sends nothing. Both buttons then dispose the shell, ending the loop in open; result is never
 * set, so null is returned.
 */
package com.zalsafen.nitro.ui.lm.internal.dialog;

import com.zalsafen.lm.loaders.LicenseClientProvider;
import com.zalsafen.nitro.common.ProductValues;
import com.zalsafen.nitro.ui.common.IProgressDisplay;
import com.zalsafen.nitro.ui.common.NitroUiUtilities;
import com.zalsafen.nitro.ui.common.ProgressRunnable;
import com.zalsafen.nitro.ui.common.WindowTracker;
import com.zalsafen.nitro.ui.lm.LMData;
import com.zalsafen.nitro.ui.lm.internal.LMUiUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.layout.RowData;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Dialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.wb.swt.SWTResourceManager;

public class QuitWithoutRegisteringDialog extends Dialog {

	protected Object result;
	protected Shell shell;
	private Text txtOther;
	private Button btnAlreadyACustomer;
	private Button btnOtherReason;

	/**
	 * Holds the radio buttons in creation order. They share one parent, so SWT keeps at most one
	 * of them selected at a time.
	 */
	private List<Button> group = new ArrayList<Button>();

	/**
	 * Create the dialog.
	 * @param parent
	 * @param style
	 */
	public QuitWithoutRegisteringDialog(Shell parent, int style) {
		super(parent, style);
		// This text becomes the shell title through getText in createContents.
		setText("Quit without registering");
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
		WindowTracker.centerWindowOnMonitor(shell);

		new Label(shell, SWT.NONE);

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
		// The style is fixed here and ignores getStyle(), so the style passed by run has no
		// effect; the shell stays on top and is application-modal.
		shell = new Shell(getParent(), SWT.BORDER | SWT.ON_TOP | SWT.APPLICATION_MODAL);
		shell.setSize(470, 430);
		shell.setText(getText());
		// Layout of the five columns: each reason row holds a spacer, a radio spanning three
		// columns and a blank cell. Each reply row holds two leading cells, a label spanning
		// columns 3 and 4, and a blank cell, so every reply sits indented one column under its
		// radio.
		GridLayout gl_shell = new GridLayout(5, false);
		gl_shell.verticalSpacing = 10;
		shell.setLayout(gl_shell);

		{
			Composite composite = new Composite(shell, SWT.NONE);
			RowLayout rl_composite = new RowLayout(SWT.HORIZONTAL);
			rl_composite.center = true;
			composite.setLayout(rl_composite);
			composite.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 5, 1));

			final Label lblImage = new Label(composite, SWT.NONE);
			lblImage.setImage(SWTResourceManager.getImage(QuitWithoutRegisteringDialog.class, "/images/fa-frown-o.png"));

			final Label lblWhoa = new Label(composite, SWT.NONE);
			lblWhoa.setFont(SWTResourceManager.getFont("Arial", 11, SWT.NORMAL));
			lblWhoa.setText("Whoa?!  Leaving already?!  Please help us understand why...");

		}

		{
			Label label = new Label(shell, SWT.HORIZONTAL | SWT.SEPARATOR);
			label.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 5, 1));
		}

		{
			Label lblSpacer = new Label(shell, SWT.NONE);
			GridData gd_lblSpacer = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
			gd_lblSpacer.widthHint = 20;
			lblSpacer.setLayoutData(gd_lblSpacer);
		}

		// One shared listener for all the radios. It enables txtOther when the event comes from
		// btnOtherReason and disables it for any other radio.
		SelectionAdapter checkListener = new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				if (e.getSource()==btnOtherReason)
					txtOther.setEnabled(true);
				else
					txtOther.setEnabled(false);
			}
		};

		{
			Button btnRadioButton = new Button(shell, SWT.RADIO);
			btnRadioButton.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 3, 1));
			btnRadioButton.addSelectionListener(checkListener);
			btnRadioButton.setText("I thought this would be FREE.");
			// The widget data is the reason string that sendRequest sends under the REASON key.
			btnRadioButton.setData("initial cost concern");

			group.add(btnRadioButton);
		}

		{
			Label lblSpacer2 = new Label(shell, SWT.NONE);
			GridData gd_lblSpacer2 = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
			gd_lblSpacer2.widthHint = 20;
			lblSpacer2.setLayoutData(gd_lblSpacer2);
		}

		{
			new Label(shell, SWT.NONE);
		}

		{
			Label label = new Label(shell, SWT.NONE);
			GridData gd_lblSpacer2 = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
			gd_lblSpacer2.widthHint = 20;
			label.setLayoutData(gd_lblSpacer2);
		}

		{
			Label lblGreatLetYou = new Label(shell, SWT.NONE);
			lblGreatLetYou.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 2, 1));
			lblGreatLetYou.setText("IT IS! Just Request a FREE License");
		}

		{
			new Label(shell, SWT.NONE);
		}

		{
			new Label(shell, SWT.NONE);
		}

		{
			Button btnIAmAfraid = new Button(shell, SWT.RADIO);
			btnIAmAfraid.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 3, 1));
			btnIAmAfraid.addSelectionListener(checkListener);
			btnIAmAfraid.setText("I am afraid of a pushy sales person bugging me.");
			btnIAmAfraid.setData("afraid of contact");

			group.add(btnIAmAfraid);
		}

		{
			new Label(shell, SWT.NONE);
		}

		{
			new Label(shell, SWT.NONE);
		}

		{
			new Label(shell, SWT.NONE);
		}

		{
			Label lblWedToo = new Label(shell, SWT.NONE);
			lblWedToo.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 2, 1));
			lblWedToo.setText("We don't like pushy sales people either!");
		}

		{
			new Label(shell, SWT.NONE);
		}

		{
			new Label(shell, SWT.NONE);
		}

		{
			Button btnIAmToo = new Button(shell, SWT.RADIO);
			btnIAmToo.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 3, 1));
			btnIAmToo.addSelectionListener(checkListener);
			btnIAmToo.setText("I am too busy at the moment, this looks complicated.");
			btnIAmToo.setData("too busy");

			group.add(btnIAmToo);
		}

		{
			new Label(shell, SWT.NONE);
		}

		{
			new Label(shell, SWT.NONE);
		}

		{
			new Label(shell, SWT.NONE);
		}

		{
			Label lblItIsActually = new Label(shell, SWT.NONE);
			lblItIsActually.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 2, 1));
			lblItIsActually.setText("You were just a few clicks away from nirvana!");
		}

		{
			new Label(shell, SWT.NONE);
		}

		{
			new Label(shell, SWT.NONE);
		}

		{
			Button btnNewButton = new Button(shell, SWT.RADIO);
			btnNewButton.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 3, 1));
			btnNewButton.addSelectionListener(checkListener);
			btnNewButton.setText("I'm afraid of my I.T. department jumping on me!!!");
			btnNewButton.setData("fear of IT department");

			group.add(btnNewButton);
		}

		{
			new Label(shell, SWT.NONE);
		}

		{
			new Label(shell, SWT.NONE);
		}

		{
			new Label(shell, SWT.NONE);
		}

		{
			Label lblThisSoftwareWill = new Label(shell, SWT.NONE);
			lblThisSoftwareWill.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 2, 1));
			lblThisSoftwareWill.setText("We are afraid of I.T. also...");
		}

		{
			new Label(shell, SWT.NONE);
		}

		{
			new Label(shell, SWT.NONE);
		}

		{
			new Label(shell, SWT.NONE);
		}

		{
			Label lblDontForgetThat = new Label(shell, SWT.NONE);
			lblDontForgetThat.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 2, 1));
			lblDontForgetThat.setText("BUT nothing is \"installed\"... you should have no worries!");
		}

		{
			new Label(shell, SWT.NONE);
		}

		{
			new Label(shell, SWT.NONE);
		}

		{
			btnAlreadyACustomer = new Button(shell, SWT.RADIO);
			btnAlreadyACustomer.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 3, 1));
			btnAlreadyACustomer.addSelectionListener(checkListener);
			btnAlreadyACustomer.setText("ALREADY A CUSTOMER");
			// sendRequest recognizes this choice by identity and returns early, so this data
			// string is never sent.
			btnAlreadyACustomer.setData("ALREADY_CUSTOMER");

			group.add(btnAlreadyACustomer);
		}

		{
			new Label(shell, SWT.NONE);
		}

		{
			new Label(shell, SWT.NONE);
		}

		{
			btnOtherReason = new Button(shell, SWT.RADIO);
			btnOtherReason.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 3, 1));
			btnOtherReason.addSelectionListener(checkListener);
			btnOtherReason.setText("Other reason:");
			btnOtherReason.setData("other reason");

			group.add(btnOtherReason);
		}

		{
			new Label(shell, SWT.NONE);
		}

		{
			new Label(shell, SWT.NONE);
		}

		{
			new Label(shell, SWT.NONE);
		}

		{
			// Limited to 50 characters and disabled until Other reason is chosen.
			txtOther = new Text(shell, SWT.BORDER);
			GridData gd_txtNewText = new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1);
			gd_txtNewText.widthHint = 300;
			txtOther.setLayoutData(gd_txtNewText);
			txtOther.setTextLimit(50);
			txtOther.setEnabled(false);
		}

		{
			new Label(shell, SWT.NONE);
		}

		{
			new Label(shell, SWT.NONE);
		}

		{
			Composite composite = new Composite(shell, SWT.NONE);
			composite.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, false, false, 3, 1));
			composite.setLayout(new RowLayout(SWT.HORIZONTAL));

			Button btnLearnMore = new Button(composite, SWT.NONE);
			btnLearnMore.setText("Learn More...");
			btnLearnMore.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					// On failure validate has already shown the error, and the dialog stays open
					// for another try.
					if (!validate())
						return;

					LMUiUtils.openBrowser(LMData.getProductValues().getProductTrackingPage());
					// The survey is sent before disposing, because sendRequest passes shell as the
					// parent of the progress display.
					sendRequest();
					shell.dispose();
				}
			});

			Label lblSpacer = new Label(composite, SWT.NONE);
			lblSpacer.setLayoutData(new RowData(20, -1));

			Button btnOk = new Button(composite, SWT.NONE);
			btnOk.setText("OK");
			btnOk.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					if (!validate())
						return;
					sendRequest();
					shell.dispose();
				}
			});

			// Hides Learn More when there are no product values or no tracking page, so its
			// listener is only reachable when the page is set.
			ProductValues vals = LMData.getProductValues();
			if (vals==null || vals.getProductTrackingPage() == null)
				btnLearnMore.setVisible(false);
		}
	}

	/**
	 * Requires that validate has passed, because the selected button's getData is read without a
	 * null check.
	 */
	private void sendRequest() {
		Button selected = getSelection();
		if (selected==btnAlreadyACustomer)
			return;

		// populate the survey data
		Map<String,String> data = new HashMap<String,String>();

		// general data common to all requests
		String value;
		// Each environment variable is added only if it is defined, so the set of keys in the map
		// varies with the platform.
		value = System.getenv("USERNAME");
		if (value!=null)
			data.put("USERNAME", value);
		value = System.getenv("OS");
		if (value!=null)
			data.put("OS", value);
		value = System.getenv("USERDOMAIN");
		if (value!=null)
			data.put("USERDOMAIN", value);
		value = System.getenv("COMPUTERNAME");
		if (value!=null)
			data.put("COMPUTERNAME", value);
		value = System.getenv("HOME");
		if (value!=null)
			data.put("HOME", value);
		value = System.getenv("HOMEPATH");
		if (value!=null)
			data.put("HOMEPATH", value);

		// user-selected reason
		String reason = (String) selected.getData();
		String other = txtOther.getText();
		// Example: Other reason with text "  cost " sends OTHER-REASON="cost" and no REASON key.
		// If the text trims to empty, REASON="other reason" is sent instead.
		if (selected==btnOtherReason && other!=null && other.trim().length()>0)
			data.put("OTHER-REASON", other.trim());
		else
			data.put("REASON", reason);

		// product information
		ProductValues vals = LMData.getProductValues();
		// The PRODUCT key is left out when there are no product values.
		if (vals!=null)
			data.put("PRODUCT", vals.getProductDesc());

		// send the data
		Runner runner = new Runner(data, vals);
		NitroUiUtilities.makeProgressDisplay(runner, true, shell);
	}

	/**
	 * Wraps the survey submission for the progress display. setDialog must be called before run,
	 * because run reports progress and closes through dlg.
	 */
	private class Runner implements ProgressRunnable {

		IProgressDisplay dlg;
		Map<String,String> data;
		ProductValues vals;
		/**
		 * The return code of sendSurvey, passed on to closeMe.
		 */
		int op_return;

		public Runner(Map<String,String> data, ProductValues vals) {
			this.data = data;
			this.vals = vals;
		}

		@Override
		public void setDialog(IProgressDisplay dlg) {
			this.dlg = dlg;
		}

		@Override
		public void run() {
			// Any Throwable from the send or from the progress calls is caught and discarded; in
			// that case closeMe is not called.
			try {
				dlg.setMessage("Submitting request...");
				op_return = LicenseClientProvider.getLM().sendSurvey(vals.getLicenseeCode(), data);

				// if the method call returned code 26,
				// set the internet connectivity fail flag
				if (op_return==26)
					LicenseClientProvider.setConnectFail();
				else
					LicenseClientProvider.setConnectSucceed();
				dlg.closeMe(op_return);
			}
			catch(Throwable e2) {
			}
		}
	}

	/**
	 * Returns the first selected button in group order, or null when nothing is selected.
	 */
	private Button getSelection() {
		for (Iterator<Button> i = group.iterator(); i.hasNext();) {
			Button b = i.next();
			if (b.getSelection())
				return b;
		}
		return null;
	}

	/**
	 * Check that all required fields have been entered.
	 * @return true if the check was successful; false if not
	 */
	protected boolean checkRequiredFields() {
		Button value = getSelection();
		if (value==null)
			return false;
		if (value == btnOtherReason && !LMUiUtils.hasValue(txtOther))
			return false;
		return true;
	}

	/**
	 * Validate whether this dialog is ready to present its data.
	 * @return true if the dialog is completely valid; false if not
	 */
	protected boolean validate() {
		// A null selection and an Other reason with an empty field each show their own message
		// before failing.
		Button value = getSelection();

		if (value==null) {
			LMUiUtils.error("Please make a selection", null);
			return false;
		}

		if (value == btnOtherReason && !LMUiUtils.hasValue(txtOther)) {
			LMUiUtils.error("Please give us a reason for not registering", null);
			return false;
		}

		return true;
	}

	/**
	 * Uses the current thread's Display, or creates one if there is none, as the parent of a new
	 * top-level shell.
	 */
	public static Object run() {
		Display display = Display.getCurrent();
		if (display == null)
			display = new Display();
		return run(new Shell(display));
	}

	public static Object run(Shell parent) {
		// createContents builds the shell with its own fixed style, so this style value does not
		// reach the shell.
		QuitWithoutRegisteringDialog window = new QuitWithoutRegisteringDialog(parent, SWT.BORDER | SWT.APPLICATION_MODAL);

		Object answer = window.open();
		return answer;
	}
}
