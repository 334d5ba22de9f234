/*
 * Builds the All Parameters Batching tab: three buttons pick the model source, a text field holds
 * the match patterns, and buttons generate a batch sheet, run a batch export or import, and stop a
 * running batch. The chosen source is kept in toggledSource and shown by highlighting the picked
 * button and label, and it also decides the memory warning text. Each action first gets a file
 * name from mainWin, copies the GUI values into the BOM config, then hands the work to a worker
 * thread so the UI stays responsive. Each worker disables the action buttons on the UI thread
 * before the BOM call and re-enables them in a finally block. setErrorHandler, setBomService and
 * setMainWinAccess must be called before any button is used.
 */
package com.zalsafen.nitro.ui.bom.internal;

import com.zalsafen.nitro.common.INitroErrorHandler;
import com.zalsafen.nitro.common.SpreadsheetException;
import com.zalsafen.nitro.nitrobom.ExportCellResults;
import com.zalsafen.nitro.nitrobom.ImportResults;
import com.zalsafen.nitro.nitrobom.common.BomConfig;
import com.zalsafen.nitro.nitrobom.common.internal.INitroBom;
import com.zalsafen.nitro.nitrobom.common.internal.KillFile;
import com.zalsafen.nitro.ui.bom.IMainWinAccess;
import com.zalsafen.nitro.ui.lm.LicenseCheck;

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
import org.eclipse.wb.swt.SWTResourceManager;

/**
 * For entering the parameters and running the automation for the 
 * All Parameters Batching tab
 */
public class AllParamsBatching extends Composite 
{
	/**
	 * The red WARN_LABEL_1 prefix is paired with WARN_LABEL_2A when the source is 1 or 2; for any
	 * other source it is blanked and WARN_LABEL_2B is shown alone.
	 */
	private static final String WARN_LABEL_1 = "WARNING: ";
	private static final String WARN_LABEL_2A = "This setting will erase Creo memory after each batch operation";
	private static final String WARN_LABEL_2B = "This setting will not erase Creo memory";
	
	private Text txtPatterns;
	private Button btnActiveCreoSession;
	private Button btnCurrentWorkingDir;
	private Button btnActiveWorkspace;
	private Label lblActiveCreoSession;
	private Label lblCurrentWorkingDir;
	private Label lblActiveWorkspace;
	private Button chkLimitParameterExtraction;
	private Button btnGenerateBatchSheet;
	private Button btnBatchExport;
	private Button btnBatchImport;
	private Button btnStopBatch;
	private Label lblBatchExport;
	private Label lblBatchImport;
	private Label lblStopBatch;
	private Composite compWarning;
	private Label lblWarning;
	private Label lblThisSettingWill;
	
	/**
	 * These three stay null until their setters run, and every action path dereferences at least
	 * one of them without a null check, so the owner must inject them before the tab is used.
	 */
	private INitroErrorHandler errHandler = null;
	private INitroBom bom = null;
	private IMainWinAccess mainWin = null;
	/**
	 * Index of the chosen source: 0 is Active Creo Session, 1 is Current Working Dir, 2 is Active
	 * Workspace, and -1 means nothing has been chosen yet.
	 */
	private int toggledSource = -1;

	/**
	 * Create the composite.
	 * @param parent
	 * @param style
	 */
	public AllParamsBatching(Composite parent, int style) 
	{
		// Widgets are created in display order, because the single-column GridLayout stacks each
		// child of this composite in the order it is added.
		super(parent, style);
		setLayout(new GridLayout(1, false));
		
		Label lblSpacer0 = new Label(this, SWT.NONE);  // spacer
		
		Label lblSource = new Label(this, SWT.NONE);
		lblSource.setFont(SWTResourceManager.getFont("Arial", 15, SWT.NORMAL));
		lblSource.setText("Get Models From");

		Label labelSeperation1 = new Label(this, SWT.SEPARATOR | SWT.HORIZONTAL);
		labelSeperation1.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		
		// Five columns give two rows: the three source buttons with 30-pixel spacer labels between
		// them, then their three caption labels with empty spacer labels, so each caption sits
		// under its own button.
		Composite compSource = new Composite(this, SWT.NONE);
		compSource.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, true, false, 1, 1));
		compSource.setLayout(new GridLayout(5, false));
		
		btnActiveCreoSession = new Button(compSource, SWT.NONE);
		btnActiveCreoSession.addSelectionListener(new SelectionAdapter() 
		{
			@Override
			public void widgetSelected(SelectionEvent e) 
			{
				// Besides recording the source, focus moves to the pattern field so the user can
				// type a pattern straight away; the source-1 and source-2 buttons below work the
				// same way.
				setSource(0);
				txtPatterns.setFocus();
			}
		});
		btnActiveCreoSession.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, false, false, 1, 1));
		btnActiveCreoSession.setImage(SWTResourceManager.getImage(AllParamsBatching.class, "/images/batch_activeSesion.png"));
		
		Label label_4 = new Label(compSource, SWT.NONE);
		GridData gd_label_4 = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gd_label_4.widthHint = 30;
		label_4.setLayoutData(gd_label_4);
		
		btnCurrentWorkingDir = new Button(compSource, SWT.NONE);
		btnCurrentWorkingDir.addSelectionListener(new SelectionAdapter() 
		{
			@Override
			public void widgetSelected(SelectionEvent e) 
			{
				setSource(1);
				txtPatterns.setFocus();
			}
		});

		btnCurrentWorkingDir.setImage(SWTResourceManager.getImage(AllParamsBatching.class, "/images/batch_workingDir.png"));
		btnCurrentWorkingDir.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, false, false, 1, 1));
		
		Label label_5 = new Label(compSource, SWT.NONE);
		GridData gd_label_5 = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gd_label_5.widthHint = 30;
		label_5.setLayoutData(gd_label_5);
		
		btnActiveWorkspace = new Button(compSource, SWT.NONE);
		btnActiveWorkspace.addSelectionListener(new SelectionAdapter() 
		{
			@Override
			public void widgetSelected(SelectionEvent e) 
			{
				setSource(2);
				txtPatterns.setFocus();
			}
		});
		btnActiveWorkspace.setImage(SWTResourceManager.getImage(AllParamsBatching.class, "/images/batch_activeWorkspace.png"));
		btnActiveWorkspace.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, false, false, 1, 1));
		
		lblActiveCreoSession = new Label(compSource, SWT.NONE);
		lblActiveCreoSession.setFont(SWTResourceManager.getFont("Arial", 9, SWT.NORMAL));
		lblActiveCreoSession.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, false, false, 1, 1));
		lblActiveCreoSession.setText("Active Creo Session");
		
		Label lblCreoSpacer = new Label(compSource, SWT.NONE);
		
		lblCurrentWorkingDir = new Label(compSource, SWT.NONE);
		lblCurrentWorkingDir.setFont(SWTResourceManager.getFont("Arial", 9, SWT.NORMAL));
		lblCurrentWorkingDir.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, false, false, 1, 1));
		lblCurrentWorkingDir.setText("Current Working Dir");
		
		Label lblWorkingDirSpacer = new Label(compSource, SWT.NONE);
		
		lblActiveWorkspace = new Label(compSource, SWT.NONE);
		lblActiveWorkspace.setFont(SWTResourceManager.getFont("Arial", 9, SWT.NORMAL));
		lblActiveWorkspace.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, false, false, 1, 1));
		lblActiveWorkspace.setText("Active Workspace");
		
		// The constructor starts with the WARN_LABEL_1 plus WARN_LABEL_2A text even though no
		// source is chosen yet; the first setSource call, for example from init, replaces it
		// through updateWarningLabel.
		compWarning = new Composite(this, SWT.NONE);
		compWarning.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, false, false, 1, 1));
		compWarning.setLayout(new RowLayout(SWT.HORIZONTAL));
		
		lblWarning = new Label(compWarning, SWT.NONE);
		lblWarning.setForeground(SWTResourceManager.getColor(SWT.COLOR_RED));
		lblWarning.setText(WARN_LABEL_1);
		
		lblThisSettingWill = new Label(compWarning, SWT.NONE);
		lblThisSettingWill.setText(WARN_LABEL_2A);
		
		Label label_6 = new Label(this, SWT.NONE);
		GridData gd_label_6 = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gd_label_6.heightHint = 5;
		label_6.setLayoutData(gd_label_6);
		
		Label label_8 = new Label(this, SWT.NONE);
		label_8.setFont(SWTResourceManager.getFont("Arial", 15, SWT.NORMAL));
		label_8.setText("Model Match Pattern(s)");
		
		Label labelSeperation3 = new Label(this, SWT.SEPARATOR | SWT.HORIZONTAL);
		labelSeperation3.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		
		Label label_7 = new Label(this, SWT.NONE);
		GridData gd_label_7 = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gd_label_7.heightHint = 5;
		label_7.setLayoutData(gd_label_7);
		
		// Holds a comma-separated list of wildcard patterns, as the hint label below shows; the
		// raw string is passed on to the BOM service and also saved into the config.
		txtPatterns = new Text(this, SWT.BORDER | SWT.CENTER);
		GridData gd_txtPattern = new GridData(SWT.CENTER, SWT.CENTER, false, false, 1, 1);
		gd_txtPattern.widthHint = 300;
		txtPatterns.setLayoutData(gd_txtPattern);
		txtPatterns.setFont(SWTResourceManager.getFont("Arial", 18, SWT.NORMAL));
		
		Label lblMultipleMatches = new Label(this, SWT.NONE);
		lblMultipleMatches.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, false, false, 1, 1));
		lblMultipleMatches.setText("Multiple Matches : F*.asm, HW_*.prt                ALL Models : *.*");
		
		btnGenerateBatchSheet = new Button(this, SWT.NONE);
		btnGenerateBatchSheet.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, false, false, 1, 1));
		btnGenerateBatchSheet.addSelectionListener(new SelectionAdapter() 
		{
			@Override
			public void widgetSelected(SelectionEvent e) 
			{
				// Whitespace-only input counts as empty, so a field holding only spaces produces a
				// blank template instead of a search.
				if(txtPatterns.getText().trim().length()==0)
					generateEmptyBatch();  // no pattern entered: generate a blank template
				else
					generateBatch();
			}
		});
		btnGenerateBatchSheet.setImage(SWTResourceManager.getImage(AllParamsBatching.class, "/images/batch_searchPopulate.png"));
		
		Label lblSearchAndPopulate = new Label(this, SWT.NONE);
		lblSearchAndPopulate.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, false, false, 1, 1));
		lblSearchAndPopulate.setText("Search + Populate Batch Sheet");
		
		Label labelSeperation4 = new Label(this, SWT.NONE);
		GridData gd_labelSeperation4 = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gd_labelSeperation4.heightHint = 5;
		labelSeperation4.setLayoutData(gd_labelSeperation4);
		
		Label labelSeperation5 = new Label(this, SWT.SEPARATOR | SWT.HORIZONTAL);
		labelSeperation5.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		
		Label lblRenameIsNot = new Label(this, SWT.NONE);
		lblRenameIsNot.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, false, false, 1, 1));
		lblRenameIsNot.setText("RENAME and NITRO_BOM_FILTER are NOT supported in Batch Mode");
		
		// Its state is saved into the config by fillConfig and is also passed directly to the
		// export thread by batchExport.
		chkLimitParameterExtraction = new Button(this, SWT.CHECK);
		chkLimitParameterExtraction.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, false, false, 1, 1));
		chkLimitParameterExtraction.setText("Limit Parameter Extraction to Nitro-BOM Parameter Map");
		
		// Three columns: export, stop and import buttons on the first row and their captions on
		// the second. The stop pair occupies the middle column.
		Composite composite = new Composite(this, SWT.NONE);
		composite.setLayout(new GridLayout(3, false));
		composite.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, true, false, 1, 1));
		
		btnBatchExport = new Button(composite, SWT.NONE);
		btnBatchExport.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, false, false, 1, 1));
		btnBatchExport.setFont(SWTResourceManager.getFont("Arial", 12, SWT.NORMAL));
		btnBatchExport.addSelectionListener(new SelectionAdapter() 
		{
			@Override
			public void widgetSelected(SelectionEvent e) 
			{
				batchExport();
			}
		});
		btnBatchExport.setImage(SWTResourceManager.getImage(AllParamsBatching.class, "/images/batch_export.png"));
		
		btnStopBatch = new Button(composite, SWT.NONE);
		btnStopBatch.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, false, false, 1, 1));
		btnStopBatch.addSelectionListener(new SelectionAdapter() 
		{
			@Override
			public void widgetSelected(SelectionEvent e) 
			{
				stopAutomation();
			}
		});
		btnStopBatch.setImage(SWTResourceManager.getImage(AllParamsBatching.class, "/images/batch_stop.png"));
		// A hidden control still takes up its grid cell because no exclude flag is set, so
		// switching between the start and stop buttons later does not shift the layout.
		btnStopBatch.setVisible(false);
		
		btnBatchImport = new Button(composite, SWT.NONE);
		btnBatchImport.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, false, false, 1, 1));
		btnBatchImport.setFont(SWTResourceManager.getFont("Arial", 12, SWT.NORMAL));
		btnBatchImport.addSelectionListener(new SelectionAdapter() 
		{
			@Override
			public void widgetSelected(SelectionEvent e) 
			{
				batchImport();
			}
		});
		btnBatchImport.setImage(SWTResourceManager.getImage(AllParamsBatching.class, "/images/batch_import.png"));
		
		lblBatchExport = new Label(composite, SWT.NONE);
		lblBatchExport.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, false, false, 1, 1));
		lblBatchExport.setText("Batch Export");
		
		lblStopBatch = new Label(composite, SWT.NONE);
		lblStopBatch.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, false, false, 1, 1));
		lblStopBatch.setText("Batch Execution");
		lblStopBatch.setVisible(false);
		
		lblBatchImport = new Label(composite, SWT.NONE);
		lblBatchImport.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, false, false, 1, 1));
		lblBatchImport.setText("Batch Import");
	}
	
	/**
	 * Allows subclassing of this SWT widget
	 */
	@Override
	protected void checkSubclass()
	{
	}
	
	/**
	 * Initialize from the BOM configuration object
	 * @param config
	 */
	public void init(BomConfig config)
	{
		// A null config leaves every widget as it is, including the starting warning text.
		if(config==null)
			return;
		// Restores the saved source through setSource so that the highlight and the warning text
		// match it; a value other than 0, 1 or 2 still goes into toggledSource but changes no
		// button.
		setSource(config.getBatchSource());
		String str = config.getBatchFileFilter();
		// A null filter from the config shows as an empty field instead of the text "null".
		txtPatterns.setText(str!=null?str:"");
		chkLimitParameterExtraction.setSelection(config.isBatchApplyExportMap());
		txtPatterns.setFocus();
		// Puts the caret after the last character so that typing appends to the restored patterns.
		txtPatterns.setSelection(txtPatterns.getText().length());
	}
	
	/**
	 * Copy the GUI-set values into BOM configuration object 
	 * @param config
	 */
	public void fillConfig(BomConfig config)
	{
		if(config==null)
			return;
		config.setBatchSource(getSource());
		// A blank field leaves the config's earlier filter untouched, so clearing the field does
		// not clear the saved pattern.
		String str = txtPatterns.getText().trim();
		if(str.length()>0)
			config.setBatchFileFilter(str);		
		config.setBatchApplyExportMap(chkLimitParameterExtraction.getSelection());
	}
	
	/**
	 * Set the error-handler object
	 * @param errHandler
	 */
	public void setErrorHandler(INitroErrorHandler errHandler)
	{
		this.errHandler = errHandler;
	}
	
	/**
	 * Set the BOM service object
	 * @param bom
	 */
	public void setBomService(INitroBom bom)
	{
		this.bom = bom;
	}
	
	/**
	 * Set the main-window access object
	 * @param mainWin
	 */
	public void setMainWinAccess(IMainWinAccess mainWin)
	{
		this.mainWin = mainWin;
	}
	
	/**
	 * Check if the entered filter patterns are valid
	 * @param patterns
	 * @return the invalid pattern, or null if none was found
	 */
	private String validatePatterns(String patterns)
	{
		// TODO: implement
		if(patterns!=null && patterns.trim().length()!=0)
		{
			String list[] = patterns.split(",");
			for(int i=0;i<list.length;i++)
			{
			}
		}
		return null;
	}

	/**
	 * Called when user clicks the "generate batch sheet" button with no pattern entered
	 */
	public void generateEmptyBatch()
	{
		// Unlike the other actions, this one neither copies the GUI into the config nor checks for
		// a source, because a blank template needs only the target file; a null name from
		// validateExportFile cancels quietly.
		String fileName = mainWin.validateExportFile();
		if(fileName==null)
			return;
		GenerateEmptyBatchThread thread = new GenerateEmptyBatchThread();
		thread.filename = fileName;
		thread.start();
	}
	
	/**
	 * Called when user clicks the "generate batch sheet" button
	 */
	public void generateBatch()
	{
		String fileName = mainWin.validateExportFile();
		if(fileName==null)
			return;
		// The config is filled before the source is read and checked, so the current GUI state is
		// saved even when the run is then refused for having no source.
		fillConfig(bom.getConfig());
		int source = getSource();
		if(source<0)
		{
			errHandler.error("Generate Batch error", "No source selected");
			return;
		}
		String patterns = txtPatterns.getText().trim();
		String errorPattern = null;
		// The button handler only calls this method with a non-blank pattern, so this branch
		// applies only to other callers; "*.*" matches all models and is written back into the
		// field so the user sees what was used.
		if(patterns.length()==0)
		{
			patterns = "*.*";
			txtPatterns.setText(patterns);
		}
		else
		{
			errorPattern = validatePatterns(patterns);
			if(errorPattern!=null)
			{
				errHandler.error("Generate Batch error", "Invalid filter pattern: " + errorPattern);
				return;
			}
		}
		
		// The values are copied into fields of the thread object so the worker does not read
		// widgets, which SWT only allows on the UI thread.
		GenerateBatchThread thread = new GenerateBatchThread();
		thread.filename = fileName;
		thread.source = source;
		thread.patterns = patterns;
		thread.start();
	}

	/**
	 * Called when user clicks the "batch export" button
	 */
	public void batchExport()
	{
		// Same checks as generateBatch: an export file name, then fillConfig, then a source other
		// than -1; failures return before any thread starts.
		String fileName = mainWin.validateExportFile();
		if(fileName==null)
			return;
		fillConfig(bom.getConfig());
		int source = getSource();
		if(source<0)
		{
			errHandler.error("Generate Batch error", "No source selected");
			return;
		}
		// The checkbox is read here on the UI thread, because the worker cannot query SWT widgets
		// itself.
		boolean applyExportMap = chkLimitParameterExtraction.getSelection();
		
		BatchExportThread thread = new BatchExportThread();
		thread.filename = fileName;
		thread.source = source;
		thread.applyExportMap = applyExportMap;
		thread.start();
		
	}

	/**
	 * Called when user clicks the "batch import" button
	 */
	public void batchImport()
	{
		// Import reads from the same file that validateExportFile returns, which is the sheet an
		// earlier export or generate step wrote.
		String fileName = mainWin.validateExportFile();
		if(fileName==null)
			return;
		fillConfig(bom.getConfig());
		int source = getSource();
		if(source<0)
		{
			errHandler.error("Generate Batch error", "No source selected");
			return;
		}
		
		BatchImportThread thread = new BatchImportThread();
		thread.filename = fileName;
		thread.source = source;
		thread.start();
		
	}
	
	/**
	 * Switches between the automation-start and automation-stop buttons
	 * @param show
	 */
	private void showStopButton(boolean show)
	{
		// Export and import are hidden exactly when stop is shown, so only one of the two button
		// states is visible at a time.
		btnBatchExport.setVisible(!show);
		lblBatchExport.setVisible(!show);
		btnBatchImport.setVisible(!show);
		lblBatchImport.setVisible(!show);
		btnStopBatch.setVisible(show);
		lblStopBatch.setVisible(show);
	}
	
	/**
	 * Called when user clicks the "stop automation" button
	 */
	public void stopAutomation()
	{
		// Stopping only creates the kill file on another thread; it does not touch the buttons,
		// which come back when the running export or import thread reaches its finally block.
		StopAutomationThread thread = new StopAutomationThread();
		thread.start();
	}
	
	/**
	 * Starts a separate thread that doesn't lock the application
	 *
	 */
	private class GenerateEmptyBatchThread extends Thread
	{
		public String filename;
		
		public GenerateEmptyBatchThread()
		{}
		
		@Override
		public void run()
		{
			// One runner object is used to disable the buttons before the work and to re-enable
			// them afterwards; in this thread setStop stays false, so the stop button is never
			// shown.
			EnableButtonsThread runner = new EnableButtonsThread();
			try
			{
				runner.enabled = false;
				// syncExec runs the runner on the UI thread and blocks until it is done, so the
				// buttons are already disabled before the long BOM call starts.
				getDisplay().syncExec(runner);
				bom.generateEmptyBatch(filename);
			}
			catch(Throwable e)
			{
				// SpreadsheetException gets a message formatted by MainWindow; any other
				// Throwable, Errors included, is passed to the handler as is, so no failure
				// escapes the thread.
				if(e instanceof SpreadsheetException)
				{
					errHandler.error("Generate Empty Batch error", MainWindow.formatSpreadsheetError((SpreadsheetException) e));
				}
				else
					errHandler.error("Generate Empty Batch error", e);
				e.printStackTrace();
			}
			finally
			{
				// Runs on success and on failure alike, so the buttons are never left disabled
				// after the BOM call ends.
				runner.enabled = true;
				getDisplay().syncExec(runner);
			}
		}
	}

	/**
	 * Starts a separate thread that doesn't lock the application
	 *
	 */
	private class GenerateBatchThread extends Thread
	{
		public String filename;
		public int source;
		public String patterns;
		
		public GenerateBatchThread()
		{}
		
		@Override
		public void run()
		{
			EnableButtonsThread runner = new EnableButtonsThread();
			try
			{
				runner.enabled = false;
				getDisplay().syncExec(runner);
				// The patterns string goes to the BOM service unsplit; splitting on commas and
				// matching are left to that service.
				bom.generateBatch(filename, source, patterns);
			}
			catch(Throwable e)
			{
				if(e instanceof SpreadsheetException)
				{
					errHandler.error("Generate Batch error", MainWindow.formatSpreadsheetError((SpreadsheetException) e));
				}
				else
					errHandler.error("Generate Batch error", e);
				e.printStackTrace();
			}
			finally
			{
				runner.enabled = true;
				getDisplay().syncExec(runner);
			}
		}
	}

	/**
	 * Starts a separate thread that doesn't lock the application
	 *
	 */
	private class BatchExportThread extends Thread
	{
		public String filename;
		public int source;
		public boolean applyExportMap;
		
		public BatchExportThread()
		{}
		
		@Override
		public void run()
		{
			EnableButtonsThread runner = new EnableButtonsThread();
			try
			{
				runner.enabled = false;
				// With setStop set, the same runner that disables the buttons also swaps the
				// export and import buttons for the stop button, and the finally block swaps them
				// back.
				runner.setStop = true;
				getDisplay().syncExec(runner);

				// Called before the export starts, on this worker thread, so its check happens
				// before any data is written.
				mainWin.checkNonEnglish();
				
				ExportCellResults results = bom.batchExport(filename, source, applyExportMap);

				// Going over either the item limit or the parameter-map limit shows the same
				// promotional dialog once the export call has returned.
				if (results.isExceededMaxItems() || results.isExceededMaxParamMap())
				{
					final LicenseCheck licenseCheck = new LicenseCheck();
					// The leading slash makes the image path absolute, so it is looked up from the
					// classpath root and not from this inner class's package.
					licenseCheck.runPromoDialog(getClass().getResource("/images/Nitro-BOM_InApp_ExportLimitAdvert.png"));
				}
			}
			catch(Throwable e)
			{
				if(e instanceof SpreadsheetException)
				{
					errHandler.error("Batch Export error", MainWindow.formatSpreadsheetError((SpreadsheetException) e));
				}
				else
					errHandler.error("Batch Export error", e);
				e.printStackTrace();
			}
			finally
			{
				runner.enabled = true;
				getDisplay().syncExec(runner);
			}
		}
	}

	/**
	 * Starts a separate thread that doesn't lock the application
	 *
	 */
	private class BatchImportThread extends Thread
	{
		public String filename;
		public int source;
		
		public BatchImportThread()
		{}
		
		@Override
		public void run()
		{
			EnableButtonsThread runner = new EnableButtonsThread();
			try
			{
				runner.enabled = false;
				runner.setStop = true;
				getDisplay().syncExec(runner);

				ImportResults results = bom.batchImport(filename, source);
				
				if (results.isExceededMaxItems())
				{
					final LicenseCheck licenseCheck = new LicenseCheck();
					licenseCheck.runPromoDialog(getClass().getResource("/images/Nitro-BOM_InApp_ImportLimitAdvert.png"));
				}
				else if (results.hasRegenErrors())
				{
					// Because this is an else branch, a regeneration warning is not shown when the
					// item limit was also exceeded; only the limit dialog appears.
					errHandler.warning("POSSIBLE INCOMPLETE IMPORT", "A Regeneration Problem was detected, which may result in your Import Activities being INCOMPLETE.  Please verify your desired changes with a new Batch Export.");
				}
			}
			catch(Throwable e)
			{
				if(e instanceof SpreadsheetException)
				{
					errHandler.error("Batch Import error", MainWindow.formatSpreadsheetError((SpreadsheetException) e));
				}
				else
					errHandler.error("Batch Import error", e);
				e.printStackTrace();
			}
			finally
			{
				// The runner still has setStop true from the start of run, so re-enabling also
				// hides the stop button and brings back the export and import buttons.
				runner.enabled = true;
				getDisplay().syncExec(runner);
			}
		}
	}

	/**
	 * Enables or disables the action buttons; run on the UI thread
	 *
	 */
	private class EnableButtonsThread implements Runnable
	{
		/**
		 * Set by the worker before each syncExec; the same object is reused for the disable call
		 * and the enable call.
		 */
		public boolean enabled;
		/**
		 * Stays false for the generate threads, so only export and import switch to the stop
		 * button.
		 */
		public boolean setStop = false;
		
		public EnableButtonsThread()
		{}
		
		@Override
		public void run()
		{
			// These setters must run on the UI thread, which is why workers call this runner
			// through syncExec; when setStop is true the stop button is shown exactly while the
			// actions are disabled.
			btnGenerateBatchSheet.setEnabled(enabled);
			btnBatchExport.setEnabled(enabled);
			btnBatchImport.setEnabled(enabled);
			if(setStop)
				showStopButton(!enabled);
		}
	}
	
	/**
	 * Starts a separate thread that doesn't lock the application
	 *
	 */
	private class StopAutomationThread extends Thread
	{
		public StopAutomationThread()
		{}
		
		@Override
		public void run()
		{
			try
			{
				// Creating the kill file is the only stop signal sent here; the running batch is
				// expected to notice it, and any failure to create it is reported through the
				// error handler.
				KillFile.create();
			}
			catch(Throwable e)
			{
				errHandler.error("Stop Automation error", e);
				e.printStackTrace();
			}
		}
	}
	
	// returns the current source selection
	private int getSource()
	{
		// The three source buttons are created with SWT.NONE, and SWT tracks selection only for
		// check, radio and toggle buttons, so in practice the answer comes from toggledSource,
		// which setSource keeps up to date.
		int retSource = -1;
		
		if( btnActiveCreoSession.getSelection() ) retSource = 0;
		else if( btnCurrentWorkingDir.getSelection() ) retSource = 1;
		else if( btnActiveWorkspace.getSelection() ) retSource = 2;
		else retSource =  toggledSource; // in case the 'setSource(...)' method is called without using the button's clicklistner
		
		return retSource;
	}
	
	// highlights the button and label of the selected source
	private void setSource(int inToggle)
	{
		// always set (or reset) the toggled source
		toggledSource = inToggle;
		
		// Each branch sets all three button-and-label pairs, so exactly one is highlighted green
		// and bold; any other value leaves the previous highlight as it was.
		if( inToggle == 0 )
		{
			btnActiveCreoSession.setSelection(true);
			btnActiveCreoSession.setBackground( SWTResourceManager.getColor(SWT.COLOR_GREEN) );
			lblActiveCreoSession.setFont(SWTResourceManager.getFont("Arial", 9, SWT.BOLD));
			lblActiveCreoSession.setForeground( SWTResourceManager.getColor(SWT.COLOR_DARK_GREEN) );
			
			btnCurrentWorkingDir.setSelection(false);
			// A null background or foreground returns the control to its default platform color.
			btnCurrentWorkingDir.setBackground(null);
			lblCurrentWorkingDir.setFont(SWTResourceManager.getFont("Arial", 9, SWT.NORMAL));
			lblCurrentWorkingDir.setForeground(null);
			
			btnActiveWorkspace.setSelection(false);
			btnActiveWorkspace.setBackground(null);
			lblActiveWorkspace.setFont(SWTResourceManager.getFont("Arial", 9, SWT.NORMAL));
			lblActiveWorkspace.setForeground(null);
		}
		
		else if( inToggle == 1 )
		{
			btnActiveCreoSession.setSelection(false);
			btnActiveCreoSession.setBackground(null);
			lblActiveCreoSession.setFont(SWTResourceManager.getFont("Arial", 9, SWT.NORMAL));
			lblActiveCreoSession.setForeground(null);
			
			btnCurrentWorkingDir.setSelection(true);
			btnCurrentWorkingDir.setBackground( SWTResourceManager.getColor(SWT.COLOR_GREEN) );
			lblCurrentWorkingDir.setFont(SWTResourceManager.getFont("Arial", 9, SWT.BOLD));
			lblCurrentWorkingDir.setForeground( SWTResourceManager.getColor(SWT.COLOR_DARK_GREEN) );
			
			btnActiveWorkspace.setSelection(false);
			btnActiveWorkspace.setBackground(null);
			lblActiveWorkspace.setFont(SWTResourceManager.getFont("Arial", 9, SWT.NORMAL));
			lblActiveWorkspace.setForeground(null);
		}
		
		else if( inToggle == 2 )
		{
			btnActiveCreoSession.setSelection(false);
			btnActiveCreoSession.setBackground(null);
			lblActiveCreoSession.setFont(SWTResourceManager.getFont("Arial", 9, SWT.NORMAL));
			lblActiveCreoSession.setForeground(null);
			
			btnCurrentWorkingDir.setSelection(false);
			btnCurrentWorkingDir.setBackground(null);
			lblCurrentWorkingDir.setFont(SWTResourceManager.getFont("Arial", 9, SWT.NORMAL));
			lblCurrentWorkingDir.setForeground(null);
			
			btnActiveWorkspace.setSelection(true);
			btnActiveWorkspace.setBackground( SWTResourceManager.getColor(SWT.COLOR_GREEN) );
			lblActiveWorkspace.setFont(SWTResourceManager.getFont("Arial", 9, SWT.BOLD));
			lblActiveWorkspace.setForeground( SWTResourceManager.getColor(SWT.COLOR_DARK_GREEN) );
		}	
		
		// controls display of warning message about automatic Creo memory flush
		updateWarningLabel();
	}
	
	// controls display of warning about automatic Creo memory flush
	private void updateWarningLabel()
	{	
		// The source is read back through getSource, so the warning follows whatever setSource
		// just stored; for example source 0 or -1 blanks the red prefix and shows WARN_LABEL_2B.
		int currentSource = getSource();
		if( (currentSource == 1) || (currentSource == 2) )
		{
			lblWarning.setText(WARN_LABEL_1);
			lblThisSettingWill.setText(WARN_LABEL_2A);
		}
		else
		{
			lblWarning.setText("");
			lblThisSettingWill.setText(WARN_LABEL_2B);
		}
		// The label texts change length, so the composite is laid out again to resize the labels
		// and keep them from being clipped.
		this.layout();
	}
}
