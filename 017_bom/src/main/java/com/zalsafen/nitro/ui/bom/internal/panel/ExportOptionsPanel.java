/*
 * Presents six general report checkboxes in a three-column grid, plus a button that opens
 * ReportSpecificDialog. Checkbox states move between the widgets and a BomConfig through
 * initExportOptions and fillConfigExportOptions. The report-specific settings have no widgets
 * here: initExportOptions copies them into a separate BomConfig held in popupConfig, the button
 * hands that object to the dialog, and fillConfigExportOptions copies its values back into the
 * caller's config. popupConfig stays null until initExportOptions runs with a non-null config, so
 * that call must come before the button is used or before fillConfigExportOptions runs.
 */
package com.zalsafen.nitro.ui.bom.internal.panel;

import com.zalsafen.nitro.nitrobom.common.BomConfig;
import com.zalsafen.nitro.ui.bom.internal.ReportSpecificDialog;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.wb.swt.SWTResourceManager;

public class ExportOptionsPanel extends Composite {

	private Button writeheaders = null;
	private Button dropextensions = null;
	private Button applyFilterParams = null;
	private Button applySubSheetParams = null;
	private Button includeInAllParams = null;
	private Button invertCompQtyCol = null;
	/**
	 * Only the seventeen report-specific fields listed in both methods travel between this object
	 * and the caller's config. Its other fields keep whatever a new BomConfig starts with.
	 */
	private BomConfig popupConfig = null;

	public ExportOptionsPanel(Composite parent, int style) {
		super(parent, style);
		// Cells fill left to right in creation order. The bare labels are placeholders that start
		// each checkbox in column two and span it into column three, and the label below gives
		// column one a width of 20 pixels.
		setLayout(new GridLayout(3, false));
		
		new Label(this, SWT.NONE);
		new Label(this, SWT.NONE);
		new Label(this, SWT.NONE);
		Label errorlevelRestoreOrLogExtraFilesCmd = new Label(this, SWT.NONE);
		GridData gd_errorlevelRestoreOrLogExtraFilesCmd = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gd_errorlevelRestoreOrLogExtraFilesCmd.widthHint = 20;
		errorlevelRestoreOrLogExtraFilesCmd.setLayoutData(gd_errorlevelRestoreOrLogExtraFilesCmd);
		
		writeheaders = new Button(this, SWT.CHECK);
		writeheaders.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 2, 1));
		writeheaders.setText("Write Header in Reports");
		// This box is checked by default, so headers stay on when initExportOptions is skipped or
		// is given a null config.
		writeheaders.setSelection(true);
		new Label(this, SWT.NONE);
		
		dropextensions = new Button(this, SWT.CHECK);
		dropextensions.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 2, 1));
		dropextensions.setText("Drop File Extensions");
		new Label(this, SWT.NONE);
		
		applyFilterParams = new Button(this, SWT.CHECK);
		applyFilterParams.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 2, 1));
		applyFilterParams.setToolTipText("Use NITRO_BOM_FILTER parameters in CAD models to stop or skip reporting of items");
		applyFilterParams.setText("Apply NITRO_BOM_FILTER Parameters (NOWALK, NOREPORT)");
		new Label(this, SWT.NONE);
		
		// This second 20-pixel label sits in column two. It pushes includeInAllParams into column
		// three, so that box appears indented under applyFilterParams.
		Label errorcontrolDeleteExtraFilesCmd = new Label(this, SWT.NONE);
		GridData gd_errorcontrolDeleteExtraFilesCmd = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gd_errorcontrolDeleteExtraFilesCmd.widthHint = 20;
		errorcontrolDeleteExtraFilesCmd.setLayoutData(gd_errorcontrolDeleteExtraFilesCmd);
		includeInAllParams = new Button(this, SWT.CHECK);
		includeInAllParams.setText("INCLUDE in ALL_PARAMS");
		new Label(this, SWT.NONE);
		
		applySubSheetParams = new Button(this, SWT.CHECK);
		applySubSheetParams.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 2, 1));
		applySubSheetParams.setToolTipText("Use NITRO_SUB_SHEET parameters in CAD models to break subassemblies out to separate worksheets");
		applySubSheetParams.setText("Apply NITRO_SUB_SHEET Parameters");
		new Label(this, SWT.NONE);
		
		invertCompQtyCol = new Button(this, SWT.CHECK);
		invertCompQtyCol.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 2, 1));
		invertCompQtyCol.setText("Invert Component <--> Qty Columns on Export");
		
		new Label(this, SWT.NONE);
		new Label(this, SWT.NONE);
		
		// Two placeholders come first, so this note lands in column three, indented beneath the
		// invert checkbox it refers to.
		Label label = new Label(this, SWT.NONE);
		label.setText("NOTE: Does NOT apply to Parameter Map Exports");
		new Label(this, SWT.NONE);
		
		Button btnAdvanced = new Button(this, SWT.NONE);
		btnAdvanced.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 2, 1));
		btnAdvanced.setText("Report Specific Options");
		btnAdvanced.setImage(SWTResourceManager.getImage(ExportOptionsPanel.class, "/images/code_colored_24.png"));
		new Label(this, SWT.NONE);
		new Label(this, SWT.NONE);
		new Label(this, SWT.NONE);
		btnAdvanced.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// popupConfig itself is passed, not a copy. The dialog therefore sees the values
				// last loaded by initExportOptions, and before that first load it receives null.
				ReportSpecificDialog.run(getShell(), popupConfig);
			}
		});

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

		writeheaders.setSelection(config.isWriteheaders());
		dropextensions.setSelection(config.isDropextensions());
		applyFilterParams.setSelection(config.isApplyFilterParams());
		applySubSheetParams.setSelection(config.isApplySubSheetParams());
		includeInAllParams.setSelection(config.isIncludeInAllParams());
		invertCompQtyCol.setSelection(config.isInvertCompQtyCol());
		
		// A new object is built on each call, so the previous popupConfig and any values it held
		// are replaced by the caller's current report-specific settings.
		popupConfig = new BomConfig();
		popupConfig.setFormatwave(config.isFormatwave());
		popupConfig.setBreadcrumbsFull(config.isBreadcrumbsFull());
		popupConfig.setBreadcrumbsFullSum(config.isBreadcrumbsFullSum());
		popupConfig.setCrumbsTypeFull(config.getCrumbsTypeFull());
		popupConfig.setCrumbsTypeFullSum(config.getCrumbsTypeFullSum());
		popupConfig.setLevelwaveFull(config.isLevelwaveFull());
		popupConfig.setLevelwaveFullSum(config.isLevelwaveFullSum());
		popupConfig.setLevelwaveSum(config.isLevelwaveSum());
		popupConfig.setLevelIndentComponentsFull(config.isLevelIndentComponentsFull());
		popupConfig.setLevelIndentComponentsFullSum(config.isLevelIndentComponentsFullSum());
		popupConfig.setLevelIndentComponentsSum(config.isLevelIndentComponentsSum());
		popupConfig.setLevelTypeFull(config.getLevelTypeFull());
		popupConfig.setLevelTypeFullSum(config.getLevelTypeFullSum());
		popupConfig.setLevelTypeSum(config.getLevelTypeSum());
		popupConfig.setIncludeparentcolFull(config.isIncludeparentcolFull());
		popupConfig.setIncludeparentcolFullSum(config.isIncludeparentcolFullSum());
		popupConfig.setIncludeparentcolSum(config.isIncludeparentcolSum());
	}
	
	/**
	 * Retrieves the current configuration from the panel
	 * @param config
	 */
	public void fillConfigExportOptions(BomConfig config) {
		if (config == null)
			return;

		// These six values come straight from the checkboxes. The lines below come from
		// popupConfig rather than from any widget.
		config.setWriteheaders(writeheaders.getSelection());
		config.setDropextensions(dropextensions.getSelection());
		config.setApplyFilterParams(applyFilterParams.getSelection());
		config.setApplySubSheetParams(applySubSheetParams.getSelection());
		config.setIncludeInAllParams(includeInAllParams.getSelection());
		config.setInvertCompQtyCol(invertCompQtyCol.getSelection());
		
		// This copies back the same seventeen fields that initExportOptions loads. A field added
		// to only one of the two lists is either lost on fill or never shown to the dialog.
		config.setFormatwave(popupConfig.isFormatwave());
		config.setBreadcrumbsFull(popupConfig.isBreadcrumbsFull());
		config.setBreadcrumbsFullSum(popupConfig.isBreadcrumbsFullSum());
		config.setCrumbsTypeFull(popupConfig.getCrumbsTypeFull());
		config.setCrumbsTypeFullSum(popupConfig.getCrumbsTypeFullSum());
		config.setLevelwaveFull(popupConfig.isLevelwaveFull());
		config.setLevelwaveFullSum(popupConfig.isLevelwaveFullSum());
		config.setLevelwaveSum(popupConfig.isLevelwaveSum());
		config.setLevelIndentComponentsFull(popupConfig.isLevelIndentComponentsFull());
		config.setLevelIndentComponentsFullSum(popupConfig.isLevelIndentComponentsFullSum());
		config.setLevelIndentComponentsSum(popupConfig.isLevelIndentComponentsSum());
		config.setLevelTypeFull(popupConfig.getLevelTypeFull());
		config.setLevelTypeFullSum(popupConfig.getLevelTypeFullSum());
		config.setLevelTypeSum(popupConfig.getLevelTypeSum());
		config.setIncludeparentcolFull(popupConfig.isIncludeparentcolFull());
		config.setIncludeparentcolFullSum(popupConfig.isIncludeparentcolFullSum());
		config.setIncludeparentcolSum(popupConfig.isIncludeparentcolSum());
		
	}


}
