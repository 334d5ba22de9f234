package com.zalsafen.nitro.ui.lm.internal;

import com.zalsafen.nitro.ui.common.WindowTracker;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Dialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

/**
 * Modal SWT dialog that hosts one DialogContents instance. open() blocks until closeMe disposes
 * the shell, then returns the object passed to closeMe.
 */
public class WrapperDialog extends Dialog {

	protected Object result;
	protected Shell shell;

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
		WindowTracker.centerWindowOnMonitor(shell);
		Display display = getParent().getDisplay();
		// Nested event loop. It ends when closeMe disposes the shell, or when the user closes the
		// window, in which case result stays null.
		while (!shell.isDisposed()) 
		{
			if (!display.readAndDispatch()) 
			{
				display.sleep();
			}
		}
		return result;
	}

	/**
	 * Create contents of the dialog.
	 */
	private void createContents() 
	{
		shell = new Shell(getParent(), SWT.DIALOG_TRIM | SWT.ON_TOP | SWT.APPLICATION_MODAL);
		shell.setSize(450, 300);
		GridLayout gl_shell = new GridLayout(1, false);
		gl_shell.marginLeft = 3;
		gl_shell.marginTop = 3;
		shell.setLayout(gl_shell);

		createContents(shell);
	}

	private void createContents(Shell shell) 
	{
		if (contentClass != null && contents == null) 
		{
			try 
			{
				// Content classes need a public (Composite, int) constructor. If creating the
				// contents fails, the error is printed and the dialog opens empty.
				contents = contentClass.getConstructor(Composite.class, int.class).newInstance(shell, SWT.NONE);
				contents.setWrapper(this);
				shell.setText(contents.getTitle());
			} 
			catch (Exception e) 
			{
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * This causes the dialog to close and return the supplied object to the calling code
	 * @param ret an object to return to the code that called open()
	 */
	public void closeMe(Object ret)
	{
		result = ret;
		shell.dispose();
	}

	public static Object run(Class<? extends DialogContents> clazz)
	{
		Display display = Display.getCurrent();
		if (display == null)
			display = new Display();
		final Shell shell = new Shell(display);
		return run(shell, clazz);
	}
	
	public static Object run (Shell parent, Class<? extends DialogContents> clazz)
	{
		WrapperDialog dlg = new WrapperDialog(parent, SWT.DIALOG_TRIM);
		dlg.contentClass = clazz;
		return dlg.open();
	}
}
