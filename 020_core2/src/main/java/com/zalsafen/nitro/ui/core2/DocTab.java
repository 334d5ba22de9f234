/*
 * Wraps an SWT Browser that fills a one-column grid and loads whatever URL setUrl receives,
 * remembering the last one in currentUrl.
 */
package com.zalsafen.nitro.ui.core2;

import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;

public class DocTab extends Composite {
	Browser browser = null;
	String currentUrl = null;

	/**
	 * Create the composite.
	 */
	public DocTab(Composite parent, int style) {
		super(parent, style);
		setLayout(new GridLayout(1, false));
		
		browser = new Browser(this, SWT.NONE);
		browser.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		if (currentUrl != null) {
			browser.setUrl(currentUrl);
		}
	}

	@Override
	protected void checkSubclass() {
		// Disable the check that prevents subclassing of SWT components
	}
	
	public void setUrl(String url) {
		// The URL is recorded before navigation starts. The Browser begins loading and returns
		// without waiting for the page to finish.
		currentUrl = url;
		if (browser != null) {
			browser.setUrl(currentUrl);
		}
	}

}
