/*
 * Shows a modal survey asking why the user quits without registering and, unless they choose
 * "Already a customer", sends the chosen reason with some environment details through the license
 * client. open builds the shell through createContents and runs an event loop until the shell is
 * disposed. The OK button runs validate, then sendRequest, then disposes the shell. The radio
 * buttons are kept in group, and the setData string of the one getSelection finds is the reason
 * that gets sent. sendRequest hands the data to a Runner inside a progress display, which calls
 * sendSurvey and records whether the server was reached.
 */
package com.zalsafen.nitro.ui.lm.internal;

import com.zalsafen.lm.loaders.LicenseClientProvider;
import com.zalsafen.nitro.common.ProductValues;
import com.zalsafen.nitro.ui.common.IProgressDisplay;
import com.zalsafen.nitro.ui.common.NitroUiUtilities;
import com.zalsafen.nitro.ui.common.ProgressRunnable;
import com.zalsafen.nitro.ui.common.WindowTracker;
import com.zalsafen.nitro.ui.lm.LMData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Dialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.wb.swt.SWTResourceManager;

public class LM_QuitWithoutRegisteringDialog extends Dialog {

	/**
	 * open returns this value once its event loop ends.
	 */
	protected Object result;
	protected Shell shell;
	private Text txtOther;
	private Button btnAlreadyACustomer;
	private Button btnOtherReason;
	/**
	 * Holds every radio button in creation order. getSelection scans this list, so a radio added
	 * to the shell but not to this list could never be the chosen reason.
	 */
	private List<Button> group = new ArrayList<Button>();

	/**
	 * Create the dialog.
	 * @param parent
	 * @param style
	 */
	public LM_QuitWithoutRegisteringDialog(Shell parent, int style) {
		super(parent, style);
		setText("Quit without registering");
	}

	/**
	 * Open the dialog.
	 * @return the result
	 */
	public Object open() {
		// pack after open resizes the shell to its content, replacing the 450x300 set in
		// createContents. The loop then dispatches events until the shell is disposed, which is
		// what makes open block.
		createContents();
		shell.open();
		shell.layout();
		shell.pack();
		shell.forceActive();
		WindowTracker.ensureOnMonitor(shell);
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
		shell = new Shell(getParent(), SWT.BORDER | SWT.ON_TOP | SWT.APPLICATION_MODAL);
		shell.setSize(450, 300);
		shell.setText(getText());
		WindowTracker.adjustWindowPos(shell);
		// Five columns: empty labels start each row so the radios sit in columns 3 to 5. For
		// example, the first radio follows two empty cells and spans 3, and its note follows two
		// empty cells plus the 30-pixel spacer in column 3 and spans columns 4 and 5.
		GridLayout gl_shell = new GridLayout(5, false);
		gl_shell.verticalSpacing = 10;
		shell.setLayout(gl_shell);
		
		Label label = new Label(shell, SWT.NONE);
		label.setImage(SWTResourceManager.getImage(LM_QuitWithoutRegisteringDialog.class, "/images/heart_broken.png"));
		new Label(shell, SWT.NONE);
		
		Label lblNewLabel = new Label(shell, SWT.NONE);
		lblNewLabel.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 3, 1));
		lblNewLabel.setFont(SWTResourceManager.getFont("Arial", 14, SWT.NONE));
		lblNewLabel.setText("Quitting?!?");
		
		Label label_1 = new Label(shell, SWT.SEPARATOR | SWT.HORIZONTAL);
		label_1.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 5, 1));
		new Label(shell, SWT.NONE);
		
		Label lblYouAppearTo = new Label(shell, SWT.NONE);
		lblYouAppearTo.setFont(SWTResourceManager.getFont("Arial", 11, SWT.NONE));
		lblYouAppearTo.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 4, 1));
		lblYouAppearTo.setText("You appear to be not interested in completing registration.");
		new Label(shell, SWT.NONE);
		
		Label label_3 = new Label(shell, SWT.NONE);
		label_3.setFont(SWTResourceManager.getFont("Arial", 11, SWT.NONE));
		label_3.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 4, 1));
		label_3.setText("Please let us know why...");
		new Label(shell, SWT.NONE);
		new Label(shell, SWT.NONE);
		
		// Shared by all the radios: the text field is enabled only when the event comes from the
		// Other button, so a custom reason can be typed only for that choice.
		SelectionAdapter sa = new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				if (e.getSource() == btnOtherReason)
					txtOther.setEnabled(true);
				else
					txtOther.setEnabled(false);
			}
		};
		
		Button btnTakenPrematurelyThought = new Button(shell, SWT.RADIO);
		btnTakenPrematurelyThought.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 3, 1));
		btnTakenPrematurelyThought.addSelectionListener(sa);
		btnTakenPrematurelyThought.setText("I thought this would be FREE.");
		// sendRequest sends this data string, not the visible label, as REASON.
		btnTakenPrematurelyThought.setData("initial cost concern");
		group.add(btnTakenPrematurelyThought);
		new Label(shell, SWT.NONE);
		
		new Label(shell, SWT.NONE);
		
		Label label_6 = new Label(shell, SWT.NONE);
		GridData gd_label_6 = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gd_label_6.widthHint = 30;
		label_6.setLayoutData(gd_label_6);
		
		Label lblItCertainlyIs = new Label(shell, SWT.NONE);
		lblItCertainlyIs.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 2, 1));
		lblItCertainlyIs.setText("(IT IS, You get a 5 day evaluation with your registration)");
		new Label(shell, SWT.NONE);
		new Label(shell, SWT.NONE);
		
		Button btnIsTheProduct = new Button(shell, SWT.RADIO);
		btnIsTheProduct.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 3, 1));
		btnIsTheProduct.addSelectionListener(sa);
		btnIsTheProduct.setText("I am afraid of a pushy sales person bugging me.");
		btnIsTheProduct.setData("afraid of contact");
		group.add(btnIsTheProduct);
		new Label(shell, SWT.NONE);
		new Label(shell, SWT.NONE);
		
		Button btnToBig = new Button(shell, SWT.RADIO);
		btnToBig.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 3, 1));
		btnToBig.addSelectionListener(sa);
		btnToBig.setText("I'm too busy at the moment, this looks complicated.");
		btnToBig.setData("too busy");
		group.add(btnToBig);
		new Label(shell, SWT.NONE);
		new Label(shell, SWT.NONE);
		
		Button btnTooBusyAt = new Button(shell, SWT.RADIO);
		btnTooBusyAt.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 3, 1));
		btnTooBusyAt.addSelectionListener(sa);
		btnTooBusyAt.setText("I'm afraid of my I.T. department jumping on me!");
		btnTooBusyAt.setData("fear of IT department");
		group.add(btnTooBusyAt);
		new Label(shell, SWT.NONE);
		new Label(shell, SWT.NONE);
		new Label(shell, SWT.NONE);
		
		Label label_12 = new Label(shell, SWT.NONE);
		label_12.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 2, 1));
		label_12.setText("(Nothing is \"installed\", you should have no worries)");
		new Label(shell, SWT.NONE);
		new Label(shell, SWT.NONE);
		
		Button btnNotSureWhat = new Button(shell, SWT.RADIO);
		btnNotSureWhat.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 3, 1));
		btnNotSureWhat.addSelectionListener(sa);
		btnNotSureWhat.setText("I'm not sure what I wanted to do with it.");
		btnNotSureWhat.setData("not sure of goals");
		group.add(btnNotSureWhat);
		new Label(shell, SWT.NONE);
		new Label(shell, SWT.NONE);
		
		btnAlreadyACustomer = new Button(shell, SWT.RADIO);
		btnAlreadyACustomer.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 3, 1));
		btnAlreadyACustomer.addSelectionListener(sa);
		btnAlreadyACustomer.setText("ALREADY A CUSTOMER");
		// This data value is never sent, because sendRequest returns before building any data when
		// this radio is chosen.
		btnAlreadyACustomer.setData("ALREADY_CUSTOMER");
		group.add(btnAlreadyACustomer);
		new Label(shell, SWT.NONE);
		new Label(shell, SWT.NONE);
		
		btnOtherReason = new Button(shell, SWT.RADIO);
		btnOtherReason.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 3, 1));
		btnOtherReason.addSelectionListener(sa);
		btnOtherReason.setText("other reason:");
		btnOtherReason.setData("other reason");
		group.add(btnOtherReason);
		new Label(shell, SWT.NONE);
		new Label(shell, SWT.NONE);
		new Label(shell, SWT.NONE);
		
		txtOther = new Text(shell, SWT.BORDER);
		GridData gd_txtOther = new GridData(SWT.LEFT, SWT.CENTER, true, false, 2, 1);
		gd_txtOther.widthHint = 300;
		txtOther.setLayoutData(gd_txtOther);
		// At most 50 characters fit, and the field stays disabled until Other is picked.
		txtOther.setTextLimit(50);
		txtOther.setEnabled(false);
		new Label(shell, SWT.NONE);
		new Label(shell, SWT.NONE);
		new Label(shell, SWT.NONE);
		new Label(shell, SWT.NONE);
		
		Button btnSubmit = new Button(shell, SWT.NONE);
		btnSubmit.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		btnSubmit.setText("OK");
		btnSubmit.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Disposing right after sendRequest ends open's event loop. For "Already a
				// customer" no request is made, but the dialog still closes.
				if (validate()) {
					sendRequest();
					shell.dispose();
				}
			}
		});

	}
	
	private void sendRequest () {
		
		// validate has already passed, so a choice is always selected here.
		Button choice = getSelection();
		
		if (choice == btnAlreadyACustomer)
			return;
		
		Map<String,String> data = new HashMap<String,String>();
		
		// Each environment variable is added only when it is set, so the map holds just the ones
		// this system defines. On a system without USERDOMAIN, for example, that key is simply
		// absent.
		String value = System.getenv("USERNAME");
		if (value != null)
			data.put("USERNAME", value);
		
		value = System.getenv("OS");
		if (value != null)
			data.put("OS", value);
		
		value = System.getenv("USERDOMAIN");
		if (value != null)
			data.put("USERDOMAIN", value);
		
		value = System.getenv("COMPUTERNAME");
		if (value != null)
			data.put("COMPUTERNAME", value);
		
		value = System.getenv("HOME");
		if (value != null)
			data.put("HOME", value);
		
		value = System.getenv("HOMEPATH");
		if (value != null)
			data.put("HOMEPATH", value);
		
		String reason = txtOther.getText();
		// A non-blank Other text is sent trimmed under OTHER-REASON. In every other case,
		// including Other with blank text, the radio's data string goes under REASON, e.g. "other
		// reason".
		if (choice == btnOtherReason && reason != null && reason.trim().length() > 0) {
			data.put("OTHER-REASON", reason.trim());
		}
		else {
			data.put("REASON", (String)choice.getData());
		}
		
		// PRODUCT is added only when product values exist, but vals is passed to Runner either
		// way, and Runner calls getLicenseeCode on it.
		ProductValues vals = LMData.getProductValues();
		if (vals != null)
			data.put("PRODUCT", vals.getProductDesc());
		
		// This runs before the OK handler disposes the shell, so the shell can still serve as the
		// progress display's parent.
		NitroUiUtilities.makeProgressDisplay(new Runner(data, vals), true, shell);
	}
	
	/**
	 * Returns the first checked radio in group order, or null when none is checked. The radios
	 * share one parent, so at most one is checked at a time.
	 */
	private Button getSelection () {
		for (Button check : this.group) {
			if (check.getSelection())
				return check;
		}
		return null;
	}
	
	/**
	 * Runs the same tests as validate but shows no messages: a selection is needed, and Other also
	 * needs text in txtOther.
	 */
	protected boolean checkRequiredFields() {
		
		if (getSelection() == null)
			return false;
		
		if (getSelection() == btnOtherReason && !LMUiUtils.hasValue(txtOther))
			return false;
		
		return true;
	}
	
	/**
	 * Shows one error and returns false at the first failed test, checking the selection before
	 * the Other text.
	 */
	protected boolean validate() {

		if (getSelection() == null) {
			LMUiUtils.error("Please make a selection");
			return false;
		}
		
		if (getSelection() == btnOtherReason && !LMUiUtils.hasValue(txtOther)) {
			LMUiUtils.error("Please give us a reason for not registering");
			return false;
		}
		return true;
	}
	
	/**
	 * Open the dialog box, creating SWT objects if necessary
	 * @return
	 */
	public static Object run ()
	{
		// Uses the calling thread's display if it has one and otherwise creates a new Display,
		// then builds a fresh shell on it as the parent.
		Display display = Display.getCurrent();
		if(display == null)
			display = new Display();
		Shell shell =  new Shell(display);
		return run(shell);
	}
	
	/**
	 * Open the dialog box with a parent SWT object
	 * @param shell Parent shell
	 * @return
	 */
	public static Object run (Shell shell) {
		// Blocks until the dialog closes and returns open's result.
		return new LM_QuitWithoutRegisteringDialog(shell, SWT.BORDER | SWT.APPLICATION_MODAL).open();
	}
	
	/**
	 * Runs inside the progress display. setDialog must be called before run, because run reports
	 * its message and closes through dlg.
	 */
	private class Runner implements ProgressRunnable {

		IProgressDisplay dlg;
		Map<String,String> data;
		ProductValues vals;
		/**
		 * Holds the code returned by sendSurvey after run.
		 */
		int opReturn;
		
		public Runner (Map<String,String> data, ProductValues vals) {
			this.data = data;
			this.vals = vals;
		}
		
		@Override
		public void setDialog(IProgressDisplay dlg) {
			this.dlg = dlg;
		}

		@Override
		public void run() {
			
			try {
				this.dlg.setMessage("Submitting request...");
				// The code returned here decides the connect state kept by LicenseClientProvider
				// and is also passed back as the progress dialog's close code.
				this.opReturn = LicenseClientProvider.getLM().sendSurvey(this.vals.getLicenseeCode(), data);
				// 26 means the connection to the server failed
				if (this.opReturn == 26) {
					LicenseClientProvider.setConnectFail();
				}
				else {
					LicenseClientProvider.setConnectSucceed();
				}
				this.dlg.closeMe(this.opReturn);
			}
			catch (Throwable e) {
			}
		}
		
	}
}
