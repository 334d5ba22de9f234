/*
 * A generic SWT dialog that hosts a DialogContents subclass created by reflection. run stores the
 * class, and open builds the shell, creates the contents through their (Composite, int)
 * constructor and takes the title from them. The contents get a back reference through setWrapper.
 * They end the dialog by calling closeMe, whose argument open then returns.
 */
package com.zalsafen.nitro.ui.lm.internal;

import com.zalsafen.nitro.ui.common.WindowTracker;

import java.lang.reflect.Constructor;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Dialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

public class WrapperDialog extends Dialog {

	protected Object result;
	protected Shell shell;
	/**
	 * Set by run before open; when it is null the shell opens with no contents.
	 */
	Class<? extends DialogContents> contentClass;
	DialogContents contents;

	/**
	 * Create the dialog.
	 * @param parent
	 * @param style
	 */
	public WrapperDialog(Shell parent, int style) {
		super(parent, style);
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
		// Uses a fixed application-modal style, not the style passed to the constructor.
		shell = new Shell(getParent(), SWT.DIALOG_TRIM | SWT.ON_TOP | SWT.APPLICATION_MODAL);
		shell.setSize(450, 300);
		GridLayout gridLayout = new GridLayout(1, false);
		gridLayout.marginLeft = 3;
		gridLayout.marginTop = 3;
		shell.setLayout(gridLayout);
		
		WindowTracker.adjustWindowPos(shell);
		
		createContents(shell);
	}

	private void createContents(Shell shell) {
		// Builds the contents only once, and only when a class was given.
		if (contentClass != null && contents == null) {
			try {
				// getConstructor finds only public constructors. Any failure here prints the stack
				// trace and leaves an empty, untitled shell that still opens.
				Constructor<? extends DialogContents> constructor = contentClass.getConstructor(Composite.class, int.class);
				contents = constructor.newInstance(shell, 0);
				contents.setWrapper(this);
				shell.setText(contents.getTitle());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Disposing the shell ends the event loop in open, which then returns this result.
	 */
	public void closeMe(Object result) {
		this.result = result;
		shell.dispose();
	}
	
	public static Object run(Class<? extends DialogContents> contentClass) {
		Display display = Display.getCurrent();
		if (display == null) {
			display = new Display();
		}
		
		return run(new Shell(display), contentClass);
	}
	
	public static Object run(Shell parent, Class<? extends DialogContents> contentClass) {
		WrapperDialog dlg = new WrapperDialog(parent, SWT.DIALOG_TRIM);
		dlg.contentClass = contentClass;
		return dlg.open();
	}
}
