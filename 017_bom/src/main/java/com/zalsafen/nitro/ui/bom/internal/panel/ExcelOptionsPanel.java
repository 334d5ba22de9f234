/*
 * Lays out Excel post-export options in a four-column grid: a refresh checkbox, a macro checkbox
 * with a name box and a Workbook/Application radio pair, and a worksheet checkbox with a name box.
 * initExportOptions loads these from a BomConfig, fillConfigExportOptions writes them back, and
 * enableRadioButtons keeps each name box and the radio pair enabled only while its checkbox is
 * checked. The two checkbox listeners call enableRadioButtons on user clicks, and
 * initExportOptions calls it once the loaded selections are set. Names are trimmed on the way out,
 * so a null name in the config comes back as an empty string after a load and a fill.
 */
package com.zalsafen.nitro.ui.bom.internal.panel;

import com.zalsafen.nitro.nitrobom.common.BomConfig;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class ExcelOptionsPanel extends Composite {
	private Button refreshAll;
	private Button executeMacroAfterExport;
	private Text macroNameAfterExport;
	private Button radioMacroWorkbook;
	private Button radioMacroApp;
	private Button selectWorksheetAfterExport;
	private Text worksheetNameAfterExport;
	
	public ExcelOptionsPanel(Composite parent, int style) {
		super(parent, style);
		// Cells fill left to right in creation order. The bare labels are placeholders that put
		// each checkbox across columns two and three, and each name box and the radio row in
		// column three, one step further right. Columns one and four each get a 20-pixel width
		// from the labels below.
		setLayout(new GridLayout(4, false));
		new Label(this, SWT.NONE);
		new Label(this, SWT.NONE);
		new Label(this, SWT.NONE);
		Label errorlevelRestoreOrLogExtraFilesCmd = new Label(this, SWT.NONE);
		GridData gd_errorlevelRestoreOrLogExtraFilesCmd = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gd_errorlevelRestoreOrLogExtraFilesCmd.widthHint = 20;
		errorlevelRestoreOrLogExtraFilesCmd.setLayoutData(gd_errorlevelRestoreOrLogExtraFilesCmd);
		Label errorlevelCreate = new Label(this, SWT.NONE);
		GridData gd_errorlevelCreate = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gd_errorlevelCreate.widthHint = 20;
		errorlevelCreate.setLayoutData(gd_errorlevelCreate);
		
		refreshAll = new Button(this, SWT.CHECK);
		refreshAll.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 2, 1));
		refreshAll.setText("Refresh Excel Tables and Queries after Export");
		new Label(this, SWT.NONE);
		new Label(this, SWT.NONE);
		
		executeMacroAfterExport = new Button(this, SWT.CHECK);
		// Only user clicks reach this listener. A setSelection call from code sends no selection
		// event, which is why initExportOptions calls enableRadioButtons itself.
		executeMacroAfterExport.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				enableRadioButtons();
			}
		});
		executeMacroAfterExport.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 2, 1));
		executeMacroAfterExport.setText("Name of Excel Macro to Run After Export");
		new Label(this, SWT.NONE);
		new Label(this, SWT.NONE);
		new Label(this, SWT.NONE);
		
		macroNameAfterExport = new Text(this, SWT.BORDER);
		macroNameAfterExport.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		new Label(this, SWT.NONE);
		new Label(this, SWT.NONE);
		new Label(this, SWT.NONE);
		
		// The radios share this nested RowLayout composite as parent. That puts them in one grid
		// cell and makes them one group, where a user click on one clears the other.
		Composite composite = new Composite(this, SWT.NONE);
		composite.setLayout(new RowLayout(SWT.HORIZONTAL));
		
			Label lblMacroType = new Label(composite, SWT.NONE);
			lblMacroType.setText("Macro Type: ");
			
			radioMacroWorkbook = new Button(composite, SWT.RADIO);
			radioMacroWorkbook.setText("Workbook");
			
			radioMacroApp = new Button(composite, SWT.RADIO);
			radioMacroApp.setText("Application / Module");
		
		new Label(this, SWT.NONE);
		new Label(this, SWT.NONE);
		
		selectWorksheetAfterExport = new Button(this, SWT.CHECK);
		selectWorksheetAfterExport.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				enableRadioButtons();
			}
		});
		selectWorksheetAfterExport.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 2, 1));
		selectWorksheetAfterExport.setText("Name of Excel Worksheet to Select After Export");
		new Label(this, SWT.NONE);
		new Label(this, SWT.NONE);
		new Label(this, SWT.NONE);
		
		worksheetNameAfterExport = new Text(this, SWT.BORDER);
		worksheetNameAfterExport.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		new Label(this, SWT.NONE);
		new Label(this, SWT.NONE);
		new Label(this, SWT.NONE);
		new Label(this, SWT.NONE);
		new Label(this, SWT.NONE);
		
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
		
		refreshAll.setSelection(config.isRefreshAll());
		executeMacroAfterExport.setSelection(config.isExecuteMacroAfterExport());
		if (config.getMacroNameAfterExport() != null)
			macroNameAfterExport.setText(config.getMacroNameAfterExport());
		else
			macroNameAfterExport.setText("");
		
		// Any type other than "app", null included, selects Workbook. Putting the constant first
		// avoids a null dereference. setSelection does not clear the other radio, so both are set.
		boolean app = "app".equals(config.getExportMacroType());
		radioMacroApp.setSelection(app);
		radioMacroWorkbook.setSelection(!app);
		
		selectWorksheetAfterExport.setSelection(config.isSelectWorksheetAfterExport());
		if (config.getWorksheetNameAfterExport() != null)
			worksheetNameAfterExport.setText(config.getWorksheetNameAfterExport());
		else
			worksheetNameAfterExport.setText("");
		
		// This call must come after the selections above so the enabled state matches the loaded
		// checkboxes. Until it first runs, the name boxes and radios are enabled, because the
		// constructor does not disable them.
		enableRadioButtons();
	}
	
	/**
	 * Retrieves the current configuration from the panel
	 * @param config
	 */
	public void fillConfigExportOptions(BomConfig config) {
		if (config == null)
			return;
		
		config.setRefreshAll(refreshAll.getSelection());
		config.setExecuteMacroAfterExport(executeMacroAfterExport.getSelection());
		// Trimming turns " Macro1 " into "Macro1", and a blank box gives an empty string. The name
		// is stored even when its checkbox is clear.
		config.setMacroNameAfterExport(macroNameAfterExport.getText().trim());
		
		// "workbook" is written whenever the App radio is clear. That includes the case where
		// neither radio is selected, as happens before any load.
		if (radioMacroApp.getSelection())
			config.setExportMacroType("app");
		else
			config.setExportMacroType("workbook");
		
		config.setSelectWorksheetAfterExport(selectWorksheetAfterExport.getSelection());
		config.setWorksheetNameAfterExport(worksheetNameAfterExport.getText().trim());
		
	}
	
	/**
	 * Enables or disables the text boxes based on the checkboxes
	 */
	private void enableRadioButtons() {
		// Disabling keeps the typed name and the radio choice, so fillConfigExportOptions still
		// reports them.
		if (executeMacroAfterExport.getSelection()) {
			macroNameAfterExport.setEnabled(true);
			radioMacroWorkbook.setEnabled(true);
			radioMacroApp.setEnabled(true);
		} else {
			macroNameAfterExport.setEnabled(false);
			radioMacroWorkbook.setEnabled(false);
			radioMacroApp.setEnabled(false);
		}
		
		// The worksheet box depends only on its own checkbox, not on the macro settings.
		if (selectWorksheetAfterExport.getSelection())
			worksheetNameAfterExport.setEnabled(true);
		else
			worksheetNameAfterExport.setEnabled(false);
	}

}
