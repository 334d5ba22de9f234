/*
 * Builds a standalone SWT window with a menu bar that offers a password change, a release-on-exit
 * toggle and three support request dialogs, each opened through WrapperDialog. open creates the
 * shell and menus, then runs the event loop until the shell is disposed. The release-on-exit check
 * item and the close handler share LMData's auto-release flag. The item writes the flag,
 * updateMenu copies it back into the item, and on close it decides whether a release runs with
 * productData before the license manager shuts down. productData is read only when the window
 * closes, so setProductData can be called any time before that.
 */
package com.zalsafen.nitro.ui.lm.internal;

import com.zalsafen.lm.loaders.LicenseClientProvider;
import com.zalsafen.nitro.common.ProductValues;
import com.zalsafen.nitro.ui.common.NitroUiUtilities;
import com.zalsafen.nitro.ui.lm.LMData;

import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.ShellAdapter;
import org.eclipse.swt.events.ShellEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;

public class LM_ApplicationWindow {
	private final static String RELEASE_TEXT = "&Release on Exit";
	protected Shell shell;
	/**
	 * The close listener reads this when the window closes, not when the listener is created; it
	 * stays null until setProductData is called.
	 */
	Map<String, ProductValues> productData;

	/**
	 * Launch the application.
	 * @param args
	 */
	public static void main(String[] args) {
		try {
			LM_ApplicationWindow window = new LM_ApplicationWindow();
			window.open();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Open the window.
	 */
	public void open() {
		// getDefault creates a Display if none exists yet, and the loop below reads and dispatches
		// events through it.
		Display display = Display.getDefault();
		// createContents must run first, because it assigns shell, which every following line
		// dereferences.
		createContents();
		shell.open();
		shell.layout();
		shell.forceActive();
		// Dispatches pending events and sleeps while the queue is empty, returning only once the
		// shell is disposed, such as after the close listener has run.
		while (!shell.isDisposed()) {
			if (!display.readAndDispatch()) {
				display.sleep();
			}
		}
	}

	/**
	 * Create contents of the window.
	 */
	protected void createContents() {
		shell = new Shell();
		shell.setSize(796, 516);
		shell.setText("SWT Application");
		shell.setLayout(new GridLayout(1, false));
		this.createMenu(shell);
	}

	/**
	 * Create the menu
	 * @param shell Shell to create the menu on
	 * @return the new Menu
	 */
	public Menu createMenu(Shell shell) {
		Menu menu = new Menu(shell, SWT.BAR);
		menu.setLocation(new Point(0, 0));
		shell.setMenuBar(menu);
		// On close, a release is started only when LMData's auto-release flag is true, and
		// gracefulShutdown then runs in every case.
		shell.addShellListener(new ShellAdapter() {
			public void shellClosed(ShellEvent e) {
				if (LMData.isAutoReleaseLicense()) {
					// The productData map current at close time goes to ReleaseRunner, which runs
					// through a progress display tied to this shell.
					NitroUiUtilities.makeProgressDisplay(new ReleaseRunner(productData), true, shell);
				}
				LicenseClientProvider.getLM().gracefulShutdown();
			}
		});
		// Resolves to the Menu overload rather than recursing, because menu is a Menu; that
		// overload fills the bar and returns it.
		return this.createMenu(menu);
	}

	/**
	 * Create the internal menu structures
	 * @param menu Main menu object
	 * @return the new Menu
	 */
	public Menu createMenu(Menu menu) {
		// create the menu item for Settings
		MenuItem mntmSettings = new MenuItem(menu, SWT.CASCADE);
		mntmSettings.setText("&Settings");

		// create the sub-menu under Settings
		Menu menu_settings = new Menu(mntmSettings);
		mntmSettings.setMenu(menu_settings);

		MenuItem mntmChangePassword = new MenuItem(menu_settings, SWT.NONE);
		mntmChangePassword.setText("Change &Password");
		mntmChangePassword.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// The parent shell comes from the clicked item's menu, so the dialog opens over
				// whichever shell owns this bar.
				Shell parent = ((MenuItem)e.getSource()).getParent().getShell();
				WrapperDialog.run(parent, LM_ChangePassword.class);
			}
		});

		// Declared final so the listener below can read its selection.
		final MenuItem mntmReleaseOnExit = new MenuItem(menu_settings, SWT.CHECK);
		mntmReleaseOnExit.setText(RELEASE_TEXT);
		// The starting check state comes from LMData; later outside changes to the flag reach this
		// item only through updateMenu.
		mntmReleaseOnExit.setSelection(LMData.isAutoReleaseLicense());
		mntmReleaseOnExit.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// Writes the new check state straight to LMData, where the close listener will
				// read it.
				LMData.setAutoReleaseLicense(mntmReleaseOnExit.getSelection());
			}
		});

		// create the menu item for Support
		MenuItem mntmSupport = new MenuItem(menu, SWT.CASCADE);
		mntmSupport.setText("Su&pport");

		// create the sub-menu under Support
		Menu menu_support = new Menu(mntmSupport);
		mntmSupport.setMenu(menu_support);

		MenuItem mntmSupportReq = new MenuItem(menu_support, SWT.NONE);
		mntmSupportReq.setText("Request &Technical Support");
		mntmSupportReq.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				Shell parent = ((MenuItem)e.getSource()).getParent().getShell();
				WrapperDialog.run(parent, LM_SupportRequest.class);
			}
		});

		MenuItem mntmEnhancementRequest = new MenuItem(menu_support, SWT.NONE);
		mntmEnhancementRequest.setText("Send &Enhancement Request");
		mntmEnhancementRequest.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				Shell parent = ((MenuItem)e.getSource()).getParent().getShell();
				WrapperDialog.run(parent, LM_EnhancementRequest.class);
			}
		});

		MenuItem mntmSalesSupportRequest = new MenuItem(menu_support, SWT.NONE);
		mntmSalesSupportRequest.setText("Request &Sales Support");
		mntmSalesSupportRequest.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				Shell parent = ((MenuItem)e.getSource()).getParent().getShell();
				WrapperDialog.run(parent, LM_SalesRequest.class);
			}
		});

		return menu;
	}

	/**
	 * Update the programmatically-managed menu items
	 * @param menu Top-level menu structure
	 */
	public void updateMenu(Menu menu) {
		// Assumes the first top-level item is Settings, as createMenu builds it; an empty bar, or
		// a first item without a dropdown, returns with nothing changed.
		MenuItem submenu = null;
		if (menu.getItemCount() > 0) {
			submenu = menu.getItem(0);
		}
		Menu dropdown = null;
		if (submenu == null) {
			return;
		}
		dropdown = submenu.getMenu();
		if (dropdown == null) {
			return;
		}
		int ii;
		int count = dropdown.getItemCount();
		// The release item is found by its label, so it must keep RELEASE_TEXT as its text; every
		// other item in the dropdown is left as it is.
		for (ii=0; ii<count; ii++) {
			MenuItem item = dropdown.getItem(ii);
			if (RELEASE_TEXT.equals(item.getText())) {
				item.setSelection(LMData.isAutoReleaseLicense());
			}
		}
	}

	/**
	 * Set the ProductValues data passed into the application
	 * @param productData the ProductValues data
	 */
	public void setProductData(Map<String, ProductValues> productData) {
		this.productData = productData;
	}

	/**
	 * Get the ProductValues data provided to the application
	 * @return the ProductValues data
	 */
	public Map<String, ProductValues> getProductData() {
		return productData;
	}
}
