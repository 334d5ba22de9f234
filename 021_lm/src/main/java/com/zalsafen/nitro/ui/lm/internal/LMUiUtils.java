/*
 * Shared helpers for the license-management screens that show messages and errors, check form
 * input, open browser pages and call the license client for password resets and free licenses.
 * Message and error helpers all end in displayMessageBox, which works with or without a running
 * SWT display. Calls to the license client record connection success or failure in
 * LicenseClientProvider depending on whether the return code is 26, and that code also routes the
 * user to the proxy settings dialog. Product-specific values such as URLs, source and product code
 * come from LMData.getProductValues(), so product values must be set before those helpers run.
 */
package com.zalsafen.nitro.ui.lm.internal;

import com.zalsafen.lm.loaders.LicenseClientProvider;
import com.zalsafen.nitro.client.license.NLMErrors;
import com.zalsafen.nitro.common.ProductValues;
import com.zalsafen.nitro.ui.common.BrowserErrorDialog;
import com.zalsafen.nitro.ui.common.IProgressDisplay;
import com.zalsafen.nitro.ui.common.NitroUiUtilities;
import com.zalsafen.nitro.ui.common.ProgressRunnable;
import com.zalsafen.nitro.ui.lm.LMData;
import com.zalsafen.nitro.ui.lm.internal.dialog.PasswordResetSentDialog;
import com.zalsafen.nitro.ui.lm.internal.dialog.QuitWithoutRegisteringDialog;
import com.zalsafen.nitro.ui.lm.internal.wrapped.ProxySettings;
import com.zalsafen.nitro.ui.lm.internal.wrapped.RegConfirm;
import com.zalsafen.nitro.ui.lm.internal.wrapped.RegConfirmManual;

import java.awt.Desktop;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.InvocationTargetException;
import java.net.URI;
import java.net.URLEncoder;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * Common utilities for LM UI
 */
public class LMUiUtils {
	
	public static final int MIN_PWD_LEN = 5;
	public static final int MIN_FNAME_LEN = 2;
	public static final int MIN_LNAME_LEN = 2;
	public static final int MIN_CONAME_LEN = 5;
	public static final int MIN_ADDRESS_LEN = 8;
	public static final int MIN_CITY_LEN = 2;
	public static final int MIN_STATE_LEN = 2;
	public static final int MIN_ZIP_LEN = 5;
	public static final int MIN_PHONE_LEN = 8;
	public static final int MIN_COUNTRY_LEN = 2;

	public static final int MIN_CONFIRM_LEN = 20;
	public static final int MAX_CONFIRM_LEN = 35;

	public static final int MIN_MSG_LEN = 500;
	public static final String SALES_URL = "mailto:sales@vendor.example";

	private static final String PAYPAL_URL="https://license.vendor.example/LicenseServer/paypal.html?product=%PRODUCT%&lmemail=%EMAIL%";
	
	/**
	 * Display a message box, creating a display and shell if none is active.
	 * 
	 * @param message
	 * @param title may be null
	 * @param style SWT style bits
	 * @return the button the user pressed
	 */
	public static int displayMessageBox(String message, String title, int style) {
		// Set only when a Display is created here, so the finally block disposes that one alone
		// and never a display owned by the caller.
		Display display = null;
		
		try {
			Display parentDisplay = Display.getCurrent();
			if (parentDisplay==null) {
				parentDisplay = display = new Display();
			}
	
			// Uses the active shell as parent when there is one; otherwise a new shell on the
			// chosen display holds the box.
			Shell parentShell = parentDisplay.getActiveShell();
			if (parentShell==null) {
				parentShell = new Shell(parentDisplay);
			}
			MessageBox mb = new MessageBox(parentShell, style);
			mb.setMessage(message);
			if (title!=null) {
				mb.setText(title);
			}
			int rc = mb.open();
			return rc;
		} finally {
			if (display!=null) {
				display.dispose();
			}
		}
	}

	/**
	 * Error message by setting a label if one's passed in
	 * 
	 * @param msg
	 * @param lblError
	 */
	public static void error(String msg, Label lblError) {
		// Every error is also printed to stderr, whether it goes to a dialog or a label.
		System.err.println("ERROR: "+msg);
		if (lblError==null) {
			displayMessageBox(msg, "Error", SWT.ICON_ERROR|SWT.OK);
		} else {
			// A null message clears the label; the tooltip copies the label so long text that is
			// cut off can still be read.
			lblError.setText(msg!=null?msg:"");
			lblError.setToolTipText(lblError.getText());
		}
	}
	
	/**
	 * Error message by setting a label if one's passed in
	 * 
	 * @param t
	 * @param lblError
	 */
	public static void error(Throwable t, Label lblError) {
		error(getErrorText(t), lblError);
	}
	
	/**
	 * Error message by setting a label if one's passed in
	 * @param s0
	 * @param t
	 * @param lblError
	 */
	public static void error(String s0, Throwable t, Label lblError) {
		error(s0+": "+getErrorText(t), lblError);
	}

	public static void warning(String msg) {
		System.err.println("Warning: "+msg);
		displayMessageBox(msg, "Warning", SWT.ICON_WARNING|SWT.OK);
	}
	
	public static void message(String msg) {
		displayMessageBox(msg, null, SWT.OK|SWT.ICON_INFORMATION);
	}

	/**
	 * Unwraps InvocationTargetException through its cause, recursively; for example a wrapped
	 * IOException("x") gives "InvocationTargetException: java.io.IOException: x".
	 */
	private static String getErrorText(Throwable t) {
		if (t==null) {
			return "(no info)";
		} else if (t instanceof InvocationTargetException) {
			return "InvocationTargetException: "+getErrorText(t.getCause());
		} else {
			return t.getClass().getName()+": "+t.getMessage();
		}
	}
	
	/**
	 * Text made only of whitespace counts as having no value.
	 */
	public static boolean hasValue(Text txtCtrl) {
		String s = txtCtrl.getText();
		if (s==null || s.trim().length()==0) {
			return false;
		}
		return true;
	}
	
	/**
	 * 
	 * @param s Valid if null or empty, invalid if isn't an address
	 * @return whether the email looks valid
	 */
	public static boolean validateEmail(String s) {
		// Null or blank input is accepted, so optional email fields pass; callers that need an
		// address must check hasValue separately.
		if (s==null) {
			return true;
		}
		s = s.trim();
		if (s.length()==0) {
			return true;
		}
		
		int at = s.indexOf('@');
		if (at<=0) {
			return false;
		}
		s = s.substring(at+1);
		if (s.length()==0) {
			return false;
		}
		int dot = s.indexOf('.');
		if (dot<=0) {
			return false;
		}
		if (dot==s.length()-1) {
			return false;
		}
		
		return true;
	}

	public static void handleNoConnect() {
		WrapperDialog.run(ProxySettings.class);
	}

	public static void handleQuitNoReg() {
		// With a connect status of 0 a test connection is made first, so the check below sees a
		// fresh status; the quit dialog opens only when the status reads 1.
		if (LicenseClientProvider.getConnectStatus()==0) {
			LicenseClientProvider.testConnect();
		}
		
		if (LicenseClientProvider.getConnectStatus()==1) {
			QuitWithoutRegisteringDialog.run();
		}
	}

	public static void handleConfirmationRequired(String lmEmail) {
		LMUiUtils.message(
				"Your user registration has NOT yet been confirmed.\n"+
				"\n----> PLEASE CHECK YOUR EMAIL FOR THE CONFIRMATION MESSAGE <----\n\n"+
				"- OR - \n\nContact your license administrator for assistance."
				);
		if (lmEmail!=null) {
			getConfirmCode(lmEmail);
		}
	}

	public static void getConfirmCode(String lmEmail) {
		// A known email opens the plain confirmation screen, while null opens the manual variant.
		if (lmEmail!=null) {
			WrapperDialog.run(RegConfirm.class);
		} else {
			WrapperDialog.run(RegConfirmManual.class);
		}
	}

	public static void sendPasswordReset(String lmEmail, Label lblError) {
		// Clears any earlier error so the label reflects only this attempt.
		if (lblError!=null) {
			lblError.setText("");
		}
		
		ProductValues productValues = LMData.getProductValues();
		
		int rc = LicenseClientProvider.getLM().resetPassword(lmEmail, productValues.getSource());
		// The connection state is recorded before the result is handled, so the no-connect branch
		// below sees it already marked failed.
		if (rc==26) {
			LicenseClientProvider.setConnectFail();
		} else {
			LicenseClientProvider.setConnectSucceed();
		}
		// Codes 0 and 84 both show the reset-sent dialog; informational codes go to a plain
		// message and any other code to the error label or a dialog.
		if (rc==0 || rc==84) {
			PasswordResetSentDialog.run();
		} else if (rc==26) {
			handleNoConnect();
		} else if (rc == 3){
			handleConfirmationRequired(lmEmail);
		} else if (NLMErrors.isInfoMessage(rc)) {
			LMUiUtils.message(NLMErrors.responseToString(rc));
		} else {
			error(NLMErrors.responseToString(rc), lblError);
		}
		if (lblError!=null) {
			lblError.setToolTipText(lblError.getText());
		}
	}
	
	/**
	 * Open a browser page given an URL
	 * @param path
	 */
	public static void openBrowser(String path) {
		URI uri = null;
		try {
			uri = new URI(path);
		} catch (Exception ex) {
			// A path that cannot be parsed as a URI ends here with an error and no browser
			// attempt.
			NitroUiUtilities.errorStatic("URL error", "Invalid URL syntax for browser: "+path);
			return;
		}
		// Without desktop support the method returns quietly and nothing opens.
		if (Desktop.isDesktopSupported()) {
			try {
				Desktop.getDesktop().browse(uri);
			} catch (Exception ex) {
				ex.printStackTrace();
				BrowserErrorDialog.run(path);
				return;
			}
		}
	}
	
	/**
	 * Open up product page for purchasing more licenses
	 * 
	 * @param useremail
	 */
	public static void showPurchasePage(String useremail) {
		ProductValues productValues = LMData.getProductValues();
		
		// A product-specific purchase URL takes precedence; the built-in template is used only
		// when none is configured.
		String PURCHASE_URL = productValues.getPurchaseURL();
		if (PURCHASE_URL==null) {
			PURCHASE_URL = PAYPAL_URL;
		}
		StringBuffer sb = new StringBuffer(PURCHASE_URL);

		String product = productValues.getProductCode();
		String email = useremail;
		if (email!=null) {
			try {
				email = URLEncoder.encode(email, "UTF-8");
			} catch (UnsupportedEncodingException ex) {
			}
		}
		int idx;
		// Only the first occurrence of each placeholder is replaced, and a missing value becomes
		// an empty string.
		idx = sb.indexOf("%PRODUCT%");
		if (idx>=0) {
			sb.replace(idx, idx+"%PRODUCT%".length(), (product!=null?product:""));
		}
		idx = sb.indexOf("%EMAIL%");
		if (idx>=0) {
			sb.replace(idx, idx+"%EMAIL%".length(), (email!=null?email:""));
		}
		openBrowser(sb.toString());
	}
	
	/**
	 * Open up the product tracking page, if one is configured
	 */
	public static void showTrackingPage() {
		ProductValues productValues = LMData.getProductValues();
		String PRODUCT_TRACKING_URL = productValues.getProductTrackingPage();
		if (PRODUCT_TRACKING_URL==null) {
			return;
		}
		openBrowser(PRODUCT_TRACKING_URL);
	}
	
	/**
	 * Get a free license. The progress display has no parent shell.
	 * 
	 * @return 0 if the license could not be acquired and an error was shown, -1 otherwise
	 */
	public static int getFreeLicense() {
		ProductValues productValues = LMData.getProductValues();
		
		FreeRunner runner = new FreeRunner(productValues);
		// Blocks until the progress display closes, so op_return holds the result that FreeRunner
		// passed to closeMe.
		NitroUiUtilities.makeProgressDisplay(runner, true, null);
		
		int rc = runner.op_return;
		
		if (rc==0) {
			// A free license is kept when the application closes, matching the free-license path
			// in the license check.
			LMData.setAutoReleaseLicense(false);
			message("Free License has been acquired");
			return -1; // return success
		}
		
		if (rc==26) {
			LMUiUtils.handleNoConnect();
		} else if (rc==5 || rc==72) {
			return -1;
		} else if (NLMErrors.isInfoMessage(rc)) {
			LMUiUtils.message(NLMErrors.responseToString(rc));
			return -1;
		} else {
			error(NLMErrors.responseToString(rc), null);
		}
		// Reached after the proxy dialog for code 26 or after an error dialog.
		return 0;
	}
	
	private static class FreeRunner implements ProgressRunnable {
		IProgressDisplay dlg;
		ProductValues vals;
		int op_return;

		public FreeRunner(ProductValues vals) {
			this.vals = vals;
		}
		
		@Override
		public void setDialog(IProgressDisplay dlg) {
			this.dlg = dlg;
		}

		@Override
		public void run() {
			try {
				// Runs under the progress display; closeMe passes the license client's return code
				// back to that display once the request finishes.
				dlg.setMessage("Getting license...");
				// Uses the free-account credentials from the product values rather than anything
				// the user typed.
				op_return = LicenseClientProvider.getLM().getLicense(vals.getFreeEmail(), vals.getFreePwd(), 
						vals.getFreeCorpid(), vals.getProductCode(), vals.getFullVersion(), vals.getDefaultDays(), vals.getSource(),
						false);
				if (op_return==26) {
					LicenseClientProvider.setConnectFail();
				} else {
					LicenseClientProvider.setConnectSucceed();
				}
				dlg.closeMe(op_return);
			} catch (Throwable t) {
				NitroUiUtilities.errorStatic("Get License error", t);
			}
		}
		
	}
}
