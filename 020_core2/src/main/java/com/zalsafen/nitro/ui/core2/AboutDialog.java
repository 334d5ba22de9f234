package com.zalsafen.nitro.ui.core2;

import com.zalsafen.nitro.common.ProductValues;
import com.zalsafen.nitro.ui.common.WindowTracker;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FillLayout;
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
 * Modal About dialog with one product panel per added ProductValues, in the order they were added.
 * Products may be added before or after open().
 */
public class AboutDialog extends Dialog {
	private Label lblAllRightsReserved;
	private Label lblc;
	private Composite productArea;
	protected Object result;
	protected Shell shell;
	private List<ProductValues> valueList = new ArrayList<ProductValues>();
	
	/**
	 * Create the dialog.
	 */
	public AboutDialog(Shell parent, int style) {
		// The dialog is always application-modal with a title bar, whatever style is passed.
		super(parent, SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL);
		setText("About");
	}

	/**
	 * Open the dialog.
	 * @return the result
	 */
	public Object open() {
		createContents();
		shell.open();
		shell.layout();
		// pack() runs after layout() and sizes the shell to its contents, replacing the fixed size
		// set in createContents.
		shell.pack();
		
		// bring the window to the top of the Z-order
		shell.forceActive();
		// Centering runs after pack() so it uses the final size.
		WindowTracker.centerWindow(shell, getParent());
		Display display = getParent().getDisplay();
		// open() does not return until the shell is disposed, because it runs the event loop
		// itself.
		while (!shell.isDisposed()) {
			if (!display.readAndDispatch())
				display.sleep();
		}
		return result;
	}

	/**
	 * Create contents of the dialog.
	 */
	private void createContents() {
		shell = new Shell(getParent(), getStyle() | SWT.ON_TOP);
		shell.setSize(254, 225);
		shell.setText(getText());
		GridLayout gl_shell = new GridLayout(1, false);
		gl_shell.marginTop = 5;
		gl_shell.marginRight = 5;
		gl_shell.marginBottom = 5;
		gl_shell.marginLeft = 5;
		shell.setLayout(gl_shell);
		
		productArea = new Composite(shell, SWT.NONE);
		productArea.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		productArea.setLayout(new FillLayout(SWT.VERTICAL));
		
		// Products added before open() are built here. Products added later are built by
		// addProductInfo.
		for (ProductValues values : valueList) {
			ProductPanel productPanel = new ProductPanel(productArea, SWT.NONE);
			productPanel.setProductInfo(getParent().getDisplay(), values);
		}
		
		Button btnmPS = new Button(shell, SWT.NONE);
		btnmPS.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, false, false, 1, 1));
		btnmPS.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// The plugin list opens as a child of this dialog's shell.
				PluginList plugins = new PluginList(shell, SWT.DIALOG_TRIM);
				plugins.open();
			}
		});
		btnmPS.setImage(SWTResourceManager.getImage(AboutDialog.class, "/images/SLI_LOGO_NEW_150_30.png"));
		btnmPS.setToolTipText("List Plugins");
		
		lblc = new Label(shell, SWT.NONE);
		lblc.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, false, false, 1, 1));
		lblc.setText("\u00A9 2005-2023 Example Corp.");
		
		lblAllRightsReserved = new Label(shell, SWT.CENTER);
		lblAllRightsReserved.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, false, false, 1, 1));
		lblAllRightsReserved.setText("- ALL RIGHTS RESERVED -");
		
	}
	/**
	 * Adds a product to the list of products to display in the About dialog
	 * @param values a ProductValues object containing the product information
	 */
	public void addProductInfo(ProductValues values) {
		valueList.add(values);
		// The value is always kept in valueList. While the shell exists and is not disposed, a panel
		// is also added at once and the shell is repacked to fit it.
		if (shell != null && !shell.isDisposed()) {
			ProductPanel productPanel = new ProductPanel(productArea, SWT.NONE);
			productPanel.setProductInfo(getParent().getDisplay(), values);
			shell.pack();
		}
	}
}
