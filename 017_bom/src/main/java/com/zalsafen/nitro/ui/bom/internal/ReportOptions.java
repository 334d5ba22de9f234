/*
 * Builds an SWT panel with a header row (a title, a stretching spacer and a clickable label that
 * asks the main window to maximize) above a seven-column grid of five toggle buttons with
 * captions, and copies the toggle states to and from a BomConfig. Each toggle shows a check image
 * when selected and a delete image when not, and both the shared selection listener and init go
 * through setToggleImage to keep image and state matched. Callers construct the panel, call init
 * to load a configuration, and later call fillConfig to read the user's choices back. The maximize
 * label does nothing until setMainWinAccess supplies a window.
 */
package com.zalsafen.nitro.ui.bom.internal;

import com.zalsafen.nitro.common.INitroErrorHandler;
import com.zalsafen.nitro.nitrobom.common.BomConfig;
import com.zalsafen.nitro.nitrobom.common.internal.INitroBom;
import com.zalsafen.nitro.ui.bom.IMainWinAccess;
import com.zalsafen.nitro.ui.common.NitroDisplaySender;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.wb.swt.SWTResourceManager;

/**
 * Swt panel containing 5 toggle buttons to select which reports to export.
 * 
 */
public class ReportOptions extends Composite {
	
	/**
	 * The five toggles are created in the constructor, so they are non-null after construction;
	 * their selection state is what fillConfig writes into the configuration.
	 */
	Button reportFullBOM = null;
	Button reportFullSumBOM = null;
	Button reportSummaryBOM = null;
	Button reportTotalBOM = null;
	Button reportAllParams = null;
	/**
	 * This is a Label rather than a Button, so clicks are caught by a mouse listener that acts
	 * when the mouse button is released.
	 */
	Label btnMaxTabs = null;
	Label rolloverLabel = null;
	
	/**
	 * Both images are loaded once per class and shared by every instance. Selected toggles show
	 * imgCheck and unselected ones show imgDelete.
	 */
	private static final Image imgCheck = SWTResourceManager.getImage(ReportOptions.class, "/images/check_48.png"); //$NON-NLS-1$
	private static final Image imgDelete = SWTResourceManager.getImage(ReportOptions.class, "/images/delete_48.png"); //$NON-NLS-1$
	
	private INitroErrorHandler errHandler = null;
	private NitroDisplaySender displaySender = null;
	private INitroBom bom = null;
	/**
	 * This stays null until setMainWinAccess is called. The maximize listener checks for null, so
	 * clicks made before then are ignored.
	 */
	private IMainWinAccess mainWin = null;

	/**
	 * Instantiates a copy of the panel.
	 * 
	 * @param parent
	 *            The parent of this panel.
	 * @param style
	 *            The style of this panel.
	 */
	public ReportOptions(Composite parent, int style) {
		super(parent, style);
		setLayout(new GridLayout(1,false));
		
		// The header uses three columns: the title, a filler label that takes all extra width, and
		// the maximize label, which the filler pushes to the right edge.
		Composite compositeHeader = new Composite(this, SWT.NONE);
		compositeHeader.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true,
				false, 1, 1));
		compositeHeader.setLayout(new GridLayout(3, false));
		Label lblToDisplay = new Label(compositeHeader, SWT.NONE);
		lblToDisplay.setSize(1025, 23);
		lblToDisplay.setFont(SWTResourceManager.getFont("Arial", 15, 0));
		lblToDisplay.setText("Select Reports to Export");
		Label lblHSpace = new Label(compositeHeader, SWT.NONE);
		lblHSpace.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true,
				false, 1, 1));
		btnMaxTabs = new Label(compositeHeader, SWT.NONE);
		btnMaxTabs.addMouseListener(new MouseAdapter() {
			public void mouseUp(MouseEvent e) {
				if (mainWin != null) {
					mainWin.maximize();
				}
			}
		});
		btnMaxTabs.setImage(SWTResourceManager.getImage(ReportOptions.class, "/images/double_down.png")); //$NON-NLS-1$
		btnMaxTabs.setToolTipText("Maximize main window");
		
		Label lblVSpace2 = new Label(this, SWT.SEPARATOR | SWT.HORIZONTAL);
		lblVSpace2.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true,
				false, 1, 1));

		// One listener is shared by all five toggles. The cast to Button holds because the
		// listener is added only to Buttons, and it refreshes the image after the user flips a
		// toggle.
		SelectionAdapter selAdapter = new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event) {
				Button source = (Button) event.getSource();
				setToggleImage(source);
			};
		};
		
		Composite compositeContent = new Composite(this, SWT.NONE);
		// The seven columns are the four report toggles, two 20-pixel gap labels, and the ALL
		// Params toggle. GridLayout fills cells row by row, so the caption row below must add its
		// labels in the same order to sit under the matching buttons.
		compositeContent.setLayout(new GridLayout(7, false));
		compositeContent.setLayoutData(new GridData(SWT.CENTER,SWT.CENTER, true, true, 1, 1));

		reportFullBOM = new Button(compositeContent, SWT.TOGGLE | SWT.CENTER);
		reportFullBOM.setToolTipText("Toggle FULL BOM Export");
		reportFullBOM.addSelectionListener(selAdapter);
		// Every toggle starts selected and shows the check image. Without a call to init,
		// fillConfig would therefore write true for all five reports.
		reportFullBOM.setSelection(true);
		GridData gd_btnReportFullBOM = new GridData(SWT.CENTER, SWT.CENTER, false, false, 1, 1);
		gd_btnReportFullBOM.heightHint = 60;
		gd_btnReportFullBOM.widthHint = 60;
		reportFullBOM.setLayoutData(gd_btnReportFullBOM);
		reportFullBOM.setImage(imgCheck);
		
		reportFullSumBOM = new Button(compositeContent, SWT.TOGGLE | SWT.CENTER);
		reportFullSumBOM.setToolTipText("Toggle FULL-SUM BOM Export");
		reportFullSumBOM.addSelectionListener(selAdapter);
		reportFullSumBOM.setSelection(true);
		GridData gd_btnReportFullSum = new GridData(SWT.CENTER, SWT.CENTER, false, false, 1, 1);
		gd_btnReportFullSum.widthHint = 60;
		gd_btnReportFullSum.heightHint = 60;
		reportFullSumBOM.setLayoutData(gd_btnReportFullSum);
		reportFullSumBOM.setImage(imgCheck);
		
		reportSummaryBOM = new Button(compositeContent, SWT.TOGGLE | SWT.CENTER);
		reportSummaryBOM.setToolTipText("Toggle SUMMARY BOM Export");
		reportSummaryBOM.addSelectionListener(selAdapter);
		reportSummaryBOM.setSelection(true);
		GridData gd_btnReportSmBOM = new GridData(SWT.CENTER, SWT.CENTER, false, false, 1, 1);
		// Only a height hint is set here, so this button's width comes from its preferred size
		// rather than the 60 pixels used by the other toggles.
		gd_btnReportSmBOM.heightHint = 60;
		reportSummaryBOM.setLayoutData(gd_btnReportSmBOM);
		reportSummaryBOM.setImage(imgCheck);
		
		reportTotalBOM = new Button(compositeContent, SWT.TOGGLE | SWT.CENTER);
		reportTotalBOM.setToolTipText("Toggle TOTAL COMPONENTS Export");
		reportTotalBOM.addSelectionListener(selAdapter);
		reportTotalBOM.setSelection(true);
		GridData gd_btnReportTotBOM = new GridData(SWT.CENTER, SWT.CENTER, false, false, 1, 1);
		gd_btnReportTotBOM.widthHint = 60;
		gd_btnReportTotBOM.heightHint = 60;
		reportTotalBOM.setLayoutData(gd_btnReportTotBOM);
		reportTotalBOM.setImage(imgCheck);
		
		Label gap1 = new Label(compositeContent, SWT.NONE);
		GridData gd_gap1 = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gd_gap1.widthHint = 20;
		gap1.setLayoutData(gd_gap1);
		Label gap2 = new Label(compositeContent, SWT.NONE);
		GridData gd_gap2 = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gd_gap2.widthHint = 20;
		gap2.setLayoutData(gd_gap2);
		
		reportAllParams = new Button(compositeContent, SWT.TOGGLE | SWT.CENTER);
		reportAllParams.setToolTipText("Toggle ALL PARAMS Export");
		reportAllParams.addSelectionListener(selAdapter);
		reportAllParams.setSelection(true);
		GridData gd_btnReportAllParams = new GridData(SWT.CENTER, SWT.CENTER, false, false, 1, 1);
		gd_btnReportAllParams.widthHint = 60;
		gd_btnReportAllParams.heightHint = 60;
		reportAllParams.setLayoutData(gd_btnReportAllParams);
		reportAllParams.setImage(imgCheck);
		
		// This is the first cell of the second grid row, so the caption sits under the FULL BOM
		// toggle.
		Label lblFull = new Label(compositeContent, SWT.NONE);
		lblFull.setLayoutData(new GridData(SWT.FILL,SWT.CENTER, false, false, 1, 1));
		lblFull.setAlignment(SWT.CENTER);
		lblFull.setText("Full");

		Label lblFullSum = new Label(compositeContent, SWT.NONE);
		lblFullSum.setLayoutData(new GridData(SWT.FILL,SWT.CENTER, false, false, 1, 1));
		lblFullSum.setText("Full-Sum");
		lblFullSum.setAlignment(SWT.CENTER);

		Label lblSummary = new Label(compositeContent, SWT.NONE);
		lblSummary.setLayoutData(new GridData(SWT.FILL,SWT.CENTER, false, false, 1, 1));
		lblSummary.setText("Summary");
		lblSummary.setAlignment(SWT.CENTER);

		Label lblTotal = new Label(compositeContent, SWT.NONE);
		lblTotal.setLayoutData(new GridData(SWT.FILL,SWT.CENTER, false, false, 1, 1));
		lblTotal.setText("Total Items");
		lblTotal.setAlignment(SWT.CENTER);

		// placeholders for the two gap columns
		new Label(compositeContent, SWT.NONE);
		new Label(compositeContent, SWT.NONE);
				
		Label lblAllParams = new Label(compositeContent, SWT.NONE);
		lblAllParams.setLayoutData(new GridData(SWT.FILL,SWT.CENTER, false, false, 1, 1));
		lblAllParams.setText("ALL Params");
		lblAllParams.setAlignment(SWT.CENTER);

	}

	/**
	 * SWT's default checkSubclass rejects subclasses of widget classes defined outside SWT, and
	 * this empty override allows ReportOptions to extend Composite.
	 */
	protected void checkSubclass() {
	}
	
	/**
	 * Initializes the report options with the given configuration. 
	 * @param config	the BOM configuration
	 */
	public void init(BomConfig config) {
		// A null config leaves the current toggle states and images unchanged.
		if (config==null)
			return;
		reportFullBOM.setSelection(config.isReportFullBOM());
		reportFullSumBOM.setSelection(config.isReportFullSumBOM());
		reportSummaryBOM.setSelection(config.isReportSummaryBOM());
		reportTotalBOM.setSelection(config.isReportTotalBOM());
		reportAllParams.setSelection(config.isReportAllParams());
		
		// update check/delete images to match settings
		setToggleImage(reportFullBOM);
		setToggleImage(reportFullSumBOM);
		setToggleImage(reportSummaryBOM);
		setToggleImage(reportTotalBOM);
		setToggleImage(reportAllParams);
	}
	
	/**
	 * Stores the user's selected configuration in the BomConfig object.
	 * @param config - target for storing the report options configuration
	 */
	public void fillConfig(BomConfig config) {
		// A null target is ignored. Otherwise every flag is overwritten, so calling init and then
		// fillConfig with no user clicks writes back the same five values.
		if (config==null)
			return;
		config.setReportFullBOM(reportFullBOM.getSelection());
		config.setReportFullSumBOM(reportFullSumBOM.getSelection());
		config.setReportSummaryBOM(reportSummaryBOM.getSelection());
		config.setReportTotalBOM(reportTotalBOM.getSelection());
		config.setReportAllParams(reportAllParams.getSelection());
	}
	
	private void setToggleImage(Button button) {
		// For example, a toggle the user has just switched off returns false from getSelection and
		// gets imgDelete.
		button.setImage(button.getSelection()?imgCheck:imgDelete);
	}

	/**
	 * Sets the error handler object.
	 * @param errHandler	the error handler
	 */
	public void setErrorHandler(INitroErrorHandler errHandler) {
		this.errHandler = errHandler;
	}
	

	/**
	 * Associates a display sender object with this panel.
	 * @param sender	the display sender
	 */
	public void setDisplaySender(NitroDisplaySender sender) {
		this.displaySender = sender;
	}
	
	
	/**
	 * Associates a BOM object with this panel.
	 * @param bom	the BOM object
	 */
	public void setBomService(INitroBom bom) {
		this.bom = bom;
	}
	
	/**
	 * Enables or disables the maximize button of the report options panel.
	 * @param enable - true to enable the button, or false to disable it.
	 */
	public void enableDisableButtons(boolean enable) {
		// Only the maximize label is enabled or disabled here. The five report toggles keep their
		// current enabled state.
		if (btnMaxTabs != null) btnMaxTabs.setEnabled(enable);
	}
	
	/**
	 * Passing null makes later clicks on the maximize label do nothing again, because its listener
	 * checks for null.
	 */
	public void setMainWinAccess(IMainWinAccess mainWin) {
		this.mainWin = mainWin;
	}
}
