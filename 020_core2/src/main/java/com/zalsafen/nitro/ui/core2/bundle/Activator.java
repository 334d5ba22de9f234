/*
 * Runs a standalone SWT window for the bundle: start() creates the Display, places a MainAppWindow
 * filling the shell's client area and runs the event loop, so start() does not return until the
 * window is closed. stop() disposes the Display created in start().
 */
package com.zalsafen.nitro.ui.core2.bundle;

import com.zalsafen.nitro.ui.core2.MainAppWindow;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;

public class Activator implements BundleActivator {

	private Display display;
	
	@Override
	public void start(BundleContext context) throws Exception {
		System.out.println("new display in core2 Activator");
		display = new Display();
		Shell shell = new Shell(display);
		createStuff(shell);
		shell.pack();
		shell.open();
		while (!shell.isDisposed()) {
			if (!display.readAndDispatch())
				display.sleep();
		}
	}

	@Override
	public void stop(BundleContext context) throws Exception {
		display.dispose();
	}
	
	public void createStuff(Shell shell) {
	    // Create the main part of the dialog	
		MainAppWindow appWin = new MainAppWindow(shell, SWT.CENTER);
	    appWin.setBounds(shell.getClientArea());
	}
}
