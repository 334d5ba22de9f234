package com.zalsafen.nitro.ui.lm.internal;

import com.zalsafen.lm.loaders.LicenseClientProvider;
import com.zalsafen.nitro.client.license.NLMErrors;
import com.zalsafen.nitro.common.ProductValues;
import com.zalsafen.nitro.ui.common.IProgressDisplay;
import com.zalsafen.nitro.ui.common.NitroUiUtilities;
import com.zalsafen.nitro.ui.common.ProgressRunnable;
import com.zalsafen.nitro.ui.lm.LMData;
import com.zalsafen.nitro.ui.lm.internal.wrapped.Registration;

import org.eclipse.swt.widgets.Shell;

/**
 * Checks the user's registration with the license server, shows the registration dialog when
 * needed, and hands the result to ScreenController. resultDirection is copied from it afterwards.
 */
public class RegistrationCheck {
	private Shell shell;
	private String email;
	public int resultDirection;
	
	/**
	 * Creates a registration check
	 * @param shell Shell of the main window
	 * @param email Email address of the registrant
	 */
	public RegistrationCheck(Shell shell, String email) {
		this.shell = shell;
		this.email = email;
	}

	/**
	 * Starts the registration handling process
	 */
	public void check() {
		Object rest = validateUser();
		ScreenController sclr = new ScreenController();
		sclr.run(null, rest, false);
		this.resultDirection = sclr.resultDirection;
	}
	
	/**
	 * Validates the user as part of the main check
	 * @return The registration dialog value, 0, -1, 3 or null depending on the result
	 */
	public Object validateUser() {
		ProductValues pv = LMData.getProductValues();
		ValidateRunner runner = new RegistrationCheck.ValidateRunner(email, pv.getSource(), pv.getFullVersion());
		NitroUiUtilities.makeProgressDisplay(runner, true, shell);
		
		Object rest = null;
		
		// If checkUser throws, op_return keeps its default 0 and is handled like a 0 result,
		// returning -1.
		if (runner.op_return == 0) {
			return -1;
		} else	if (runner.op_return == 26) {
			// no connection to the license server
			LMUiUtils.handleNoConnect();
		} else if (runner.op_return == 15) {
			// the user has to register
			rest = WrapperDialog.run(shell, Registration.class);
			// A registration dialog closed without a value counts as 0.
			if (rest == null) {
				rest = 0;
			}
		} else if (runner.op_return == 3) {
			rest = 3;
		} else if (NLMErrors.isInfoMessage(runner.op_return)) {
			LMUiUtils.message(NLMErrors.responseToString(runner.op_return));
			rest = 0;
		} else {
			LMUiUtils.error(NLMErrors.responseToString(runner.op_return), null);
			rest = 0;
		} 
		
		// After a no-connection result (26), rest is still null.
		return rest;
	}
	
	private class ValidateRunner implements ProgressRunnable {
		IProgressDisplay dlg;
		String email;
		String source;
		String version;
		int op_return;

		public ValidateRunner(String email, String source, String version) {
			this.email = email;
			this.source = source;
			this.version = version;
		}
		
		/* (non-Javadoc)
		 * @see com.zalsafen.nitro.ui.common.ProgressRunnable#setDialog(com.zalsafen.nitro.ui.common.IProgressDisplay)
		 */
		@Override
		public void setDialog(IProgressDisplay dlg) {
			this.dlg=dlg;
		}

		/* (non-Javadoc)
		 * @see com.zalsafen.nitro.ui.common.ProgressRunnable#run()
		 */
		@Override
		public void run() {
			try {
				dlg.setMessage("Verifying user...");
				// The connect state is recorded after every check: failed for 26, succeeded for
				// any other code.
				op_return = LicenseClientProvider.getLM().checkUser(email, source, version, true, null);
				if (op_return == 26) {
					LicenseClientProvider.setConnectFail();
				} else {
					LicenseClientProvider.setConnectSucceed();
				}
				dlg.closeMe(op_return);
			} catch (Throwable ex) {
				NitroUiUtilities.errorStatic("Validation error", ex);
			}
		}	
	}	
}
