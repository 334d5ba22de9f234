package com.zalsafen.nitro.ui.common;

import com.zalsafen.nitro.common.INitroErrorHandler;
import com.zalsafen.nitro.common.NitroException;
import com.zalsafen.nitro.common.NitroUtilities;
import com.zalsafen.nitro.ui.common.internal.ProgressDialog;
import com.zalsafen.nitro.ui.common.internal.StartupProgressDialog;

import java.io.File;
import java.io.PrintStream;
import java.lang.reflect.InvocationTargetException;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TableColumn;

/**
 * Implements INitroErrorHandler by showing blocking MessageBoxes; the instance methods delegate to
 * the static ones.
 */
public class NitroUiUtilities implements INitroErrorHandler {

	// These are here for the convenience of code that needs to track the direction
	// that a table is sorted in 
	public static final int SORT_NONE = 0;
	/**
	 * Sort directions are stored on a TableColumn under the data key "dir".
	 */
	public static final int SORT_ASC = 1;
	public static final int SORT_DESC = 2;

	public NitroUiUtilities() {
		System.out.println("Starting INitroErrorHandler service");
	}
	
	/**
	 * Display a system-modal MessageBox dialog to the user that has a
	 * particular icon and set of buttons.
	 * @param title the title of the MessageBox
	 * @param message the message to display in the MessageBox
	 * @param buttons the combination of flags and button indicators (SWT.*)
	 */
	private static void displayMessageBox(String title, String message, int buttons) {
		Display display = null;
		try {
			// Only a Display created here is disposed in the finally block; an existing Display is
			// left alone.
			Display d = Display.getCurrent();
			if (d == null) {
				// SWT on GTK allows one Display per process: off its thread the box is shown through
				// syncExec
				d = Display.getDefault();
				if (d.getThread() != Thread.currentThread()) {
					d.syncExec(new Runnable() {
						public void run() {
							displayMessageBox(title, message, buttons);
						}});
					return;
				}
				display = d;
			}
			// With no active shell, a new Shell is made to parent the MessageBox.
			Shell shell = d.getActiveShell();
			if (shell == null)
				shell = new Shell(d);

			// SYSTEM_MODAL is always added to the caller's flags.
			int style = buttons | SWT.SYSTEM_MODAL;
			MessageBox mb = new MessageBox(shell, style);
			if (title != null)
				mb.setText(title);
			if (message != null)
				mb.setMessage(message);
			// This blocks until the user dismisses the box.
			mb.open();
		}
		finally {
			if (display != null)
				display.dispose();
		}
	}
	
	/**
	 * Display an error MessageBox dialog.
	 * 
	 * @param title the title of the dialog
	 * @param message the message that will be displayed
	 */
	public static void errorStatic(String title, String message) {
		displayMessageBox(title, message, SWT.ICON_ERROR | SWT.OK);
	}

	/**
	 * Display an error MessageBox dialog describing an exception.
	 * If the exception is a NitroException then only its message is shown,
	 * since we are assuming that the message completely describes the situation.
	 * 
	 * @param title the title of the dialog
	 * @param ex The exception to display
	 */
	public static void errorStatic(String title, Throwable ex) {
		errorStatic(title, getErrorText(ex));
	}
	
	/**
	 * Display an error MessageBox dialog with a message followed by a
	 * description of an exception.
	 * If the exception is a NitroException then only its message is shown,
	 * since we are assuming that the message completely describes the situation.
	 * 
	 * @param title the title of the dialog
	 * @param message The message to be shown before the exception text
	 * @param ex The exception to display
	 * 
	 */
	public static void errorStatic(String title, String message, Throwable ex) {
		String errorText = getErrorText(ex);
		// A null message gives text starting with "null: ".
		String text = message + ": " + errorText;
		errorStatic(title, text);
	}

	public void error(String title, String message) {
		errorStatic(title, message);
	}

	public void error(String title, Throwable e) {
		errorStatic(title, e);
	}

	public void error(String title, String message, Throwable e) {
		errorStatic(title, message, e);
	}

	public void warning(String title, String message) {
		System.err.println("Warning: " + message);
		// The warning is also written to stderr, so it is logged even if no dialog can be shown.
		displayMessageBox(title, message, SWT.ICON_WARNING | SWT.OK);
	}
	
	/**
	 * Display an information MessageBox dialog.
	 * @param title the title of the dialog
	 * @param message the message that will be displayed
	 */
	public static void messageStatic(String title, String message) {
		displayMessageBox(title, message, SWT.ICON_INFORMATION | SWT.OK);
	}

	public void message(String title, String message) {
		messageStatic(title, message);
	}

	/**
	 * Create a progress dialog for doing background work in a child thread.
	 * @param runnable the work to run
	 * @param modal whether the dialog is modal
	 * @param parent the shell used to parent the dialog
	 * @return the result of running the progress dialog
	 */
	public static Object makeProgressDisplay(ProgressRunnable runnable, boolean modal, Shell parent) {
		return makeProgressDisplay(runnable, modal, parent, false);
	}

	/**
	 * Create a progress dialog for doing background work in a child thread.
	 * @param runnable the work to run
	 * @param modal whether the dialog is modal
	 * @param parent the shell used to parent the dialog
	 * @param allowCancel allow the user to cancel
	 * @return the result of running the progress dialog
	 */
	public static Object makeProgressDisplay(ProgressRunnable runnable, boolean modal, Shell parent, boolean allowCancel) {
		// The last argument is false for the plain display and true for the log display.
		return ProgressDialog.run(runnable, modal, parent, allowCancel, false);
	}

	/**
	 * Create a progress dialog that shows log messages for doing background work in a child thread.
	 * @param runnable the work to run
	 * @param modal whether the dialog is modal
	 * @param parent the shell used to parent the dialog
	 * @return the result of running the progress dialog
	 */
	public static Object makeProgressLogDisplay(ProgressRunnable runnable, boolean modal, Shell parent) {
		return makeProgressLogDisplay(runnable, modal, parent, false);
	}

	/**
	 * Create a progress dialog that shows log messages for doing background work in a child thread.
	 * @param runnable the work to run
	 * @param modal whether the dialog is modal
	 * @param parent the shell used to parent the dialog
	 * @param showCancel show the cancel button
	 * @return the result of running the progress dialog
	 */
	public static Object makeProgressLogDisplay(ProgressRunnable runnable, boolean modal, Shell parent, boolean showCancel) {
		return ProgressDialog.run(runnable, modal, parent, showCancel, true);
	}

	/**
	 * Create a startup progress dialog for doing background work in a child thread.
	 * @param runnable the work to run
	 * @param modal whether the dialog is modal
	 * @param parent the shell used to parent the dialog
	 * @return the result of running the progress dialog
	 */
	public static Object makeStartupProgressDisplay(ProgressRunnable runnable, boolean modal, Shell parent) {
		return StartupProgressDialog.run(runnable, modal, parent);
	}

	/**
	 * Gets a description of the given exception.  An InvocationTargetException is
	 * described by its cause.  For exceptions other than NitroException the stack
	 * trace is written to trace.txt in the config area.
	 * @param ex the exception
	 * @return the description
	 */
	private static String getErrorText(Throwable ex) {
		// If we don't have an exception then we have nothing to go on for what to display
		if (ex == null) {
			// The InvocationTargetException branch recurses on its cause, so a missing cause also
			// ends here.
			return "(no info)";
		}
		if (ex instanceof InvocationTargetException) {
			// Use the error text of the wrapped exception
			return "InvocationTargetException: " + getErrorText(ex.getCause());
		}
		// If this is a NitroException then we don't need to print
		// out the stack trace for it since we're assuming that it can be explained
		// completely by the information posted in the message
		if (ex instanceof NitroException) {
			// The message may be null, which displays as "null" text.
			return ex.getMessage();
		}
		try {
			// The file is overwritten on each call, so it holds only the latest trace. Any failure
			// to write it is ignored, and the description is still returned.
			File configArea = NitroUtilities.getConfigAreaAsFile();
			File f = new File(configArea, "trace.txt");
			PrintStream ps = new PrintStream(f);
			ex.printStackTrace(ps);
			ps.flush();
			ps.close();
		}
		catch (Exception e) {}
		// Otherwise report the exception class and message
		return ex.getClass().getName() + ": " + ex.getMessage();
	}

	/**
	 * Enables/disables each of the top-level items
	 * of an application's menu bar.
	 * 
	 * @param menu the menu to enable
	 * @param enabled whether to enable (or disable) the menu
	 */
	public static void enableMenuBar(Menu menu, boolean enabled) {
		// Only top-level items are changed; submenu items keep their own state.
		if (menu == null)
			return;
		int size = menu.getItemCount();
		for (int i=0; i<size; i++) {
			MenuItem mi = menu.getItem(i);
			mi.setEnabled(enabled);
		}
	}

	/**
	 * Attempt to find the text in the combo and set it as the selection.
	 * @param c the combo to find the text item in
	 * @param text the text to match in the combo and set as selection
	 */
	public static void selectComboItem(Combo c, String text) {
		if (c == null)
			return;
		if (text == null) {
			c.select(-1);
			return;
		}
		// Matching uses trimmed, case-sensitive equality. Null or blank text clears the selection,
		// and no match leaves the current selection unchanged.
		text = text.trim();
		if (text.length() == 0) {
			c.select(-1);
			return;
		}
		int size = c.getItemCount();
		for (int i=0; i<size; i++) {
			String item = c.getItem(i);
			if (text.equals(item)) {
				c.select(i);
				return;
			}
		}
	}

	/**
	 * Sets the sort direction of the given column.
	 * @param column the column these settings should apply to 
	 * @param dir should be one of SORT_NONE, SORT_ASC, or SORT_DESC
	 */
	public static void setSortDir(TableColumn column, int dir) {
		column.setData("dir", dir);
	}

	/**
	 * Gets the direction of sorting for the column
	 * @param column the column these settings apply to
	 * @return one of SORT_NONE, SORT_ASC, or SORT_DESC
	 */
	public static int getSortDir(TableColumn column) {
		Object obj = column.getData("dir");
		// A missing or non-Integer value counts as SORT_NONE.
		if (obj == null || !(obj instanceof Integer))
			return SORT_NONE;
		return (Integer)obj;
	}

	/**
	 * Cycles the sorting value for the given column
	 * @param column the column these settings apply to
	 * @return the next value for the table column.
	 */
	public static int getNextDir(TableColumn column) {
		// The cycle is NONE, ASC, DESC, NONE; any unknown value goes back to NONE.
		int dir = getSortDir(column);
		if (dir == SORT_NONE)
			return SORT_ASC;
		if (dir == SORT_ASC)
			return SORT_DESC;
		return SORT_NONE;
	}

	/**
	 * Compares two Strings and returns an indicator value of how
	 * they compare, ignoring case.  Null values sort last when ascending.
	 * @param s1 the first String
	 * @param s2 the second String
	 * @param dir the sorting direction, one of SORT_NONE, SORT_ASC, or SORT_DESC
	 * @return 0 if the Strings compare, > 0 if the first item is "greater"
	 * than the second, < 0 if the first is "less" than the second; reversed
	 * when dir is not SORT_ASC
	 */
	public static int compareStrings(String s1, String s2, int dir) {
		// Any dir other than SORT_ASC, including SORT_NONE, inverts the result, so nulls sort
		// first. Example: compareStrings("b", "A", SORT_ASC) compares "b" with "a" and gives a
		// value greater than 0.
		if (s1 == null && s2 == null)
			return 0;
		if (s1 == null)
			return 1 * (dir == SORT_ASC ? 1 : -1);
		if (s2 == null)
			return -1 * (dir == SORT_ASC ? 1 : -1);
		int result = s1.toLowerCase().compareTo(s2.toLowerCase());
		// inverse result if doing descending sort
		if (dir != SORT_ASC) result *= -1;
		return result;
	}

	public static int compareInts(int v1, int v2, int dir) {
		// equal
		if (v1 == v2)
			return 0;
		// first one is smaller
		if (v1 < v2)
			return 1 * (dir == SORT_ASC ? 1 : -1);
		// first one is bigger
		return -1 * (dir == SORT_ASC ? 1 : -1);
	}

	public static int compareDoubles(double v1, double v2, int dir) {
		// equal
		if (v1 == v2)
			return 0;
		// first one is smaller
		if (v1 < v2)
			return 1 * (dir == SORT_ASC ? 1 : -1);
		// first one is bigger
		return -1 * (dir == SORT_ASC ? 1 : -1);
	}

	public static int compareNumbers(Number n1, Number n2, int dir) {
		// both null
		if (n1 == null && n2 == null)
			return 0;
		// first is null
		if (n1 == null)
			return 1 * (dir == SORT_ASC ? 1 : -1);
		// second is null
		if (n2 == null)
			return -1 * (dir == SORT_ASC ? 1 : -1);
		// both numbers
		// equal
		if (n1.equals(n2))
			return 0;
		// equals is type-sensitive, so Integer 1 and Long 1 reach this line and then compare equal
		// as doubles, returning 0.
		return compareDoubles(n1.doubleValue(), n2.doubleValue(), dir);
	}

}
