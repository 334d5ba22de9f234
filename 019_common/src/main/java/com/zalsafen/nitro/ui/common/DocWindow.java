/*
 * Shows documentation pages in an embedded SWT Browser inside one shared window. The static run
 * method keeps the window in curWindow. The first call builds and opens it, and open runs the
 * event loop until the window is disposed. A call made while the window exists only changes its
 * URL and title and activates it. URL and title live in static fields, so they outlast a closed
 * window and are applied to the next one created.
 */
package com.zalsafen.nitro.ui.common;

import org.eclipse.swt.SWT;
import org.eclipse.swt.SWTError;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.events.ShellAdapter;
import org.eclipse.swt.events.ShellEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

public class DocWindow {
	private static final String baseTitle = "On-line Documentation";
	private static DocWindow curWindow = null;
	protected Shell shell;
	Browser browser = null;
	
	/**
	 * Static, so setUrl and setTitle called before createContents are still applied when the shell
	 * and browser are built.
	 */
	private static String currentUrl = null;
	private static String currentTitle = null;
	
	public DocWindow() {
	}

	public boolean open() {
		Display display = Display.getCurrent();
		if (display == null)
			display = Display.getDefault();
		if (display == null)
			display = new Display();
		
		// createContents disposes the shell when the Browser cannot be created, so a disposed
		// shell here means failure, and open returns false without showing anything.
		createContents();
		
		if (shell.isDisposed())
			return false;
		
		shell.open();
		shell.layout();
		
		shell.forceActive();
		
		WindowTracker.ensureOnMonitor(shell);
		
		while (!shell.isDisposed()) {
			if (!display.readAndDispatch()) {
				display.sleep();
			}
		}
		
		return true;
	}

	/**
	 * Create contents of the window.
	 */
	protected void createContents() {
		shell = new Shell();
		shell.setSize(900, 900);
		shell.setText(currentTitle != null ? currentTitle : baseTitle);
		shell.setLayout(new GridLayout(1, false));
		
		WindowTracker.adjustWindowPos(shell);
		
		shell.addShellListener(new ShellAdapter() {
			@Override
			public void shellClosed(ShellEvent e) {
				// Clearing the shared reference lets the next run call create a new window.
				curWindow = null;
			}
		});
		
		try {
			browser = new Browser(shell, SWT.NONE);
		} catch (SWTError e) {
			NitroUiUtilities.errorStatic("Error starting web browser", e);
			shell.dispose();
			return;
		}
		browser.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		
		if (currentUrl != null)
			browser.setUrl(currentUrl);
	}
	
	public void setUrl(String url) {
		currentUrl = url;
		if (browser != null)
			browser.setUrl(currentUrl);
	}
	
	public void setTitle(String title) {
		currentTitle = title;
		if (shell != null)
			shell.setText(currentTitle);
	}
	
	public static void main(String[] args) {
		try {
			run("Testing", "http://www.google.com");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * If the user closes the window, shellClosed has already cleared curWindow by the time open
	 * returns, so this first-call path then returns null. A failed open also returns null.
	 */
	public static DocWindow run(String title, String url) {
		if (curWindow == null) {
			curWindow = new DocWindow();
			curWindow.setUrl(url);
			curWindow.setTitle(title);
			if (!curWindow.open())
				curWindow = null;
		} else {
			curWindow.setUrl(url);
			curWindow.setTitle(title);
			curWindow.shell.setActive();
		}
		
		return curWindow;
	}
}
