/*
 * Builds the report-selection area of the BOM window and keeps its widgets in step with a
 * BomConfig. There are five image toggle buttons (four report types plus ALL Params), four check
 * boxes, and a tab folder holding the Export, CREO and Excel option panels. init and its two
 * halves copy config flags into the widgets, and fillConfig and its two halves copy the widget
 * state back, with the panel work delegated to the three panels. One shared selection listener
 * keeps each toggle's check or delete image matched to its state and blocks three reports in the
 * free version. setMainWinAccess must be called before initReportOptions runs or a gated toggle is
 * pressed, because both call mainWin without a null check.
 */
package com.zalsafen.nitro.ui.bom.internal;

import com.zalsafen.nitro.common.INitroErrorHandler;
import com.zalsafen.nitro.nitrobom.common.BomConfig;
import com.zalsafen.nitro.nitrobom.common.internal.INitroBom;
import com.zalsafen.nitro.ui.bom.IMainWinAccess;
import com.zalsafen.nitro.ui.bom.internal.panel.CreoOptionsPanel;
import com.zalsafen.nitro.ui.bom.internal.panel.ExcelOptionsPanel;
import com.zalsafen.nitro.ui.bom.internal.panel.ExportOptionsPanel;
import com.zalsafen.nitro.ui.common.NitroDisplaySender;
import com.zalsafen.nitro.ui.common.NitroUiUtilities;
import com.zalsafen.nitro.ui.lm.LicenseCheck;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.wb.swt.SWTResourceManager;

/**
 * This widget contains the report and BOM export options inside the main BOM window
 *
 */
public class ReportExportOptions extends Composite {

	/**
	 * For each toggle button, the selection state is the exported flag, and setToggleImage shows
	 * it as a check or delete image.
	 */
	Button reportFullBOM = null;
	Button reportFullSumBOM = null;
	Button reportSummaryBOM = null;
	Button reportTotalBOM = null;
	Button reportAllParams = null;
	Button forceAllParams = null;
	Button applyExportMap = null;
	Button exportdesignatedonly = null;
	Button exportDesignatedColumns = null;
	/**
	 * A Label, not a Button, so the minimize action comes from a mouseUp listener rather than a
	 * selection listener.
	 */
	Label btnMinTabs = null;
	Button btnReset = null;
	Label rolloverLabel = null;
	/**
	 * Stored by the setters below and not read anywhere in this class.
	 */
	private INitroErrorHandler errHandler = null;
	private NitroDisplaySender displaySender = null;
	private INitroBom bom = null;
	/**
	 * Static, so every instance shares these two images, and setToggleImage switches a button
	 * between them.
	 */
	private static final Image imgCheck = SWTResourceManager.getImage(
			ReportExportOptions.class, "/images/check_48.png");
	private static final Image imgDelete = SWTResourceManager.getImage(
			ReportExportOptions.class, "/images/delete_48.png");
	/**
	 * Used by reset, minimize and the free-version checks, and null until setMainWinAccess is
	 * called.
	 */
	private IMainWinAccess mainWin = null;
	/**
	 * The three panels are created in the constructor, so initExportOptions and
	 * fillConfigExportOptions can delegate to them once construction is done.
	 */
	private ExportOptionsPanel exportOptionsPanel = null;
	private CreoOptionsPanel creoOptionsPanel = null;
	private ExcelOptionsPanel excelOptionsPanel = null;
	/**
	 * Set to the first tab at the end of the constructor.
	 */
	@SuppressWarnings("unused")
	CTabItem curTab = null;

	/**
	 * Create the composite.
	 * 
	 * @param parent
	 * @param style
	 */
	public ReportExportOptions(Composite parent, int style) {
		super(parent, style);
		// A single column stacks, top to bottom: a spacer, the header row, a separator, the toggle
		// grid and the tab folder.
		setLayout(new GridLayout(1, false));

		Label lblNewLabel = new Label(this, SWT.NONE);
		GridData gd_lblNewLabel = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		// A fixed 10 px empty row of vertical padding above the header.
		gd_lblNewLabel.heightHint = 10;
		lblNewLabel.setLayoutData(gd_lblNewLabel);

		Composite composite_1 = new Composite(this, SWT.NONE);
		composite_1.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		// Four columns: the title, an expanding filler, Reset and Minimize.
		composite_1.setLayout(new GridLayout(4, false));

		Label lblNewLabel_1 = new Label(composite_1, SWT.NONE);
		lblNewLabel_1.setSize(766, 23);
		lblNewLabel_1.setText("Select Reports to Export");
		lblNewLabel_1.setFont(SWTResourceManager.getFont("Arial", 15, SWT.NORMAL));
		
		Label lblNewLabel_2 = new Label(composite_1, SWT.NONE);
		// Grabs the spare horizontal space, which pushes Reset and Minimize to the right edge.
		lblNewLabel_2.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		
		btnReset = new Button(composite_1, SWT.NONE);
		btnReset.setImage(SWTResourceManager.getImage(ReportExportOptions.class, "/images/recycle.png"));
		btnReset.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent event) {
				// mainWin may not be set yet, so the reset reports an error instead of throwing.
				if(mainWin==null) {
					NitroUiUtilities.errorStatic("Cannot reset settings", "No connection to main window");
					return;
				}
				// Any answer other than YES returns and leaves the settings untouched.
				MessageBox confirmDlg = new MessageBox(getShell(), SWT.ICON_QUESTION | SWT.YES | SWT.NO | SWT.SYSTEM_MODAL);
				confirmDlg.setText("CONFIRM OVERWRITE");
				confirmDlg.setMessage("This will RESET ALL your Report Options and Parameter Maps to what they were when you started the application.\n\nIt will not update the settings on other tabs.\n\nAre you sure?");
				int respose = confirmDlg.open();
				if (respose != SWT.YES) {
					return;
				}				
				mainWin.resetConfig();
			}
		});
		btnReset.setBounds(0, 0, 109, 26);
		btnReset.setText("Reset Settings");
		
		btnMinTabs = new Label(composite_1, SWT.NONE);
		// Clicks are ignored silently while mainWin is unset.
		btnMinTabs.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseUp(MouseEvent event) {
				if(mainWin!=null) {
					mainWin.minimize();
				}
			}
		});
		btnMinTabs.setImage(SWTResourceManager.getImage(ReportExportOptions.class, "/images/double_up.png"));
		btnMinTabs.setToolTipText("Minimize main window");

		Label lblNewLabel_3 = new Label(this, SWT.HORIZONTAL | SWT.SEPARATOR);
		lblNewLabel_3.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		
		Composite composite_2 = new Composite(this, SWT.NONE);
		// Nine columns. Row one holds the four report toggles, a 20 px spacer, a vertical
		// separator, a 20 px spacer, ALL Params and one empty label, which is 9 cells. Row two
		// holds four captions, three empty labels, the ALL Params caption and one empty label,
		// which is 9 cells. Row three holds the left group image spanning 5, one empty label, the
		// right group image spanning 2 and one empty label, which is 9 cells. Row four is the
		// check-box composite spanning 9.
		composite_2.setLayout(new GridLayout(9, false));
		GridData gd_composite_2 = new GridData(SWT.CENTER, SWT.TOP, true, false, 1, 1);
		composite_2.setLayoutData(gd_composite_2);
		
		// Shared by all five toggle buttons. SWT has already flipped the button's selection before
		// this listener runs.
		SelectionAdapter imgToggle = new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				Button button = (Button) e.getSource();
				// toggle Summary report only, if running free version
				if(button == reportFullSumBOM 
					|| button == reportSummaryBOM
					|| button == reportTotalBOM
				) {
					// In the free version, the new selection of Full-Sum, Summary or Total is
					// reverted to off and a promo dialog is shown. The method returns before
					// setToggleImage, so the image is not refreshed. mainWin is not null-checked
					// here.
					if(mainWin.isFreeVersion()) {
						button.setSelection(false);
						LicenseCheck licCheck = new LicenseCheck();
						String imgName = "/images/Nitro-BOM_InApp_ReportsUpgradeAdvert.png";
					    // The leading slash makes the image path absolute on the classpath, so it
					    // does not matter that getClass() is the anonymous listener class.
					    licCheck.runPromoDialog(getClass().getResource(imgName));
						return;
					}
				}
				// Runs after the selection flip, so a button that is now selected gets the check
				// image and one now cleared gets the delete image.
				setToggleImage(button);
				// forceAllParams and exportDesignatedColumns can only be edited while ALL Params
				// is on. initReportOptions applies the same rule.
				if(button==reportAllParams) {
					forceAllParams.setEnabled(reportAllParams.getSelection());
					exportDesignatedColumns.setEnabled(reportAllParams.getSelection());
				}
			}
		};
		
		// Every toggle starts selected with the check image, and these defaults stand until
		// initReportOptions loads a config.
		reportFullBOM = new Button(composite_2, SWT.TOGGLE | SWT.CENTER);
		reportFullBOM.setToolTipText("Toggle FULL BOM Export");
		reportFullBOM.addSelectionListener(imgToggle);
		reportFullBOM.setSelection(true);
		GridData gd_reportFullBOM = new GridData(SWT.CENTER, SWT.CENTER, false, false, 1, 1);
		gd_reportFullBOM.heightHint = 60;
		gd_reportFullBOM.widthHint = 60;
		reportFullBOM.setLayoutData(gd_reportFullBOM);
		reportFullBOM.setImage(imgCheck);
		
		reportFullSumBOM = new Button(composite_2, SWT.TOGGLE | SWT.CENTER);
		reportFullSumBOM.setToolTipText("Toggle FULL-SUM BOM Export");
		reportFullSumBOM.addSelectionListener(imgToggle);
		reportFullSumBOM.setSelection(true);
		GridData gd_reportFullSumBOM = new GridData(SWT.CENTER, SWT.CENTER, false, false, 1, 1);
		gd_reportFullSumBOM.widthHint = 60;
		gd_reportFullSumBOM.heightHint = 60;
		reportFullSumBOM.setLayoutData(gd_reportFullSumBOM);
		reportFullSumBOM.setImage(imgCheck);
		
		reportSummaryBOM = new Button(composite_2, SWT.TOGGLE | SWT.CENTER);
		reportSummaryBOM.setToolTipText("Toggle SUMMARY BOM Export");
		reportSummaryBOM.addSelectionListener(imgToggle);
		reportSummaryBOM.setSelection(true);
		GridData gd_reportSummaryBOM = new GridData(SWT.CENTER, SWT.CENTER, false, false, 1, 1);
		gd_reportSummaryBOM.heightHint = 60;
		reportSummaryBOM.setLayoutData(gd_reportSummaryBOM);
		reportSummaryBOM.setImage(imgCheck);
		
		reportTotalBOM = new Button(composite_2, SWT.TOGGLE | SWT.CENTER);
		reportTotalBOM.setToolTipText("Toggle TOTAL COMPONENTS Export");
		reportTotalBOM.addSelectionListener(imgToggle);
		reportTotalBOM.setSelection(true);
		GridData gd_reportTotalBOM = new GridData(SWT.CENTER, SWT.CENTER, false, false, 1, 1);
		gd_reportTotalBOM.widthHint = 60;
		gd_reportTotalBOM.heightHint = 60;
		reportTotalBOM.setLayoutData(gd_reportTotalBOM);
		reportTotalBOM.setImage(imgCheck);
		
		// A 20 px spacer on each side of the vertical separator divides the four report toggles
		// from ALL Params.
		Label lblNewLabel_5 = new Label(composite_2, SWT.NONE);
		GridData gd_lblNewLabel_5 = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gd_lblNewLabel_5.widthHint = 20;
		lblNewLabel_5.setLayoutData(gd_lblNewLabel_5);
		
		Label lblNewLabel_7 = new Label(composite_2, SWT.SEPARATOR | SWT.VERTICAL);
		
		Label lblNewLabel_6 = new Label(composite_2, SWT.NONE);
		GridData gd_lblNewLabel_6 = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gd_lblNewLabel_6.widthHint = 20;
		lblNewLabel_6.setLayoutData(gd_lblNewLabel_6);
		
		reportAllParams = new Button(composite_2, SWT.TOGGLE | SWT.CENTER);
		reportAllParams.setToolTipText("Toggle ALL PARAMS Export");
		reportAllParams.addSelectionListener(imgToggle);
		reportAllParams.setSelection(true);
		GridData gd_reportAllParams = new GridData(SWT.CENTER, SWT.CENTER, false, false, 1, 1);
		gd_reportAllParams.widthHint = 60;
		gd_reportAllParams.heightHint = 60;
		reportAllParams.setLayoutData(gd_reportAllParams);
		reportAllParams.setImage(imgCheck);
		
		Label lblNewLabel_6a = new Label(composite_2, SWT.NONE);
		
		Label lblFull = new Label(composite_2, SWT.NONE);
		lblFull.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		lblFull.setAlignment(SWT.CENTER);
		lblFull.setText("Full");
		
		Label lblFullSum = new Label(composite_2, SWT.NONE);
		lblFullSum.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		lblFullSum.setText("Full-Sum");
		lblFullSum.setAlignment(SWT.CENTER);
		
		Label lblSummary = new Label(composite_2, SWT.NONE);
		lblSummary.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		lblSummary.setText("Summary");
		lblSummary.setAlignment(SWT.CENTER);
		
		Label lblTotal = new Label(composite_2, SWT.NONE);
		lblTotal.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		lblTotal.setText("Total Items");
		lblTotal.setAlignment(SWT.CENTER);
		
		// These three fillers occupy the columns under the spacers and the separator, which puts
		// the ALL Params caption in column 8, directly under its button.
		new Label(composite_2, SWT.NONE);
		new Label(composite_2, SWT.NONE);
		new Label(composite_2, SWT.NONE);
		
		Label lblAllParams = new Label(composite_2, SWT.NONE);
		lblAllParams.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		lblAllParams.setText("ALL Params");
		lblAllParams.setAlignment(SWT.CENTER);
		
		// Fills column 9 to complete the caption row.
		new Label(composite_2, SWT.NONE);
		
		Label lblLeftGroup = new Label(composite_2, SWT.NONE);
		// Spans columns 1 to 5, so it sits under the four report buttons and the first spacer.
		lblLeftGroup.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 5, 1));
		lblLeftGroup.setImage(SWTResourceManager.getImage(ReportExportOptions.class, "/images/Left_Group.png"));
		
		Label lblNewLabel_6b = new Label(composite_2, SWT.NONE);
		
		Label lblRightGroup = new Label(composite_2, SWT.NONE);
		// Spans columns 7 and 8. Column 6 is the filler before it, so the image lines up under ALL
		// Params.
		lblRightGroup.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, false, false, 2, 1));
		lblRightGroup.setImage(SWTResourceManager.getImage(ReportExportOptions.class, "/images/Right_Group.png"));
		new Label(composite_2, SWT.NONE);
		
			Composite composite_0 = new Composite(composite_2, SWT.NONE);
			// Two columns, so the check boxes fill row by row. Designated-only and Force ALL share
			// the first row, and Limit-to-Mappings and Designated Columns share the second.
			composite_0.setLayout(new GridLayout(2, false));
			composite_0.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 9, 1));
				exportdesignatedonly = new Button(composite_0, SWT.CHECK);
				exportdesignatedonly.setText("Export Only Designated Parameters");
				
				forceAllParams = new Button(composite_0, SWT.CHECK);
				forceAllParams.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
				forceAllParams.setText("Force ALL Params to be Exported");
				
				applyExportMap = new Button(composite_0, SWT.CHECK);
				applyExportMap.setText("Limit Export to Parameter Mappings");
				
				exportDesignatedColumns = new Button(composite_0, SWT.CHECK);
				exportDesignatedColumns.setText("Export Designated Columns");

		// add settings tab folder
		CTabFolder tabFolderExportOptions = new CTabFolder(this, SWT.BORDER);
		tabFolderExportOptions.setFont(SWTResourceManager.getFont("Arial", 10, SWT.BOLD));
		GridData gd_tabFolderExportOptions = new GridData(SWT.FILL, SWT.TOP, true, false, 1, 1);
		tabFolderExportOptions.setLayoutData(gd_tabFolderExportOptions);
		// Display.getCurrent() returns null off the UI thread, so this constructor must run on the
		// SWT UI thread.
		tabFolderExportOptions.setSelectionBackground(Display.getCurrent().getSystemColor(SWT.COLOR_TITLE_INACTIVE_BACKGROUND_GRADIENT));
		tabFolderExportOptions.setUnselectedCloseVisible(true);
		tabFolderExportOptions.setSimple(false);

		// add settings tabs
		CTabItem firstTab;
		{
			CTabItem tab1 = new CTabItem(tabFolderExportOptions, SWT.NONE);
			tab1.setText(" Export Options ");
			firstTab = tab1;

			if(exportOptionsPanel==null) {
				// Each panel is a child of the tab folder and is attached as its tab's control.
				// The CREO and Excel tabs below repeat the same pattern.
				exportOptionsPanel = new ExportOptionsPanel(tabFolderExportOptions, 0);
				// initialize tabs with data
				if(bom!=null) {
					exportOptionsPanel.initExportOptions(bom.getConfig());
				}
			}

			tab1.setControl(exportOptionsPanel);
		}
		{
			CTabItem tab1 = new CTabItem(tabFolderExportOptions, SWT.NONE);
			tab1.setText(" CREO Options ");

			if(creoOptionsPanel==null) {
				creoOptionsPanel = new CreoOptionsPanel(tabFolderExportOptions, 0);
				// initialize tabs with data
				if(bom!=null) {
					creoOptionsPanel.initExportOptions(bom.getConfig());
				}
			}

			tab1.setControl(creoOptionsPanel);
		}
		{
			CTabItem tab1 = new CTabItem(tabFolderExportOptions, SWT.NONE);
			tab1.setText(" Excel Options ");

			if(excelOptionsPanel==null) {
				excelOptionsPanel = new ExcelOptionsPanel(tabFolderExportOptions, 0);
				// initialize tabs with data
				if(bom!=null) {
					excelOptionsPanel.initExportOptions(bom.getConfig());
				}
			}

			tab1.setControl(excelOptionsPanel);
		}

		// Shows the Export Options tab first, and curTab records it.
		tabFolderExportOptions.setSelection(0);
		curTab = firstTab;

	}

	@Override
	protected void checkSubclass() {
		// Disable the check that prevents subclassing of SWT components
	}
	
	
	/**
	 * Used to initialize the dialog with saved settings
	 * @param config	- The config manager
	 */
	@SuppressWarnings("unused")
	public void init(BomConfig config) {
		// Loads the toggles and check boxes first, then hands the same config to the three panels.
		initReportOptions(config);
		initExportOptions(config);
	}	


	/**
	 * Used to initialize the dialog with saved settings
	 * @param config	- The config manager
	 */
	@SuppressWarnings("unused")
	public void initReportOptions(BomConfig config) {
		// A null config leaves every widget as it is.
		if(config==null) {
			return;
		}

		// Calling setSelection from code sends no selection event, so the shared listener does not
		// run. That is why the images and enable states are refreshed explicitly below.
		reportFullBOM.setSelection(config.isReportFullBOM());
		reportFullSumBOM.setSelection(config.isReportFullSumBOM());
		reportSummaryBOM.setSelection(config.isReportSummaryBOM());
		reportTotalBOM.setSelection(config.isReportTotalBOM());
		reportAllParams.setSelection(config.isReportAllParams());
		forceAllParams.setSelection(config.isForceAllParams());
		applyExportMap.setSelection(config.isApplyExportMap());
		exportdesignatedonly.setSelection(config.isExportdesignatedonly());
		exportDesignatedColumns.setSelection(config.isExportDesignatedColumns());

		setToggleImage(reportFullBOM);
		setToggleImage(reportFullSumBOM);
		setToggleImage(reportSummaryBOM);
		setToggleImage(reportTotalBOM);
		setToggleImage(reportAllParams);

		// Applies the same rule as the listener. If the config has reportAllParams false, both
		// dependent boxes become disabled but keep their loaded values.
		forceAllParams.setEnabled(reportAllParams.getSelection());
		exportDesignatedColumns.setEnabled(reportAllParams.getSelection());
		
		// disable Summary Report reports if running free version
		if(mainWin.isFreeVersion()) {
			reportFullSumBOM.setSelection(false);
			reportSummaryBOM.setSelection(false);
			reportTotalBOM.setSelection(false);
			setToggleImage(reportFullSumBOM);
			setToggleImage(reportSummaryBOM);
			setToggleImage(reportTotalBOM);
		}
	}	

	
	/**
	 * Initializes the BOM config with the settings from the dialog
	 * @param config	- The config manager
	 */
	@SuppressWarnings("unused")
	public void fillConfig(BomConfig config) {
		// Writes the toggle and check-box flags, then lets each panel write its own settings into
		// the same config.
		fillConfigReportOptions(config);
		fillConfigExportOptions(config);
	}	

	
	/**
	 * Initializes the BOM config with the settings from the dialog
	 * @param config	- The config manager
	 */
	@SuppressWarnings("unused")
	public void fillConfigReportOptions(BomConfig config) {
		if(config==null) {
			return;
		}

		// Copies the current widget state as it is. A disabled box is still read, so
		// forceAllParams can be saved as true while reportAllParams is false.
		config.setReportFullBOM(reportFullBOM.getSelection());
		config.setReportFullSumBOM(reportFullSumBOM.getSelection());
		config.setReportSummaryBOM(reportSummaryBOM.getSelection());
		config.setReportTotalBOM(reportTotalBOM.getSelection());
		config.setReportAllParams(reportAllParams.getSelection());
		config.setForceAllParams(forceAllParams.getSelection());
		config.setApplyExportMap(applyExportMap.getSelection());
		config.setExportdesignatedonly(exportdesignatedonly.getSelection());
		config.setExportDesignatedColumns(exportDesignatedColumns.getSelection());
	}	


	/**
	 * Sets a button to either Del or Chk based image, depending on
	 *    the button selection state
	 * @param button
	 */
	private void setToggleImage(Button button) {
		// For example, a selected button gets imgCheck and a cleared one gets imgDelete.
		button.setImage( button.getSelection() ? imgCheck : imgDelete );
	}
	
	
	/**
	 * Used to initialize the dialog with saved settings
	 * @param config	- The config manager
	 */
	public void initExportOptions(BomConfig config) {
		if(config==null) 
			return;
			
		// All three panels read from the same config, so each one must find its own settings
		// there.
		exportOptionsPanel.initExportOptions(config);
		creoOptionsPanel.initExportOptions(config);
		excelOptionsPanel.initExportOptions(config);
		enableRadios();
	}


	/**
	 * Initializes the BOM config with the settings from the dialog
	 * @param config	- The config manager
	 */
	public void fillConfigExportOptions(BomConfig config) {
		// A null config writes nothing.
		if(config==null) {
			return;
		}
		// The panels write in this order, so if two panels set the same config value, the later
		// one wins.
		exportOptionsPanel.fillConfigExportOptions(config);
		creoOptionsPanel.fillConfigExportOptions(config);
		excelOptionsPanel.fillConfigExportOptions(config);
	}	


	/**
	 * Update the radio buttons on the tabs
	 */
	public void enableRadios() {
		
	}

	
	/**
	 * Sets the error handler, which is used to display errors to the user
	 * @param errHandler
	 */
	public void setErrorHandler(INitroErrorHandler errHandler) {
		this.errHandler = errHandler;
	}
	
	
	/**
	 * Sets the display sender
	 * @param displaySender
	 */
	public void setDisplaySender(NitroDisplaySender displaySender) {
		this.displaySender = displaySender;
	}
	

	/**
	 * Set up the connection to the BOM object
	 * @param bom
	 */
	public void setBomService(INitroBom bom) {
		// Only stores the reference. The panels are not reloaded here, so call initExportOptions
		// to push config into them.
		this.bom = bom;
	}
	
	
	/**
	 * Enables or disables Reset and Minimize together. The null checks allow calls even if either
	 * field is unset.
	 */
	public void enableDisableButtons(boolean bool) {
		if(btnReset!=null)
			btnReset.setEnabled(bool);
		if(btnMinTabs!=null)
			btnMinTabs.setEnabled(bool);
	}
	

    /**
     * Must be set before initReportOptions is called, and before the gated toggles, Reset or
     * Minimize are used.
     */
    public void setMainWinAccess(IMainWinAccess mainWin) {
		this.mainWin = mainWin;
	}
    

}
