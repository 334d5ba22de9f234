/*
 * Builds the main panel of the BOM tool: a file selection bar, a tab folder of settings panels and
 * buttons that export a report to a spreadsheet or import changes back from it. Every panel reads
 * from and writes to the one BomConfig held by bom. handleTabChange saves the tab being left and
 * loads the tab being entered, so edits carry between panels. Export and import first save the
 * visible tab, then check the file, then run on a worker thread that switches the buttons through
 * syncExec. setBom must come before any tab change, export, import or layout switch, because those
 * paths dereference bom without a null check.
 */
package com.zalsafen.nitro.ui.bom.internal;

import com.zalsafen.lm.loaders.LicenseClientProvider;
import com.zalsafen.nitro.common.INitroErrorHandler;
import com.zalsafen.nitro.common.NitroUtilities;
import com.zalsafen.nitro.common.ProductValues;
import com.zalsafen.nitro.common.SpreadsheetException;
import com.zalsafen.nitro.nitrobom.ExportCellResults;
import com.zalsafen.nitro.nitrobom.ImportResults;
import com.zalsafen.nitro.nitrobom.common.BomConfig;
import com.zalsafen.nitro.nitrobom.common.FreeBomOptions;
import com.zalsafen.nitro.nitrobom.common.internal.INitroBom;
import com.zalsafen.nitro.ui.bom.IFunctionTab;
import com.zalsafen.nitro.ui.bom.IMainWinAccess;
import com.zalsafen.nitro.ui.common.NitroDisplaySender;
import com.zalsafen.nitro.ui.common.NitroUiUtilities;
import com.zalsafen.nitro.ui.lm.LMData;
import com.zalsafen.nitro.ui.lm.LicenseCheck;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.layout.RowData;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.wb.swt.SWTResourceManager;

/**
 * Implements IMainWinAccess so that panels and function tabs, given this object through
 * setMainWinAccess, can call back into the window for the selected file, the non-English check and
 * the free-version test.
 */
public class MainWindow extends Composite implements IMainWinAccess
{
	/**
	 * Stays null until setBom; deleteTabs, handleTabChange, exportReport and importChanges call
	 * bom.getConfig() without checking it.
	 */
	private INitroBom bom = null;
    private INitroErrorHandler errHandler = null;
    private NitroDisplaySender displaySender = null;
    
    CTabFolder tabFolder = null;
    FileSelectionBar fileSelectionBar = null;
    ReportExportOptions reportExportOptions = null;
    ReportOptions reportOptions = null;
    ParameterMappings parameterMappings = null;
    AllParamsBatching batchTab = null;
	Button exportReports;
	Button importChanges;
	/**
	 * Snapshot of the configuration taken in setBom; resetConfig clones it back into the live
	 * config, and it is null when no bom is set.
	 */
	BomConfig startupConfig = null;
	/**
	 * The tab whose values are written to the config on the next handleTabChange; null means
	 * nothing is saved from the panel then on screen.
	 */
	CTabItem curTab = null;
	
	/**
	 * Function tabs held here when they are added while tabFolder is still null.
	 */
	private List<IFunctionTab> pendingFunctionTabs = new ArrayList<IFunctionTab>();
	/**
	 * Function tabs that are shown; createMaxTabs adds them again each time the full layout is
	 * rebuilt, while createMinTabs leaves them out.
	 */
	private List<IFunctionTab> functionTabs = new ArrayList<IFunctionTab>();
	private FreeBomOptions freeOptions = null;
	/**
	 * Set and cleared by the export and import threads; handleTabChange reads it so that a tab
	 * switch during a run keeps the buttons disabled.
	 */
	private boolean exportImportRunning = false;
	
	/**
	 * Create the composite.
	 * @param parent
	 * @param style
	 */
	public MainWindow(Composite parent, int style)
	{
		super(parent, style);
		// Two columns: the bar and the tab folder span both, and the empty label added later fills
		// the first column so the button row sits in the second.
		setLayout(new GridLayout(2, false));
		
		fileSelectionBar = new FileSelectionBar(this, SWT.NONE);
		fileSelectionBar.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
		// errHandler and bom are still null at this point; setErrorHandler and setBom pass the
		// real values to the bar later.
		fileSelectionBar.setErrorHandler(errHandler);
		fileSelectionBar.setBom(bom);
		
		Label label = new Label(this, SWT.NONE);
		// A spacer row 2 pixels high that spans both columns.
		GridData gd_label = new GridData(SWT.LEFT, SWT.CENTER, false, false, 2, 1);
		gd_label.heightHint = 2;
		label.setLayoutData(gd_label);
		
		tabFolder = new CTabFolder(this, SWT.BORDER);
		tabFolder.setFont(SWTResourceManager.getFont("Arial", 10, SWT.BOLD));
		// Each user tab switch goes through handleTabChange, which saves the tab left and loads
		// the tab entered.
		tabFolder.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				handleTabChange(e);
			}
		});
		tabFolder.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false, 2, 1));
		tabFolder.setUnselectedCloseVisible(true);
		tabFolder.setSimple(false);
		// The window starts in the full layout: report options, parameter maps and batching.
		createMaxTabs();
		
		new Label(this, SWT.NONE);
		
		Composite composite = new Composite(this, SWT.NONE);
		composite.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, false, false, 1, 1));
		composite.setLayout(new RowLayout(SWT.HORIZONTAL));
		
		exportReports = new Button(composite, SWT.NONE);
		exportReports.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				exportReport();
			}
		});
		exportReports.setLayoutData(new RowData(SWT.DEFAULT, 48));
		exportReports.setImage(SWTResourceManager.getImage(MainWindow.class, "/images/gear_run.png"));
		exportReports.setText("Export Reports");
		
		importChanges = new Button(composite, SWT.NONE);
		importChanges.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				importChanges();
			}
		});
		importChanges.setLayoutData(new RowData(SWT.DEFAULT, 48));
		importChanges.setImage(SWTResourceManager.getImage(MainWindow.class, "/images/flash_yellow_32.png"));
		importChanges.setText("Import Changes");
		
		for(IFunctionTab tab : pendingFunctionTabs)
			addPendingFunctionTab(tab);
	}
	
	/**
	 * SWT's Composite.checkSubclass throws for subclasses outside SWT's own packages; this empty
	 * override lets MainWindow extend Composite.
	 */
	protected void checkSubclass()
	{
		// Allow subclassing of SWT components
	}

	/**
	 * Each panel is created once and kept in its field; on later rebuilds the null checks skip
	 * creation and the same control is attached to a new CTabItem. Panels are only initialized
	 * from the config when bom is set. The fixed order puts Parameter Maps at index 1, which
	 * exportReport and selectParamTab rely on, and function tabs follow from index 3 on.
	 */
	private void createMaxTabs()
	{
		CTabItem exportTabItem = new CTabItem(tabFolder, SWT.NONE);
		exportTabItem.setText(" Report Options ");
		if(reportExportOptions == null)
		{
			reportExportOptions = new ReportExportOptions(tabFolder, SWT.NONE);
			if(bom != null)
				reportExportOptions.init(bom.getConfig());
			reportExportOptions.setBomService(bom);
			reportExportOptions.setErrorHandler(errHandler);
			reportExportOptions.setDisplaySender(displaySender);
			reportExportOptions.setMainWinAccess(this);
		}
		exportTabItem.setControl(reportExportOptions);

		CTabItem paramTabItem = new CTabItem(tabFolder, SWT.NONE);
		paramTabItem.setText(" Parameter Maps ");
		if(parameterMappings == null)
		{
			parameterMappings = new ParameterMappings(tabFolder, SWT.NONE);
			parameterMappings.setBomService(bom);
			if(bom != null)
				parameterMappings.init(bom.getConfig());
		}
		paramTabItem.setControl(parameterMappings);

		CTabItem batchTabItem = new CTabItem(tabFolder, SWT.NONE);
		batchTabItem.setText(" All Params Batching ");
		if(batchTab == null)
		{
			batchTab = new AllParamsBatching(tabFolder, SWT.NONE);
			if(bom != null)
				batchTab.init(bom.getConfig());
			batchTab.setBomService(bom);
			batchTab.setErrorHandler(errHandler);
			batchTab.setMainWinAccess(this);
		}
		batchTabItem.setControl(batchTab);
			
		// Select the first tab
		tabFolder.setSelection(0);
		// Selecting a tab in code sends no selection event in SWT, so curTab is set here directly.
		curTab = exportTabItem;
		
		for(IFunctionTab tab : functionTabs)
		{
			createFunctionTab(tab);
		}
	}
	
	/**
	 * The reduced layout has a single tab, so selectParamTab does nothing in it and function tabs
	 * are not shown.
	 */
	private void createMinTabs()
	{
		CTabItem exportTabItem = new CTabItem(tabFolder, SWT.NONE);
		exportTabItem.setText(" Report Options ");
		if(reportOptions == null)
		{
			reportOptions = new ReportOptions(tabFolder, SWT.NONE);
			if(bom != null)
				reportOptions.init(bom.getConfig());
			reportOptions.setBomService(bom);
			reportOptions.setErrorHandler(errHandler);
			reportOptions.setDisplaySender(displaySender);
			reportOptions.setMainWinAccess(this);
		}
		exportTabItem.setControl(reportOptions);
			
		// Select the first tab
		tabFolder.setSelection(0);
		curTab = exportTabItem;
	}
	
	/**
	 * Needs a non-null bom, since deleteTabs and handleTabChange read its config.
	 */
	public void maximize()
	{
		if(tabFolder != null)
		{
			deleteTabs();
			createMaxTabs();
			
			// curTab, set by createMaxTabs, is cleared, so nothing is saved from the panel just shown
			// (the config is newer); this only initializes tab 0 and updates the buttons.
			curTab = null;
			// With curTab null, handleTabChange only sets curTab to the selected tab 0,
			// initializes it and sets the buttons.
			handleTabChange(null);
			packLater();
		}
	}

	/**
	 * Same sequence as maximize, rebuilding the single-tab layout instead.
	 */
	public void minimize()
	{
		if(tabFolder != null)
		{
			deleteTabs();
			createMinTabs();
			
			curTab = null;
			handleTabChange(null);
			packLater();
		}
	}
	
	private void packLater()
	{
		// Resizes the active shell to fit the rebuilt tabs; when no shell of this display is
		// active, the size is left unchanged.
		Shell shell = getDisplay().getActiveShell();
		if(shell != null)
			shell.pack(true);
	}
	
	/**
	 * Requires a non-null bom. The shown report panel and the other panels write their values into
	 * the shared config first, so a maximize/minimize switch keeps unsaved edits. Disposing a
	 * CTabItem leaves its control alive, so the panels are reused by the null checks when tabs are
	 * rebuilt.
	 */
	public void deleteTabs()
	{
		// Save the values that have already been set
		BomConfig config = bom.getConfig();
		// Only the report panel currently attached to tab 0 writes, so a panel detached by an
		// earlier layout switch cannot overwrite newer values with the ones it last showed.
		if(reportExportOptions != null && tabFolder.getItem(0).getControl() == reportExportOptions)
			reportExportOptions.fillConfig(config);
		if(reportOptions != null && tabFolder.getItem(0).getControl() == reportOptions)
			reportOptions.fillConfig(config);
		if(parameterMappings != null)
			parameterMappings.fillConfig(config);
		if(batchTab != null)
			batchTab.fillConfig(config);
		// Prevent this call of handleTabChange() from doing anything with a disposed tab
		curTab = null;
		
		// Destroy all of the tabs
		CTabItem[] items = tabFolder.getItems();
		for(int i = items.length - 1; i >= 0; i--)
		{
			items[i].dispose();
		}
	}

	/**
	 * Stores the service, takes the reset snapshot, re-initializes any panels that already exist,
	 * and passes the service to every panel, the file bar and all function tabs, pending ones
	 * included. A null bom clears the snapshot, so resetConfig then reports that nothing is saved.
	 */
	public void setBom(INitroBom bom)
	{
		this.bom = bom;
		if(this.bom != null)
		{
			this.startupConfig = new BomConfig();
			// The snapshot's inner part is cloned from the live config with the new BomConfig
			// passed as the argument to clone; resetConfig later clones it back the same way.
			this.startupConfig.setInner(bom.getConfig().getInner().clone(this.startupConfig));
			
			if(this.reportExportOptions != null)
				this.reportExportOptions.init(bom.getConfig());
			if(this.reportOptions != null)
				this.reportOptions.init(bom.getConfig());
			if(this.parameterMappings != null)
				this.parameterMappings.init(bom.getConfig());
			if(this.batchTab != null)
				this.batchTab.init(bom.getConfig());
			
			// If this is a Free version, don't allow import changes
			if(bom.getProductData() != null && bom.getProductData().isFreemium()) {
				// EnableButtonsThread never touches importChanges for a freemium product, so the
				// button stays disabled after this.
				importChanges.setEnabled(false);
			}
		}
		else
		{
			this.startupConfig = null;
		}
		
		if(this.reportExportOptions != null)
			this.reportExportOptions.setBomService(bom);
		if(this.reportOptions != null)
			this.reportOptions.setBomService(bom);
		if(this.parameterMappings != null)
			this.parameterMappings.setBomService(bom);
		if(this.batchTab != null)
			this.batchTab.setBomService(bom);
		if(this.fileSelectionBar != null)
			this.fileSelectionBar.setBom(bom);
		
		for(IFunctionTab tab : functionTabs)
		{
			tab.setBomService(bom);
		}
		for(IFunctionTab tab : pendingFunctionTabs)
		{
			tab.setBomService(bom);
		}
	}
	
	/**
	 * Stores the handler and passes it to the file bar, all function tabs and the panels that have
	 * an error handler setter.
	 */
	public void setErrorHandler(INitroErrorHandler errHandler)
	{
		this.errHandler = errHandler;
        if(fileSelectionBar != null)
        	this.fileSelectionBar.setErrorHandler(errHandler);
        for(IFunctionTab tab : functionTabs)
        {
        	tab.setErrorHandler(errHandler);
        }
        for(IFunctionTab tab : pendingFunctionTabs)
        {
        	tab.setErrorHandler(errHandler);
        }
        if(reportExportOptions != null)
            this.reportExportOptions.setErrorHandler(errHandler);
        if(reportOptions != null)
            this.reportOptions.setErrorHandler(errHandler);
        if(batchTab != null)
            this.batchTab.setErrorHandler(errHandler);
	}
	
	/**
	 * Only the two report panels take a display sender.
	 */
	public void setDisplaySender(NitroDisplaySender displaySender)
	{
		this.displaySender = displaySender;
        if(reportExportOptions != null)
            this.reportExportOptions.setDisplaySender(displaySender);
        if(reportOptions != null)
            this.reportOptions.setDisplaySender(displaySender);
	}
	
	/**
	 * The event argument is not used, so callers pass null after selecting a tab in code. Saving
	 * must happen before curTab is reassigned, because fillConfigFromTab works on curTab; loading
	 * the new tab afterwards shows edits made elsewhere. Export and import stay enabled only on
	 * the two report panels and Parameter Maps, and never while a run is in progress.
	 */
	public void handleTabChange(SelectionEvent e)
	{
		BomConfig config = this.bom.getConfig();
		IFunctionTab oldFTab = null;
		
		// If transitioning from a tab, save changes made to it in the config
		if(curTab != null)
		{
			fillConfigFromTab(config);
			
			// Determine if this is a custom tab, and leave it
			oldFTab = findFunctionTab(curTab);
			if(oldFTab != null)
				oldFTab.handleDeactivate();
		}
		
		// Mark the new tab as the current one
		curTab = tabFolder.getSelection();

		// Update the tab being switched to based on any changes made in other tabs
		initTabFromConfig(config);
		
		// If this is a custom tab, enter it
		IFunctionTab newFTab = findFunctionTab(curTab);
		if(newFTab != null)
			newFTab.handleActivate();
		
		// Enable or disable the report buttons, depending on the Tab selected
		EnableButtonsThread thread = new EnableButtonsThread();
		// Example: with the batching tab selected and no run in progress, the last branch applies
		// and both buttons are disabled.
		if(exportImportRunning)
			thread.enabled = false;
		else if(curTab.getControl() == reportExportOptions || curTab.getControl() == reportOptions || curTab.getControl() == parameterMappings)
			thread.enabled = true;
		else
			thread.enabled = false;
		// syncExec runs the update on the UI thread and blocks until it is done; when called from
		// the UI thread it runs at once.
		getDisplay().syncExec(thread);
	}
	
	
	/**
	 * Read the contents of the currently-active tab and save it in the BOM's
	 * configuration
	 * @param config
	 */
	public void fillConfigFromTab(BomConfig config)
	{
		if(curTab != null)
		{
			if(curTab.getControl() == reportExportOptions)
				reportExportOptions.fillConfig(config);
			else if(curTab.getControl() == reportOptions)
				reportOptions.fillConfig(config);
			else if(curTab.getControl() == parameterMappings)
				parameterMappings.fillConfig(config);
			else if(curTab.getControl() == batchTab)
				batchTab.fillConfig(config);
		}
	}

	/**
	 * Configure the visible tab with the values in the BOM's configuration
	 * @param config
	 */
	public void initTabFromConfig(BomConfig config)
	{
		if(curTab != null)
		{
			if(curTab.getControl() == reportExportOptions)
				reportExportOptions.init(config);
			else if(curTab.getControl() == reportOptions)
				reportOptions.init(config);
			else if(curTab.getControl() == parameterMappings)
				parameterMappings.init(config);
			else if(curTab.getControl() == batchTab)
				batchTab.init(config);
		}
	}
	
	/**
	 * Started by exportReport, which sets filename before start. Buttons are disabled on the UI
	 * thread before the running flag is set, so a tab switch in between cannot turn them back on.
	 * checkNonEnglish may block here while its dialog is open.
	 */
	private class ExportReportThread extends Thread
	{
		public String filename;
		
		@Override
		public void run()
        {
			EnableButtonsThread enableT = new EnableButtonsThread();
			try
			{
				enableT.enabled = false;
				getDisplay().syncExec(enableT);
				exportImportRunning = true;
				
				checkNonEnglish();
				
				ExportCellResults results = bom.exportReport(filename);
				// Either limit being exceeded opens the promotion dialog; the export itself has
				// already run.
				if(results.isExceededMaxItems() || results.isExceededMaxParamMap())
				{
					// Show the "License Exceeded" dialog
					LicenseCheck lc = new LicenseCheck();
					lc.runPromoDialog(getClass().getResource("/images/Nitro-BOM_InApp_ExportLimitAdvert.png"));
				}
			}
			catch(Throwable t)
			{
				// A SpreadsheetException is shown as the formatted text from
				// formatSpreadsheetError; any other throwable is passed whole to the handler.
				if(t instanceof SpreadsheetException)
				{
					errHandler.error("Export Report error", formatSpreadsheetError((SpreadsheetException)t));
				}
				else
				{
					errHandler.error("Export Report error", t);
				}
				t.printStackTrace();
			}
			finally
			{
				// Runs on success, on failure and on early return, so the buttons are always
				// enabled again, whatever tab is showing.
				enableT.enabled = true;
				getDisplay().syncExec(enableT);
				exportImportRunning = false;
			}
        }
	}

	/**
	 * Export the report to Excel
	 */
	public void exportReport()
	{
		// Access the config, then save any final changes
		BomConfig config = this.bom.getConfig();
		fillConfigFromTab(config);
		
		// Example: when export with a map is requested and the map is null or has 0 entries, the
		// user is told, moved to the Parameter Maps tab and no thread starts.
		if(config.isApplyExportMap() && (config.getParamMap() == null || config.getParamMap().size() == 0))
		{
			errHandler.message("Unable to export", "You have requested to export using a Parameter Map, but NO PARAMETER MAP EXISTS!");
			tabFolder.setSelection(1);  // Select 'Parameter Maps' tab
			// Called by hand because a selection made in code sends no event.
			handleTabChange(null);
			return;
		}
		
		// Make sure the user has selected a filename
		String filename = validateExportFile();
        if(filename == null)
        	return;
			
        ExportReportThread t = new ExportReportThread();
        t.filename = filename;
        t.start();
	}
	
	
	
	/**
	 * Same button handling as ExportReportThread, without the non-English check. If the item limit
	 * is exceeded it returns after the dialog, and the finally block still enables the buttons
	 * again.
	 */
	private class ImportChangesThread extends Thread
	{
		public String filename;
		
		@Override
		public void run()
        {
			EnableButtonsThread enableT = new EnableButtonsThread();
			try
			{
				enableT.enabled = false;
				getDisplay().syncExec(enableT);
				exportImportRunning = true;
				
				ImportResults results = bom.importParameters(filename);
				if(results.isExceededMaxItems())
				{
					// Show the "License Exceeded" dialog
					LicenseCheck lc = new LicenseCheck();
					lc.runPromoDialog(getClass().getResource("/images/Nitro-BOM_InApp_ImportLimitAdvert.png"));
					return;
				}
				
				// A regeneration problem only triggers a warning; the rename checks below still
				// run.
				if(results.hasRegenErrors())
				{
					errHandler.warning("IMPORT FAILED!", "A Regeneration Problem occurred with your model!\n\nCreo Parametric automatically ROLLS BACK CHANGES when this happens.  \n\nPlease RESOLVE YOUR REGENERATION PROBLEMS in Creo Parametric before attempting ALL_PARAMS import.");
				}
				// A rename after which the top model was saved gets a notice; a rename outside the
				// session that was not saved gets a save reminder; a rename only in session gets
				// no message.
				if(results.isHasRenames())
				{
					if(results.isActiveModelSaved())
					{
						errHandler.message("Import did a Rename", "Due to a rename in your structure, the Top-Level Assembly has been saved.");
					}
					else if(!results.isRenameOnlyInSession())
					{
						errHandler.warning("Import did a Rename", "Remember to save your assembly or there may be problems with renamed models.");
					}
				}
			}
			catch(Throwable t)
			{
				if(t instanceof SpreadsheetException)
				{
					errHandler.error("Import Changes error", formatSpreadsheetError((SpreadsheetException)t));
				}
				else
				{
					errHandler.error("Import Changes error", t);
				}
				t.printStackTrace();
			}
			finally
			{
				enableT.enabled = true;
				getDisplay().syncExec(enableT);
				exportImportRunning = false;
			}
        }
	}

	/**
	 * Import changes from the Excel file
	 */
	public void importChanges()
	{
		// Access the config, then save any final changes
		BomConfig config = this.bom.getConfig();
		fillConfigFromTab(config);
		
		String filename = validateImportFile();
        if(filename == null)
        	return;
			
        ImportChangesThread t = new ImportChangesThread();
        t.filename = filename;
        t.start();
	}

	@Override
	public File getSelectedFile() {
		String filename = fileSelectionBar.getFilename();
		File file = null;
        if(filename != null)
        {
            file = new File(filename);
        }
        return file;
	}
	
	/**
	 * Make sure the user has selected a filename for an export operation
	 * @return The selected filename, or null if the user has not selected one.
	 */
	public String validateExportFile()
	{
		String filename = fileSelectionBar.getFilename();
		File file = null;
        if(filename != null)
        {
            file = new File(filename);
			if(file.getName().equals(bom.getDefaultFilename()))
				return filename;
        }
		if(filename != null && file.exists())
		{
			return filename;
		}
		else
		{
			// Tell the user that they need to select a file
			errHandler.message("NitroMation: Missing File", "You must select an Excel File and Location to use.");
		}
		return null;
	}
	
	/**
	 * A path that already exists is returned with no dialog. Otherwise the user is told, the
	 * chooser opens, and the new choice must exist and be confirmed with Yes before it is
	 * returned; a second miss reports an error and returns null.
	 */
	private String validateImportFile()
	{
		// Make sure we have a filename
		String filename = fileSelectionBar.getFilename();
        File file = null;
        if(filename != null)
        {
            file = new File(filename);
        }
		if(filename == null || !file.exists())
		{
			// Tell the user that they should have selected a file
			errHandler.message("NitroMation: Missing File", "You must select an Excel File and Location to use.\n\nIf you do not have an excel file, press 'Cancel' in the next dialog,\nand it will default to '" + bom.getDefaultFilename() + "'.");
			fileSelectionBar.selectExcelFile();
			
	        filename = fileSelectionBar.getFilename();
	        if(filename != null)
	        {
	            file = new File(filename);
	        }
			if(filename == null || !file.exists())
			{
				errHandler.error("NitroMation: Missing Import Location", "You must select an Excel File and Location before Importing any changes.\n\nSelect the folder icon, if you do not have an excel file, press 'Cancel' and it will default to '" + bom.getDefaultFilename() + "'");
				return null;
			}
			
			// The dialog is modal and must run on the UI thread, which holds when this is reached
			// from the import button.
			MessageBox dialog = new MessageBox(getShell(), SWT.SYSTEM_MODAL | SWT.YES | SWT.NO | SWT.ICON_QUESTION);
			dialog.setText("NitroMation: Continue Execution?");
			dialog.setMessage("Selected file will now be used for the execution process you have selected.\n\nDo you want to continue?");
			int result = dialog.open();
			if(result != SWT.YES)
				return null;
		}
		return filename;
	}
	
	/**
	 * When the folder exists, the tab is built on the UI thread through syncExec, which blocks the
	 * caller until it is done, so other threads may call this; otherwise the tab is queued in
	 * pendingFunctionTabs.
	 */
	public void addPendingFunctionTab(final IFunctionTab tab)
	{
		if(tabFolder != null)
		{
			// Add the function tab on the GUI thread
			getDisplay().syncExec(new Runnable() {
				@Override
				public void run()
				{
					createFunctionTab(tab);
					functionTabs.add(tab);
					pendingFunctionTabs.remove(tab);
				}
			});
		}
		else
		{
			pendingFunctionTabs.add(tab);
		}
	}
	
	/**
	 * Appends the tab after all existing items and hands it the current bom, error handler and
	 * this window, then packs the active shell so the new tab fits.
	 */
	private void createFunctionTab(IFunctionTab tab)
	{
		CTabItem tabItem = new CTabItem(tabFolder, SWT.NONE);
		tabItem.setText(" " + tab.getTitle() + " ");
		Composite tabComp = tab.getTabContent(tabFolder, SWT.NONE);
		tab.setBomService(bom);
		tab.setErrorHandler(errHandler);
		tab.setMainWinAccess(this);
		tabItem.setControl(tabComp);
		
		Shell shell = getDisplay().getActiveShell();
		if(shell != null)
			shell.pack();
	}
	
	/**
	 * Disposes the first item whose control is the tab object itself, then drops the tab from both
	 * lists so createMaxTabs does not add it again.
	 */
	public void removeFunctionTab(IFunctionTab tab)
	{
		if(tabFolder != null)
		{
			CTabItem[] items = tabFolder.getItems();
			for(int i = 0; i < items.length; i++)
			{
				if(items[i].getControl() == tab)
				{
					items[i].dispose();
					break;
				}
			}
		}
		
		functionTabs.remove(tab);
		pendingFunctionTabs.remove(tab);
	}
	
	/**
	 * A tab matches when the item's control is the same object its getTabContent call returns for
	 * this folder; standard panels and a null item give null.
	 */
	public IFunctionTab findFunctionTab(CTabItem tabItem)
	{
		if(functionTabs != null && tabItem != null)
		{
			Control control = tabItem.getControl();
			for(IFunctionTab tab : functionTabs)
			{
				if(control == tab.getTabContent(tabFolder, SWT.NONE))
					return tab;
			}
		}
		
		return null;
	}
	
	/**
	 * Reset the user's current changes, so that they can start over again
	 */
	public void resetConfig() {
		if(this.bom == null)
			return;
		
		if(this.startupConfig == null) {
			this.errHandler.error("Cannot reset settings", "No saved settings");
			return;
		}
		
		BomConfig config = this.bom.getConfig();
		config.setInner(this.startupConfig.getInner().clone(config));
		try {
			config.write();
		} catch(Exception ex) {
			NitroUiUtilities.errorStatic("Error saving updated settings", ex);
		}
		this.initTabFromConfig(config);
	}
	
	/**
	 * For a spreadsheet error, format a string to display in a message box.
	 * <p>
	 * A spreadsheet error is typically caused because the Excel file is
	 * being used elsewhere at the same time
	 * @param se
	 * @return A string for a message box
	 */
	public static String formatSpreadsheetError(SpreadsheetException se)
	{
		StringBuffer buff = new StringBuffer();
		
		buff.append("*** ");
		buff.append(se.getMessage().toUpperCase());
		if(buff.charAt(buff.length() - 1) != '.')
		{
			buff.append(".");
		}
		buff.append(" ***");
		buff.append("\n\n");
		buff.append("Lost access to Excel File!\n");
		buff.append("Are you editing something in Excel?\n");
		buff.append("Are you 'Previewing' the File in Windows File Explorer?");
		
		return buff.toString();
	}
	
	/**
	 * Activate the main 'Report Options' tab
	 */
	public void selectExportTab()
	{
		if(tabFolder != null && tabFolder.getItemCount() > 0)
		{
			tabFolder.setSelection(0);
			handleTabChange(null);
		}
	}
	
	/**
	 * Activate the 'Parameter Maps' tab
	 */
	public void selectParamTab()
	{
		if(tabFolder != null && tabFolder.getItemCount() > 1)
		{
			tabFolder.setSelection(1);
			handleTabChange(null);
		}
	}

	@Override
	public void checkNonEnglish() throws Exception {
        if (bom.getConfig().isNoNonEnglishDialog() == false) {
            if (bom.checkNonEnglish()) {
                // The export threads call this too: the dialog opens on the tab's one Display
                final boolean[] dontShow = new boolean[1];
                getDisplay().syncExec(new Runnable() {
                    public void run() {
                        dontShow[0] = NonEnglishDialog.run(getShell());
                    }});
                if (dontShow[0]) {
                    bom.getConfig().setNoNonEnglishDialog(true);
                    try {
						bom.getConfig().write();
	                } catch (Exception e) {
						e.printStackTrace();
	                }
                }
            }
        }
	}

	@Override
	public boolean isFreeVersion() {
		ProductValues pv = LMData.getProductValues();
		if(pv == null)
			return false;
		if(pv.getFreeVersion() == -1) {
			Object val = LicenseClientProvider.getLM().getCustomValue(pv.getFullVersion(), pv.getProductCode(), "SLI_FREE_SOFTWARE");
			if(val == null)
				pv.setFreeVersion(0);
			else
				pv.setFreeVersion(NitroUtilities.getBooleanValue(val) ? 1 : 0);
		}
		if(pv.getFreeVersion() == 1) {
			return true;
		}
		return false;
	}

	/**
	 * A Runnable passed to syncExec, not a thread; enabled must be set before it runs. When the
	 * product data is null or freemium, importChanges is never changed here.
	 */
	private class EnableButtonsThread implements Runnable
	{
		public boolean enabled;
		
		@Override
		public void run()
		{
			// Enable or disable the report buttons, depending on the Tab selected
			exportReports.setEnabled(enabled);
			if(MainWindow.this.bom != null && MainWindow.this.bom.getProductData() != null && !MainWindow.this.bom.getProductData().isFreemium())
				importChanges.setEnabled(enabled);
			if(reportExportOptions != null)
				reportExportOptions.enableDisableButtons(enabled);
			if(reportOptions != null)
				reportOptions.enableDisableButtons(enabled);
		}
	}
}
