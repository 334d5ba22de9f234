/*
 * Builds a fixed notice in a single centered column: a line reading "Application Failed to
 * Initialize" with "Failed" in red, a red line asking the user to exit the application to release
 * the license, and a contact line with "Local Computer Support" in red. Blank labels and
 * horizontal separators space these sections apart. All the work happens in the constructor, and
 * no label is kept in a field, so nothing shown here can change the text afterwards. Because the
 * panel sets its own GridData, it assumes that its parent lays out its children with a GridLayout.
 */
package com.zalsafen.nitro.ui.core2;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.wb.swt.SWTResourceManager;

public class AppTimeoutPanel extends Composite {

	/**
	 * Create the composite.
	 */
	public AppTimeoutPanel(Composite parent, int style) {
		super(parent, style);
		setLayout(new GridLayout(1, false));
		// The panel centers itself both ways and grabs spare space in both directions, so it stays
		// in the middle of the parent's grid cell as the window resizes.
		setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, true, true, 1, 1));
		
		Composite composite = new Composite(this, SWT.NONE);
		// A single Label has only one foreground color, so the sentence is split into three labels
		// in a horizontal row to show the middle word in red.
		composite.setLayout(new RowLayout(SWT.HORIZONTAL));
		composite.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, true, false, 1, 1));
		
		Label lblNewLabel = new Label(composite, SWT.NONE);
		lblNewLabel.setFont(SWTResourceManager.getFont("Arial", 12, SWT.NORMAL));
		lblNewLabel.setAlignment(SWT.RIGHT);
		lblNewLabel.setText("Application");
		
		Label lblNewLabel_1 = new Label(composite, SWT.NONE);
		lblNewLabel_1.setFont(SWTResourceManager.getFont("Arial", 12, SWT.NORMAL));
		lblNewLabel_1.setForeground(SWTResourceManager.getColor(SWT.COLOR_RED));
		lblNewLabel_1.setText("Failed");
		
		Label lblToInitialize = new Label(composite, SWT.NONE);
		lblToInitialize.setFont(SWTResourceManager.getFont("Arial", 12, SWT.NORMAL));
		lblToInitialize.setText("to Initialize");
		
		// Each empty label fills one grid cell, adding a blank row above and below every
		// separator.
		new Label(this, SWT.NONE);
		
		Label horizontalRule = new Label(this, SWT.SEPARATOR | SWT.HORIZONTAL);
		// FILL with horizontal grab stretches the separator to the full column width; without it
		// the line would take only its small preferred width.
		horizontalRule.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		
		new Label(this, SWT.NONE);
		
		Label lblNewLabel_2 = new Label(this, SWT.NONE);
		lblNewLabel_2.setFont(SWTResourceManager.getFont("Arial", 12, SWT.NORMAL));
		lblNewLabel_2.setForeground(SWTResourceManager.getColor(SWT.COLOR_RED));
		lblNewLabel_2.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, true, false, 1, 1));
		lblNewLabel_2.setText("Exit Application to Release License");
		
		new Label(this, SWT.NONE);
		
		Label horizontalRule2 = new Label(this, SWT.SEPARATOR | SWT.HORIZONTAL);
		horizontalRule2.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		
		new Label(this, SWT.NONE);
		
		// This row uses the same three-label pattern as the first, again to color only the middle
		// phrase.
		Composite composite_1 = new Composite(this, SWT.NONE);
		composite_1.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, false, false, 1, 1));
		composite_1.setLayout(new RowLayout(SWT.HORIZONTAL));
		
		Label lblNewLabel_3 = new Label(composite_1, SWT.NONE);
		lblNewLabel_3.setFont(SWTResourceManager.getFont("Arial", 12, SWT.NORMAL));
		lblNewLabel_3.setAlignment(SWT.RIGHT);
		lblNewLabel_3.setText("Contact");
		
		Label lblNewLabel_4 = new Label(composite_1, SWT.NONE);
		lblNewLabel_4.setFont(SWTResourceManager.getFont("Arial", 12, SWT.NORMAL));
		lblNewLabel_4.setForeground(SWTResourceManager.getColor(SWT.COLOR_RED));
		lblNewLabel_4.setText("Local Computer Support");
		
		Label lblNewLabel_5 = new Label(composite_1, SWT.NONE);
		lblNewLabel_5.setFont(SWTResourceManager.getFont("Arial", 12, SWT.NORMAL));
		lblNewLabel_5.setText("for Assistance");

	}

	@Override
	protected void checkSubclass() {
		// Disable the check that prevents subclassing of SWT components
	}

}
