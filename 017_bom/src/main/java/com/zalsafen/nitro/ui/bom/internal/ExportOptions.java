/*
 * Builds a panel of check boxes and two radio buttons for BOM export settings and copies their
 * state to and from a BomConfig. The constructor sets default selections: level wave, format wave,
 * write headers and rename-in-session start checked. init loads config values into eleven check
 * boxes and fillConfig writes the same eleven back; the level wave, parent column and breadcrumb
 * controls are not copied either way. The breadcrumb radios are enabled only while the breadcrumbs
 * box is checked, kept in step by its listener and by init through enableRadios.
 */
package com.zalsafen.nitro.ui.bom.internal;

import com.zalsafen.nitro.nitrobom.common.BomConfig;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.wb.swt.SWTResourceManager;

public class ExportOptions extends Composite {
	Button invertCompQtyCol = null;
	Button levelwave = null;
	Button formatwave = null;
	Button dropextensions = null;
	Button includeskeletons = null;
	Button toplevelonly = null;
	Button includeparentcol = null;
	Button writeheaders = null;
	Button renameonlyinsession = null;
	Button renamedrawings = null;
	Button excludesmartsyncparams = null;
	Button breadcrumbs = null;
	Button crumbsSingle = null;
	Button crumbsMulti = null;
	Button applyFilterParams = null;
	Button includeInAllParams = null;

	/**
	 * Create the composite.
	 */
	public ExportOptions(Composite parent, int style) {
		super(parent, style);
		// Three columns per row: a widget spanning three takes a whole row, while a span-two
		// widget shares its row with one default single-cell widget, e.g. applyFilterParams (span
		// 2) and includeInAllParams (span 1).
		setLayout(new GridLayout(3, false));

		Label lblSelectExportOptions = new Label(this, SWT.NONE);
		lblSelectExportOptions.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 3, 1));
		lblSelectExportOptions.setFont(SWTResourceManager.getFont("Arial", 15, SWT.NORMAL));
		lblSelectExportOptions.setText("Select Export Options");

		Label label = new Label(this, SWT.SEPARATOR | SWT.HORIZONTAL);
		label.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 3, 1));

		applyFilterParams = new Button(this, SWT.CHECK);
		applyFilterParams.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 2, 1));
		applyFilterParams.setText("Apply Nitro-BOM Filter Parameters");

		includeInAllParams = new Button(this, SWT.CHECK);
		includeInAllParams.setText("INCLUDE in ALL_PARAMS");

		invertCompQtyCol = new Button(this, SWT.CHECK);
		invertCompQtyCol.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 3, 1));
		invertCompQtyCol.setText("Invert Component <--> Qty Columns on Export");

		levelwave = new Button(this, SWT.CHECK);
		levelwave.setSelection(true);
		// The fixed width hint sizes the level wave box so the format wave box sits in the third
		// cell of the same row.
		GridData gd_levelwave = new GridData(SWT.LEFT, SWT.CENTER, false, false, 2, 1);
		gd_levelwave.widthHint = 357;
		levelwave.setLayoutData(gd_levelwave);
		levelwave.setText("Include Level Wave Indexing (FULL and SUMMARY BOM ONLY)");

		formatwave = new Button(this, SWT.CHECK);
		formatwave.setSelection(true);
		formatwave.setText("Format Wave");

		breadcrumbs = new Button(this, SWT.CHECK);
		// Each toggle of the breadcrumbs box re-runs enableRadios so the two radios follow its
		// checked state at once.
		breadcrumbs.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				enableRadios();
			}
		});
		breadcrumbs.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 3, 1));
		breadcrumbs.setText("Export Breadcrumbs (FULL and FULL-SUM BOM ONLY)");

		// Nested five-column row spanning the whole panel: spacer, single radio, spacer, multi
		// radio, empty cell; the two 20-pixel spacers indent the radios under the breadcrumbs box.
		Composite composite = new Composite(this, SWT.NONE);
		composite.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 3, 1));
		composite.setLayout(new GridLayout(5, false));

		Label label2 = new Label(composite, SWT.NONE);
		GridData gd_label2 = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gd_label2.widthHint = 20;
		label2.setLayoutData(gd_label2);
		label2.setBounds(0, 0, 70, 20);

		crumbsSingle = new Button(composite, SWT.RADIO);
		// The radios start disabled to match the breadcrumbs box, which starts unchecked.
		crumbsSingle.setEnabled(false);
		crumbsSingle.setBounds(0, 0, 111, 20);
		crumbsSingle.setText("Single-Column Export");

		Label label_1 = new Label(composite, SWT.NONE);
		GridData gd_label_1 = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gd_label_1.widthHint = 20;
		label_1.setLayoutData(gd_label_1);

		crumbsMulti = new Button(composite, SWT.RADIO);
		crumbsMulti.setEnabled(false);
		crumbsMulti.setText("Multi-Column Export");
		// Fills the fifth cell of the nested row so the grid is complete.
		new Label(composite, SWT.NONE);

		// Drop extensions, include skeletons and top-level-only each take one cell, so the three
		// share a single row.
		dropextensions = new Button(this, SWT.CHECK);
		dropextensions.setText("Drop File Extensions");

		includeskeletons = new Button(this, SWT.CHECK);
		includeskeletons.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, false, false, 1, 1));
		includeskeletons.setText("Include Skeletons");

		toplevelonly = new Button(this, SWT.CHECK);
		toplevelonly.setText("Export TopLevel Only");

		includeparentcol = new Button(this, SWT.CHECK);
		includeparentcol.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 2, 1));
		includeparentcol.setText("Include Parent Column (Full/Full-Sum/Summary BOMs ONLY)");

		// Fills the third cell beside the span-two parent column box so write headers starts on a
		// fresh row.
		new Label(this, SWT.NONE);
		
		writeheaders = new Button(this, SWT.CHECK);
		writeheaders.setSelection(true);
		writeheaders.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 3, 1));
		writeheaders.setText("Write Header in Reports");
		
		renameonlyinsession = new Button(this, SWT.CHECK);
		renameonlyinsession.setSelection(true);
		renameonlyinsession.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 3, 1));
		renameonlyinsession.setText("Rename Models ONLY IN-SESSION (NOTE: ALWAYS RENAME ASSEMBLIES LAST!)");
		
		renamedrawings = new Button(this, SWT.CHECK);
		renamedrawings.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 3, 1));
		renamedrawings.setText("Rename Associated Named Drawings");
		
		excludesmartsyncparams = new Button(this, SWT.CHECK);
		excludesmartsyncparams.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 3, 1));
		excludesmartsyncparams.setText("EXCLUDE Smart-Sync Parameters (Nitro-CELL Special Parameters)");

	}

	@Override
	protected void checkSubclass() {
		// Disable the check that prevents subclassing of SWT components
	}

	public void init(BomConfig config) {
		// With a null config the widgets keep the defaults set in the constructor.
		if (config==null) {
			return;
		}
		
		invertCompQtyCol.setSelection(config.isInvertCompQtyCol());
		formatwave.setSelection(config.isFormatwave());
		dropextensions.setSelection(config.isDropextensions());
		includeskeletons.setSelection(config.isIncludeskeletons());
		toplevelonly.setSelection(config.isToplevelonly());
		writeheaders.setSelection(config.isWriteheaders());
		renameonlyinsession.setSelection(config.isRenameonlyinsession());
		renamedrawings.setSelection(config.isRenamedrawings());
		excludesmartsyncparams.setSelection(config.isExcludesmartsyncparams());
		// The breadcrumbs box is not loaded from the config, so this only aligns the radios with
		// whatever that box currently shows.
		enableRadios();
		applyFilterParams.setSelection(config.isApplyFilterParams());
		includeInAllParams.setSelection(config.isIncludeInAllParams());
	}

	public void fillConfig(BomConfig config)  {
		// A null config is left as is and nothing is read from the widgets.
		if (config==null) {
			return;
		}
		
		config.setInvertCompQtyCol(invertCompQtyCol.getSelection());
		config.setFormatwave(formatwave.getSelection());
		config.setDropextensions(dropextensions.getSelection());
		config.setIncludeskeletons(includeskeletons.getSelection());
		config.setToplevelonly(toplevelonly.getSelection());
		config.setWriteheaders(writeheaders.getSelection());
		config.setRenameonlyinsession(renameonlyinsession.getSelection());
		config.setRenamedrawings(renamedrawings.getSelection());
		config.setExcludesmartsyncparams(excludesmartsyncparams.getSelection());
		config.setApplyFilterParams(applyFilterParams.getSelection());
		config.setIncludeInAllParams(includeInAllParams.getSelection());
	}
	
	/**
	 * Only the enabled state of both radios changes; their selection is kept, so a choice made
	 * earlier survives unchecking and rechecking the breadcrumbs box.
	 */
	public void enableRadios() {
		if (breadcrumbs.getSelection()) {
			crumbsSingle.setEnabled(true);
			crumbsMulti.setEnabled(true);
		}
		else {
			crumbsSingle.setEnabled(false);
			crumbsMulti.setEnabled(false);
		}	
	}
}
