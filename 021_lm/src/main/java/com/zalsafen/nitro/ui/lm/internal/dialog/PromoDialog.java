/*
 * Loads an optional image from a URL and shows it above a fixed question with Upgrade and No
 * Thanks buttons. It blocks in a nested event loop until either button or the window trim disposes
 * the shell. run() creates a throw-away parent Shell and disposes it afterwards, and open() owns
 * the loaded image and disposes it after the loop.
 */
package com.zalsafen.nitro.ui.lm.internal.dialog;

import com.zalsafen.nitro.ui.common.WindowTracker;

import java.io.InputStream;
import java.net.URL;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Dialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.wb.swt.SWTResourceManager;

/**
 * Shows a promotional image for a feature that the free licence limits, and asks whether the
 * user wants to upgrade. open() returns true only when the Upgrade button is pressed.
 */
public class PromoDialog extends Dialog {

	/**
	 * Stays false when the shell is closed from its trim rather than with a button.
	 */
	protected boolean result = false;
	protected Shell shell;
	/**
	 * Set by run() before open(); createContents reads it.
	 */
	private URL imageUrl;
	/**
	 * Created in createContents and disposed by open() once the loop ends and no label shows it
	 * any more.
	 */
	private Image image;

	/**
	 * Create the dialog.
	 * @param parent
	 * @param style
	 */
	public PromoDialog(Shell parent, int style) {
		super(parent, style);
		setText("SWT Dialog");
	}

	/**
	 * Open the dialog.
	 * @return the result
	 */
	public boolean open() {
		createContents();
		shell.open();
		shell.layout();
		shell.pack();
		shell.forceActive();
		WindowTracker.centerWindowOnMonitor(shell);
		Display display = getParent().getDisplay();
		while (!shell.isDisposed()) {
			if (!display.readAndDispatch()) {
				display.sleep();
			}
		}
		if (image != null) {
			image.dispose();
		}
		return result;
	}

	/**
	 * Create contents of the dialog.
	 */
	private void createContents() {
		// The constructor style is not used here: the shell is always modal and kept on top.
		shell = new Shell(getParent(), SWT.DIALOG_TRIM | SWT.ON_TOP | SWT.APPLICATION_MODAL);
		shell.setText("Upgrade");
		shell.setLayout(new GridLayout(1, false));

		// The image is read from the URL; without one, or when it cannot be read, only the text
		// is shown.
		if (imageUrl != null) {
			try {
				InputStream in = imageUrl.openStream();
				try {
					// If the stream cannot be decoded, the constructor throws, image stays null,
					// and the catch below only prints.
					image = new Image(shell.getDisplay(), in);
				} finally {
					in.close();
				}
			} catch (Exception ex) {
				System.err.println("Unable to load promo image "+imageUrl+": "+ex);
			}
		}
		if (image != null) {
			Label lblImage = new Label(shell, SWT.NONE);
			lblImage.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, false, false, 1, 1));
			lblImage.setImage(image);
		}

		Label lblText = new Label(shell, SWT.NONE);
		lblText.setFont(SWTResourceManager.getFont("Arial", 13, SWT.NORMAL));
		lblText.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, false, false, 1, 1));
		lblText.setText("This feature is limited in the free version.  Would you like to upgrade your license?");

		Composite composite = new Composite(shell, SWT.NONE);
		composite.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, false, false, 1, 1));
		// Two equal-width columns with FILL layout data give both buttons the same width.
		composite.setLayout(new GridLayout(2, true));

		Button btnUpgrade = new Button(composite, SWT.NONE);
		btnUpgrade.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		btnUpgrade.setText("Upgrade");
		btnUpgrade.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// result is set before dispose so that open() reads it after the loop exits.
				result = true;
				shell.dispose();
			}
		});

		Button btnNoThanks = new Button(composite, SWT.NONE);
		btnNoThanks.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		btnNoThanks.setText("No Thanks");
		btnNoThanks.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				result = false;
				shell.dispose();
			}
		});
		// Enter answers Upgrade.
		shell.setDefaultButton(btnUpgrade);
	}

	/**
	 * @param imageUrl the promotional image, may be null
	 * @return true when the user wants to upgrade
	 */
	public static boolean run(URL imageUrl)
	{
		Display display = Display.getCurrent();
		if (display == null)
			display = new Display();
		Shell parent = new Shell(display);
		try {
			PromoDialog dlg = new PromoDialog(parent, SWT.DIALOG_TRIM);
			dlg.imageUrl = imageUrl;
			return dlg.open();
		} finally {
			// Disposing the parent also disposes the dialog shell, even when open() throws.
			parent.dispose();
		}
	}
}
