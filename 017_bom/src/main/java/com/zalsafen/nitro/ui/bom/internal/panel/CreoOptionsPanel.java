/*
 * Shows seven checkboxes for model-walk and rename options in a two-column grid, and moves their
 * states between the widgets and a BomConfig. initExportOptions copies config flags into the
 * checkboxes, and fillConfigExportOptions copies them back flag for flag, so a load followed by a
 * fill with no user input leaves those seven flags unchanged. Both methods return without doing
 * anything when the config is null.
 */
package com.zalsafen.nitro.ui.bom.internal.panel;

import com.zalsafen.nitro.nitrobom.common.BomConfig;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

public class CreoOptionsPanel extends Composite {
	private Button includeskeletons;
	private Button toplevelonly;
	private Button excludeInactive;
	private Button renameonlyinsession;
	private Button renamedrawings;
	private Button excludesmartsyncparams;
	private Button useSimplifiedRep;
	private Label label;
	private Label firstLabel;
	private Label spacerLabel;
	
	public CreoOptionsPanel(Composite parent, int style) {
		super(parent, style);
		// Widgets fill the two columns in creation order. Each unnamed label takes the first
		// column and pushes the next checkbox into the second, so adding or removing one widget
		// shifts every widget after it.
		setLayout(new GridLayout(2, false));
		
		// These first two labels form an empty top row.
		firstLabel = new Label(this, SWT.NONE);
		Label registryLabel = new Label(this, SWT.NONE);
		label = new Label(this, SWT.NONE);
		GridData gd_label = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		// A GridLayout column is as wide as its widest cell, so this 20-pixel hint on a
		// first-column label sets the indent of every checkbox.
		gd_label.widthHint = 20;
		label.setLayoutData(gd_label);
		
		includeskeletons = new Button(this, SWT.CHECK);
		includeskeletons.setText("Include Skeletons");
		
		Label label_2 = new Label(this, SWT.NONE);
		toplevelonly = new Button(this, SWT.CHECK);
		toplevelonly.setText("Export TopLevel Only");
		
		Label label_1 = new Label(this, SWT.NONE);
		excludeInactive = new Button(this, SWT.CHECK);
		excludeInactive.setText("Exclude Inactive/Unregenerated Components");
		
		Label label_3 = new Label(this, SWT.NONE);
		
		renameonlyinsession = new Button(this, SWT.CHECK);
		renameonlyinsession.setText("Rename Models ONLY IN-SESSION");
		// This box is checked by default. It stays checked when initExportOptions is never called
		// or is given a null config.
		renameonlyinsession.setSelection(true);
		
		Label errorcontrolDeleteExtraFilesCmd = new Label(this, SWT.NONE);
		renamedrawings = new Button(this, SWT.CHECK);
		renamedrawings.setText("Rename Associated Named Drawings");
		
		Label label_8 = new Label(this, SWT.NONE);
		excludesmartsyncparams = new Button(this, SWT.CHECK);
		excludesmartsyncparams.setText("EXCLUDE Smart-Sync Parameters (Nitro-CELL Special Parameters)");
		
		spacerLabel = new Label(this, SWT.NONE);
		
		useSimplifiedRep = new Button(this, SWT.CHECK);
		useSimplifiedRep.setText("Use Simplified Rep to filter components");
		
	}

	@Override
	protected void checkSubclass() {
		// Disable the check that prevents subclassing of SWT components
	}

	/**
	 * Initializes the panel with the current configuration
	 * @param config
	 */
	public void initExportOptions(BomConfig config) {
		if (config == null)
			return;
	
		// Each checkbox maps to exactly one BomConfig flag. A new option needs a matching line
		// here and in fillConfigExportOptions.
		includeskeletons.setSelection(config.isIncludeskeletons());
		toplevelonly.setSelection(config.isToplevelonly());
		excludeInactive.setSelection(config.isExcludeInactive());
		renameonlyinsession.setSelection(config.isRenameonlyinsession());
		renamedrawings.setSelection(config.isRenamedrawings());
		excludesmartsyncparams.setSelection(config.isExcludesmartsyncparams());
		useSimplifiedRep.setSelection(config.isUseSimplifiedRep());
	
	}
	
	/**
	 * Retrieves the current configuration from the panel
	 * @param config
	 */
	public void fillConfigExportOptions(BomConfig config) {
		if (config == null)
			return;
	
		// The values read here include any edits the user has made since initExportOptions.
		config.setIncludeskeletons(includeskeletons.getSelection());
		config.setToplevelonly(toplevelonly.getSelection());
		config.setExcludeInactive(excludeInactive.getSelection());
		config.setRenameonlyinsession(renameonlyinsession.getSelection());
		config.setRenamedrawings(renamedrawings.getSelection());
		config.setExcludesmartsyncparams(excludesmartsyncparams.getSelection());
		config.setUseSimplifiedRep(useSimplifiedRep.getSelection());
		
	}
}
