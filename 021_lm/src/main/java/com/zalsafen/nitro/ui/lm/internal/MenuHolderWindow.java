/*
 * Builds a menu bar with a Settings submenu (change password, release-on-exit checkbox) and a
 * Support submenu whose items open dialogs through WrapperDialog.run. main runs it standalone
 * through open and createContents, and other code can attach the menus to its own shell or menu
 * bar. createMenu(Shell) also hooks shell close. If auto-release is on, it releases licenses for
 * productData, then it calls the license client's gracefulShutdown. updateMenu re-syncs the
 * checkbox with LMData when the setting changes elsewhere.
 */
package com.zalsafen.nitro.ui.lm.internal;

import com.zalsafen.lm.loaders.LicenseClientProvider;
import com.zalsafen.nitro.common.ProductValues;
import com.zalsafen.nitro.ui.common.NitroUiUtilities;
import com.zalsafen.nitro.ui.lm.LMData;
import com.zalsafen.nitro.ui.lm.internal.wrapped.ChangePassword;
import com.zalsafen.nitro.ui.lm.internal.wrapped.SupportEnhancementRequest;
import com.zalsafen.nitro.ui.lm.internal.wrapped.SupportSalesRequest;
import com.zalsafen.nitro.ui.lm.internal.wrapped.SupportTechRequest;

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

public class MenuHolderWindow {

	/**
	 * updateMenu finds the checkbox by this exact text, so both must use this constant; "&" marks
	 * the mnemonic letter.
	 */
	private static final String RELEASE_TEXT = "&Release on Exit";

	protected Shell shell;
	/**
	 * Handed to ReleaseRunner on shell close; it stays null unless setProductData is called first.
	 */
	Map<String,ProductValues> productData;

	/**
	 * Launch the application.
	 */
	public static void main(String[] args) {
		try {
			MenuHolderWindow window = new MenuHolderWindow();
			window.open();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Open the window.
	 */
	public void open() {
		Display display = Display.getDefault();
		createContents();
		shell.open();
		shell.layout();
		shell.forceActive();
		// This standard SWT loop keeps open() blocked until the shell is disposed.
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
		
		createMenu( shell );
	}
	
	public Menu createMenu(final Shell shell) {
		Menu menuBar = new Menu(shell, SWT.BAR);
		menuBar.setLocation(new Point(0,0));

		shell.setMenuBar(menuBar);

		// On close, the license release, if enabled, is started before gracefulShutdown, which
		// runs whether or not auto-release is on.
		shell.addShellListener(new ShellAdapter() {

			@Override
			public void shellClosed(ShellEvent e) {
				if (LMData.isAutoReleaseLicense()) {
					ReleaseRunner releaser = new ReleaseRunner(productData);
					NitroUiUtilities.makeProgressDisplay(releaser, true, shell);
				}
				LicenseClientProvider.getLM().gracefulShutdown();
			}
			
		});
		// The Menu overload adds the submenus and their items.
		return createMenu(menuBar);
	}
	
	/**
	 * Can fill any bar menu. Settings is added first, and updateMenu relies on it being item 0.
	 */
	public Menu createMenu(final Menu menuBar) {
		
		MenuItem mntmNewSubmenu = new MenuItem(menuBar, SWT.CASCADE);
		mntmNewSubmenu.setText("&Settings");

		Menu menu_1 = new Menu(mntmNewSubmenu);
		mntmNewSubmenu.setMenu(menu_1);

		MenuItem mntmChangePassword = new MenuItem(menu_1, SWT.NONE);
		mntmChangePassword.setText("Change &Password");
		mntmChangePassword.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// The dialog's parent is the shell owning the clicked item's menu.
				WrapperDialog.run(((MenuItem)e.getSource()).getParent().getShell(), ChangePassword.class);
			}
		});
		
		final MenuItem mntmReleaseOnExit = new MenuItem(menu_1, SWT.CHECK);
		mntmReleaseOnExit.setText(RELEASE_TEXT);
		// The checkbox shows LMData's value only at creation; later changes made elsewhere need
		// updateMenu.
		mntmReleaseOnExit.setSelection(LMData.isAutoReleaseLicense());
		mntmReleaseOnExit.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// The checkbox state goes straight to LMData, which the close handler reads.
				LMData.setAutoReleaseLicense(mntmReleaseOnExit.getSelection());
			}
		});
		
		MenuItem SupportMenuItem = new MenuItem(menuBar, SWT.CASCADE);
		SupportMenuItem.setText("Su&pport");

		Menu SupportMenu = new Menu(SupportMenuItem);
		SupportMenuItem.setMenu(SupportMenu);

		MenuItem mntmTech = new MenuItem(SupportMenu, SWT.NONE);
		mntmTech.setText("Request &Technical Support");
		mntmTech.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				WrapperDialog.run(((MenuItem)e.getSource()).getParent().getShell(), SupportTechRequest.class);
			}
		});

		MenuItem mntmEnhancement = new MenuItem(SupportMenu, SWT.NONE);
		mntmEnhancement.setText("Send &Enhancement Request");
		mntmEnhancement.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				WrapperDialog.run(((MenuItem)e.getSource()).getParent().getShell(), SupportEnhancementRequest.class);
			}
		});

		MenuItem mntmSales = new MenuItem(SupportMenu, SWT.NONE);
		mntmSales.setText("Request &Sales Support");
		mntmSales.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				WrapperDialog.run(((MenuItem)e.getSource()).getParent().getShell(), SupportSalesRequest.class);
			}
		});
		
		return menuBar;
	}
	
	/**
	 * Returns quietly if the menu is empty or its first item has no submenu; otherwise it sets any
	 * item whose text equals RELEASE_TEXT.
	 */
	public void updateMenu(Menu menu) {
		MenuItem mntmNewSubmenu = null;
		if (menu.getItemCount() > 0) {
			mntmNewSubmenu = menu.getItem(0);
		}
		Menu menu_1 = null;
		if (mntmNewSubmenu == null) { return; }
		menu_1 = mntmNewSubmenu.getMenu();
		if (menu_1 == null) { return; }

		int cnt = menu_1.getItemCount();
		for (int i = 0; i < cnt; i++) {
			MenuItem item = menu_1.getItem(i);
			// Matching on text lets this work on any menu built by createMenu without keeping a
			// reference to the checkbox.
			if (RELEASE_TEXT.equals(item.getText())) {
				item.setSelection(LMData.isAutoReleaseLicense());
			}
		}
	}

	public void setProductData( Map<String,ProductValues> productData ) {
		this.productData = productData;
	}
	
	public Map<String,ProductValues> getProductData() {
		return productData;
	}
}
