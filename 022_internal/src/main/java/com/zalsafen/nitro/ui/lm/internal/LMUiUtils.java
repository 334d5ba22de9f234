package com.zalsafen.nitro.ui.lm.internal;

import com.zalsafen.lm.loaders.LicenseClientProvider;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * LMUiUtils is a collection of general-purpose user interface utility methods
 */
public class LMUiUtils {
	/**
	 * LM_ChangePassword compares this against the trimmed new password, so leading and trailing
	 * spaces do not count toward the five characters.
	 */
	public static final int MIN_PWD_LEN = 5;
	public static final int MIN_FNAME_LEN = 3;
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

	/**
	 * Displays a modal message box dialog
	 * @param message message to display
	 * @param title title to display (if not null)
	 * @param style message box style (see {@link SWT} constants)
	 * @return the id of the button that was selected to dismiss the message box
	 */
	public static int displayMessageBox(String message, String title, int style) {
		// only a Display created here gets disposed afterwards
		Display display = null;
		// MessageBox needs a parent shell. When the thread has no active shell, a new one on the
		// current display serves as parent.
		Shell shell = null;
		try {
			Display current = Display.getCurrent();
			if (current == null) {
				display = new Display();
				current = display;
			}
			shell = current.getActiveShell();
			if (shell == null) {
				shell = new Shell(current);
			}
			MessageBox messageBox = new MessageBox(shell, style);
			messageBox.setMessage(message);
			if (title != null)
				messageBox.setText(title);
			// open() blocks until the box is dismissed and returns the SWT id of the pressed
			// button, such as SWT.OK. The finally block still runs if it throws.
			return messageBox.open();
		} finally {
			if (display != null)
				display.dispose();
		}
	}

	/**
	 * Show an Error message box
	 * @param message message to display
	 */
	public static void error(String message) {
		// The console copy is written before the modal box blocks the caller.
		System.err.println("ERROR: "+message);
		displayMessageBox(message, "Error", SWT.ICON_ERROR | SWT.OK);
	}

	/**
	 * Show an Error message box with error information from an exception
	 * @param e Exception to display
	 */
	public static void error(Throwable e) {
		error(getErrorText(e));
	}

	/**
	 * Show an Error message box (prepending the message with a location string)
	 * @param where location to prepend
	 * @param e Exception to display
	 */
	public static void error(String where, Throwable e) {
		error(where+": "+getErrorText(e));
	}

	/**
	 * Show a Warning message box
	 * @param message message to display
	 */
	public static void warning(String message) {
		System.err.println("Warning: "+message);
		displayMessageBox(message, "Warning", SWT.ICON_WARNING | SWT.OK);
	}

	/**
	 * Show an informational message box
	 * @param message message to display
	 */
	public static void message(String message) {
		displayMessageBox(message, null, SWT.ICON_INFORMATION | SWT.OK);
	}

	/**
	 * Retrieves a user-friendly exception message
	 * @param e Exception to get
	 * @return the piece of message retrieved
	 */
	private static String getErrorText(Throwable e) {
		// A null throwable, including an absent cause further down, yields "(no info)" instead of
		// failing.
		if (e == null) {
			return "(no info)";
		}
		// Wrappers are peeled recursively. For example, one wrapping an IOException with message
		// "x" gives "InvocationTargetException: java.io.IOException: x".
		if (e instanceof InvocationTargetException) {
			return "InvocationTargetException: "+getErrorText(e.getCause());
		}
		// String concatenation renders a null message as the text "null".
		return e.getClass().getName()+": "+e.getMessage();
	}

	/**
	 * Checks if the Text element has a value (text string)
	 * @param text element to check
	 * @return TRUE if there is a value, FALSE if not
	 */
	public static boolean hasValue(Text text) {
		String value = text.getText();
		// Whitespace-only input counts as empty. text itself must not be null.
		if (value == null || value.trim().length() == 0) {
			return false;
		}
		return true;
	}

	/**
	 * Validates an email address
	 * @param email Email address to validate
	 * @return TRUE if valid, FALSE if not
	 */
	public static boolean validateEmail(String email) {
		// A null or blank address is accepted here. Presence is enforced separately through
		// hasValue before the buttons enable.
		if (email == null) {
			return true;
		}
		email = email.trim();
		if (email.length() == 0) {
			return true;
		}
		int atIndex = email.indexOf('@');
		// At least one character must precede the first '@'. Any later '@' ends up inside the
		// domain.
		if (atIndex <= 0) {
			return false;
		}
		String domain = email.substring(atIndex+1);
		if (domain.length() == 0) {
			return false;
		}
		int dotIndex = domain.indexOf('.');
		if (dotIndex <= 0) {
			return false;
		}
		if (dotIndex == domain.length() - 1) {
			return false;
		}
		return true;
	}

	/**
	 * Debug test method for validateEmail
	 * @param email address to check
	 */
	private static void testEmail(String email) {
		boolean result = validateEmail(email);
		System.out.println(email+": "+result);
	}

	/**
	 * Display the LM_ProxySettings dialog when there is no Internet connection
	 */
	public static void handleNoConnect() {
		WrapperDialog.run(LM_ProxySettings.class);
	}

	/**
	 * Display the LM_QuitWithoutRegisteringDialog if the connection
	 * to the license server is available
	 */
	public static void handleQuitNoReg() {
		// A status of 0 triggers a connection test first, and the status is read again afterward.
		// The dialog opens only when it is 1.
		if (LicenseClientProvider.getConnectStatus() == 0) {
			LicenseClientProvider.testConnect();
		}
		if (LicenseClientProvider.getConnectStatus() == 1) {
			LM_QuitWithoutRegisteringDialog.run();
		}
	}

	/**
	 * Tell the user their access is not yet confirmed
	 */
	public static void handleConfirmationRequired(String email) {
		message("Your user registration has NOT yet been confirmed.\n\n" +
				"----> PLEASE CHECK YOUR EMAIL FOR THE CONFIRMATION MESSAGE <----\n\n" +
				"- OR - \n\n" +
				"Contact your license administrator for assistance.");
		// The modal message must be dismissed before the confirmation dialog opens. With a null
		// address, only the message is shown.
		if (email != null) {
			getConfirmCode(email);
		}
	}

	/**
	 * When access requires confirmation from the user, display the
	 * confirmation dialog to verify it
	 */
	public static void getConfirmCode(String email) {
		RegConfirmDialog.run(email);
	}

	/**
	 * Display the main LM interface dialog, performing proper
	 * response handling
	 * @param response server error response type
	 * @param errorCode server error code
	 */
	public static void runStartDialog(int response, String errorCode) {
		// Codes 25 and 59 always show the demo-expired dialog, while 19 and 56 do so only with
		// error code "D". Calling equals on the literal also tolerates a null errorCode.
		if (response == 25 || response == 59 ||
				((response == 19 || response == 56) && "D".equals(errorCode))) {
			Object retval = WrapperDialog.run(LM_DemoExpired.class);
			// Only a result of 0 continues to the start dialog. A non-null result that is not an
			// Integer throws ClassCastException at this cast.
			if (retval != null && (int) retval == 0) {
				LMStartDialog.run();
			}
		} else {
			LMStartDialog.run();
		}
	}

	/**
	 * Open the user's default browser to a web site
	 * @param url URL to display
	 */
	public static void openBrowser(String url) {
		// On an OS matching none of the branches, nothing is launched and no error is shown.
		String osName = System.getProperty("os.name").toLowerCase();
		Runtime rt = Runtime.getRuntime();

		try
		{
			if (osName.indexOf("win") >= 0) {
				String cmd = "rundll32 url.dll,FileProtocolHandler "+url;
				rt.exec(cmd);
			} else if (osName.indexOf("mac") >= 0) {
				rt.exec("open "+url);
			} else if (osName.indexOf("nix") >= 0 || osName.indexOf("nux") >= 0) {
				//prioritized 'guess list' of browsers
				String[] browsers = {
					"epiphany", "firefox", "mozilla", "konqueror",
					"netscape", "opera", "links", "lynx"};

				// the URL is passed to the shell as $1 so it is never parsed as shell code
				StringBuffer cmd = new StringBuffer();
				for (int i = 0; i < browsers.length; i++) {
					// This builds e.g. 'epiphany "$1"  || firefox "$1"  || ...', so each browser
					// is tried in turn until one exits successfully.
					cmd.append( (i == 0  ? "" : " || ") + browsers[i] +" \"$1\" ");
				}

				// The second "sh" becomes $0, which puts the URL in $1. exec does not wait, so a
				// failing browser goes unreported; only exceptions from exec itself reach the
				// error dialog.
				rt.exec(new String[] { "sh", "-c", cmd.toString(), "sh", url });
			}
		}
		catch (Exception e) {
			error("Unable to open browser window", e);
		}
	}

	public static void main(String[] args) {
		testEmail("able@baker.com");
		testEmail("able");
		testEmail("@baker.com");
		testEmail("able@");
		testEmail("able@baker");
		testEmail("able@baker.");
		testEmail("able@.com");
		testEmail("a@b.c");
	}
}
