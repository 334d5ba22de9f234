/*
 * A modal SWT dialog that shows per-report export options for the Full, Full-Sum and Summary
 * reports, plus one option shared by all reports. The static run methods create the dialog and
 * attach a BomConfig and a centering shell. open() then builds every widget, loads the values from
 * the config and blocks in an event loop until the shell is disposed. Selection listeners on the
 * main checkboxes and the single-level radios keep the enabled state of the dependent radios and
 * the indent checkboxes in step. Save copies every control back into the same BomConfig object and
 * returns true, while Cancel or closing the window leaves the config untouched and returns false.
 */
package com.zalsafen.nitro.ui.bom.internal;

import com.zalsafen.nitro.nitrobom.common.BomConfig;
import com.zalsafen.nitro.ui.common.WindowTracker;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Dialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.wb.swt.SWTResourceManager;

public class ReportSpecificDialog extends Dialog {

	/**
	 * Starts false and is set to true only by the Save button, so closing the window from the
	 * title bar also reports false.
	 */
	protected boolean result;
	protected Shell shell;
	/**
	 * The Full, FullSum and Sum suffixes match the grid columns under the Full, Full-Sum and
	 * Summary headers, and each helper below takes one such column's controls as a group.
	 */
	private Button levelwaveFull;
	private Button levelwaveFullSum;
	private Button levelwaveSum;
	private Button levelMultipleFull;
	private Button levelMultipleFullSum;
	private Button levelMultipleSum;
	private Button levelSingleFull;
	private Button levelSingleFullSum;
	private Button levelSingleSum;
	private Button levelIndentComponentsFull;
	private Button levelIndentComponentsFullSum;
	private Button levelIndentComponentsSum;	
	private Button breadcrumbsFull;
	private Button breadcrumbsFullSum;
	private Button crumbsSingleFull;
	private Button crumbsSingleFullSum;
	private Button crumbsMultiFull;
	private Button crumbsMultiFullSum;
	private Button includeparentcolFull;
	private Button includeparentcolFullSum;
	private Button includeparentcolSum;
	private Button formatwave;
	/**
	 * The caller's config, read by initData and overwritten field by field by saveData; it must be
	 * assigned before open(), because createContents dereferences it.
	 */
	private BomConfig data;
	/**
	 * The shell the dialog is centered against; it is separate from the Dialog parent passed to
	 * the constructor.
	 */
	private Shell parentShell;

	/**
	 * Create the dialog.
	 * @param parent the parent shell
	 * @param style the dialog style
	 */
	public ReportSpecificDialog(Shell parent, int style) {
		super(parent, style);
		// This Dialog text is never copied to the window; createContents gives the shell its own
		// title.
		setText("SWT Dialog");
	}

	/**
	 * Open the dialog.
	 * @return the result
	 */
	public boolean open() {
		// Build the UI and open the shell, then run the event loop until
		// the shell is disposed.
		createContents();

		shell.open();
		shell.layout();

		shell.forceActive();
		shell.forceFocus();
		
		// pack() resizes the shell to the grid's preferred size, so the fixed size set in
		// createContents does not survive past this point.
		shell.pack();
		// Runs after pack so the monitor check works with the final window size.
		WindowTracker.ensureOnMonitor(shell);

		Display display = getParent().getDisplay();
		// Standard SWT modal loop: dispatch pending events, sleep when there are none, and return
		// only after Save, Cancel or the close box has disposed the shell.
		while (!shell.isDisposed()) {
			if (!display.readAndDispatch())
				display.sleep();
		}
		// Read after disposal; only the Save handler sets it to true.
		return result;
	}

	/**
	 * Create contents of the dialog.
	 */
	private void createContents() {
		// APPLICATION_MODAL blocks input to the application's other windows while the loop in
		// open() runs.
		shell = new Shell(getParent(), SWT.DIALOG_TRIM | SWT.ON_TOP | SWT.APPLICATION_MODAL);
		shell.setSize(875, 497);
		shell.setText("Report Specific Options");
		// GridLayout fills its 10 columns strictly in creation order, so every filler Label below
		// holds a cell. Adding or removing one shifts every later control into the wrong column.
		// Tracing the order puts Full in column 3, Full-Sum in column 5, Summary in column 7 and
		// Total Items in column 9.
		shell.setLayout(new GridLayout(10, false));
		WindowTracker.centerWindow(shell, parentShell);
		
		// One shared listener recomputes the enabled state of every group, not only the group
		// whose control changed.
		SelectionAdapter radioListener = new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				enableRadios();
			}
		};
		
		// headers
		Label lblDummy1c1 = new Label(shell, SWT.NONE);
		
		Label lblDummy1c2 = new Label(shell, SWT.NONE);
		
		Label lblDummy1c3 = new Label(shell, SWT.NONE);
		
		Label lblDummy1c4 = new Label(shell, SWT.NONE);
		
		Label lblDummy1c5 = new Label(shell, SWT.NONE);
		
		Label lblDummy1c6 = new Label(shell, SWT.NONE);
		
		Label lblDummy1c7 = new Label(shell, SWT.NONE);
		
		Label lblDummy1c8 = new Label(shell, SWT.NONE);
		
		Label lblDummy1c9 = new Label(shell, SWT.NONE);
		
		Label lblDummy1c10 = new Label(shell, SWT.NONE);
		
		Label lblDummy1c11 = new Label(shell, SWT.NONE);
		// A 10-pixel hint keeps column 1 narrow, acting as a left margin; the label at the end of
		// the next row does the same for column 10.
		GridData gd_lblDummy1c11 = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gd_lblDummy1c11.widthHint = 10;
		lblDummy1c11.setLayoutData(gd_lblDummy1c11);
		
		Label lblDummy1c12 = new Label(shell, SWT.NONE);
		
		Label fullHeader = new Label(shell, SWT.NONE);
		fullHeader.setFont(SWTResourceManager.getFont("Arial", 12, SWT.BOLD));
		fullHeader.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, false, false, 1, 1));
		fullHeader.setText("Full");
		
		Label lblDummy1c14 = new Label(shell, SWT.NONE);
		
		Label fullSumHeader = new Label(shell, SWT.NONE);
		fullSumHeader.setFont(SWTResourceManager.getFont("Arial", 12, SWT.BOLD));
		fullSumHeader.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, false, false, 1, 1));
		fullSumHeader.setText("Full-Sum");
		
		Label lblDummy1c16 = new Label(shell, SWT.NONE);
		
		Label summaryHeader = new Label(shell, SWT.NONE);
		summaryHeader.setFont(SWTResourceManager.getFont("Arial", 12, SWT.BOLD));
		summaryHeader.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, false, false, 1, 1));
		summaryHeader.setText("Summary");
		
		Label lblDummy2c1 = new Label(shell, SWT.NONE);
		
		Label totalItemsLabel = new Label(shell, SWT.NONE);
		totalItemsLabel.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, false, false, 1, 1));
		totalItemsLabel.setFont(SWTResourceManager.getFont("Arial", 12, SWT.BOLD));
		totalItemsLabel.setText("Total Items");
		
		Label lblDummy2c11 = new Label(shell, SWT.NONE);
		GridData gd_lblDummy2c11 = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gd_lblDummy2c11.widthHint = 10;
		lblDummy2c11.setLayoutData(gd_lblDummy2c11);
		
		// sub-headers
		Label lblDummy2c12 = new Label(shell, SWT.NONE);
		
		Label lblDummy2c13 = new Label(shell, SWT.NONE);
		
		Label lblDummy2c14 = new Label(shell, SWT.NONE);
		
		Label lblDummy2c15 = new Label(shell, SWT.NONE);
		
		// Lands in column 5, under the Full-Sum header.
		Label subSheetsLabel = new Label(shell, SWT.NONE);
		subSheetsLabel.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, false, false, 1, 1));
		subSheetsLabel.setText("and Sub-Sheets");
		
		Label lblDummy3c1 = new Label(shell, SWT.NONE);
		
		Label lblDummy3c2 = new Label(shell, SWT.NONE);
		
		Label lblDummy3c3 = new Label(shell, SWT.NONE);
		
		Label lblDummy3c4 = new Label(shell, SWT.NONE);
		
		Label lblDummy3c5 = new Label(shell, SWT.NONE);
		
		Label lblDummy3c6 = new Label(shell, SWT.NONE);
		
		// Spans columns 2 to 9, drawing a rule under the headers without touching the narrow
		// margin columns.
		Label lblDummy3c13 = new Label(shell, SWT.SEPARATOR | SWT.HORIZONTAL);
		lblDummy3c13.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 8, 1));
		
		Label lblDummy3c14 = new Label(shell, SWT.NONE);
		
		Label lblDummy3c15 = new Label(shell, SWT.NONE);
		
		Label levelIndexingHeader = new Label(shell, SWT.NONE);
		levelIndexingHeader.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 2, 1));
		levelIndexingHeader.setFont(SWTResourceManager.getFont("Arial", 9, SWT.BOLD));
		levelIndexingHeader.setText("Level Indexing");
		
		// These vertical separators fall in columns 4, 6 and 8 and span 11 rows, covering the
		// option rows from Level Indexing down to Parent Column between the report columns.
		Label lblDummy3c18 = new Label(shell, SWT.SEPARATOR | SWT.VERTICAL);
		lblDummy3c18.setLayoutData(new GridData(SWT.LEFT, SWT.FILL, false, false, 1, 11));
		
		Label lblDummy3c19 = new Label(shell, SWT.NONE);
		
		Label lblDummy3c20 = new Label(shell, SWT.SEPARATOR | SWT.VERTICAL);
		lblDummy3c20.setLayoutData(new GridData(SWT.LEFT, SWT.FILL, false, false, 1, 11));
		
		Label lblDummy3c21 = new Label(shell, SWT.NONE);
		
		Label lblDummy3c22 = new Label(shell, SWT.SEPARATOR | SWT.VERTICAL);
		lblDummy3c22.setLayoutData(new GridData(SWT.LEFT, SWT.FILL, false, false, 1, 11));
		
		Label lblDummy3c23 = new Label(shell, SWT.NONE);
		
		Label lblDummy3c24 = new Label(shell, SWT.NONE);
		
		Label lblDummy3c25 = new Label(shell, SWT.NONE);
		
		Label lblDummy3c26 = new Label(shell, SWT.NONE);
		
		// The three level-indexing checkboxes take the listener so that ticking one enables or
		// disables its radios and indent box.
		levelwaveFull = new Button(shell, SWT.CHECK);
		levelwaveFull.addSelectionListener(radioListener);
		levelwaveFull.setText("Include Level Indexing");
		
		levelwaveFullSum = new Button(shell, SWT.CHECK);
		levelwaveFullSum.addSelectionListener(radioListener);
		levelwaveFullSum.setText("Include Level Indexing");
		
		levelwaveSum = new Button(shell, SWT.CHECK);
		levelwaveSum.addSelectionListener(radioListener);
		levelwaveSum.setText("Include Level Indexing");
		
		// Sits in the Total Items column (column 9), which has no controls, and spans the three
		// level-indexing rows.
		Label label_1 = new Label(shell, SWT.NONE);
		label_1.setImage(SWTResourceManager.getImage(ReportSpecificDialog.class, "/images/NoOptions_135x80.png"));
		GridData gd_label_1 = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 3);
		gd_label_1.widthHint = 140;
		label_1.setLayoutData(gd_label_1);
		
		Label lblDummy3c32 = new Label(shell, SWT.NONE);
		
		Label lblDummy3c33 = new Label(shell, SWT.NONE);
		
		Label lblDummy3c34 = new Label(shell, SWT.NONE);
		
		Composite levelFullComposite = new Composite(shell, SWT.NONE);
		RowLayout rl_levelFullComposite = new RowLayout(SWT.VERTICAL);
		rl_levelFullComposite.marginTop = 0;
		rl_levelFullComposite.marginRight = 0;
		rl_levelFullComposite.marginLeft = 0;
		rl_levelFullComposite.marginBottom = 0;
		levelFullComposite.setLayout(rl_levelFullComposite);
		
		// The multiple radio has no listener of its own. SWT also sends a selection event to the
		// radio that loses selection, so the listener on the single radio below still runs when
		// the user switches to multiple.
		levelMultipleFull = new Button(levelFullComposite, SWT.RADIO);
		levelMultipleFull.setSize(125, 16);
		levelMultipleFull.setText("MULTIPLE Columns");
		
		levelSingleFull = new Button(levelFullComposite, SWT.RADIO);
		levelSingleFull.addSelectionListener(radioListener);
		levelSingleFull.setSize(105, 16);
		levelSingleFull.setText("SINGLE Column");
		
		Composite levelFullSumComposite = new Composite(shell, SWT.NONE);
		RowLayout rl_levelFullSumComposite = new RowLayout(SWT.VERTICAL);
		rl_levelFullSumComposite.marginRight = 0;
		rl_levelFullSumComposite.marginBottom = 0;
		rl_levelFullSumComposite.marginLeft = 0;
		rl_levelFullSumComposite.marginTop = 0;
		levelFullSumComposite.setLayout(rl_levelFullSumComposite);
		
		levelMultipleFullSum = new Button(levelFullSumComposite, SWT.RADIO);
		levelMultipleFullSum.setText("MULTIPLE Columns");
		
		levelSingleFullSum = new Button(levelFullSumComposite, SWT.RADIO);
		levelSingleFullSum.addSelectionListener(radioListener);
		levelSingleFullSum.setText("SINGLE Column");
		
		Composite levelSumComposite = new Composite(shell, SWT.NONE);
		RowLayout rl_levelSumComposite = new RowLayout(SWT.VERTICAL);
		rl_levelSumComposite.marginTop = 0;
		rl_levelSumComposite.marginRight = 0;
		rl_levelSumComposite.marginLeft = 0;
		rl_levelSumComposite.marginBottom = 0;
		levelSumComposite.setLayout(rl_levelSumComposite);
		
		levelMultipleSum = new Button(levelSumComposite, SWT.RADIO);
		levelMultipleSum.setText("MULTIPLE Columns");
		
		levelSingleSum = new Button(levelSumComposite, SWT.RADIO);
		levelSingleSum.addSelectionListener(radioListener);
		levelSingleSum.setText("SINGLE Column");
		
		Label lblDummy3c38 = new Label(shell, SWT.NONE);
		
		Label lblDummy3c39 = new Label(shell, SWT.NONE);
		
		Label lblDummy3c40 = new Label(shell, SWT.NONE);
		
		// These checkboxes carry no listener; enableLevels only changes their enabled state and
		// never reads them.
		levelIndentComponentsFull = new Button(shell, SWT.CHECK);
		levelIndentComponentsFull.setText("Indent Components");
		
		levelIndentComponentsFullSum = new Button(shell, SWT.CHECK);
		levelIndentComponentsFullSum.setText("Indent Components");
		
		levelIndentComponentsSum = new Button(shell, SWT.CHECK);
		levelIndentComponentsSum.setText("Indent Components");
		
		Label lblDummy3c44 = new Label(shell, SWT.NONE);
		
		Label lblDummy3c45 = new Label(shell, SWT.NONE);
		
		Label lblDummy3c46 = new Label(shell, SWT.NONE);
		
		Label lblDummy3c47 = new Label(shell, SWT.NONE);
		
		Label label_2 = new Label(shell, SWT.NONE);
		
		Label lblDummy3c49 = new Label(shell, SWT.NONE);
		
		Label lblDummy3c50 = new Label(shell, SWT.NONE);
		
		Label label_3 = new Label(shell, SWT.NONE);
		
		Label lblDummy3c52 = new Label(shell, SWT.NONE);
		
		Label breadcrumbsHeader = new Label(shell, SWT.NONE);
		breadcrumbsHeader.setFont(SWTResourceManager.getFont("Arial", 9, SWT.BOLD));
		breadcrumbsHeader.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 2, 1));
		breadcrumbsHeader.setText("Breadcrumbs");
		
		Label lblDummy3c54 = new Label(shell, SWT.NONE);
		
		Label lblDummy3c55 = new Label(shell, SWT.NONE);
		
		Label lblDummy3c56 = new Label(shell, SWT.NONE);
		
		Label lblDummy3c57 = new Label(shell, SWT.NONE);
		
		Label lblDummy3c58 = new Label(shell, SWT.NONE);
		
		Label lblDummy3c59 = new Label(shell, SWT.NONE);
		
		// Only Full and Full-Sum get breadcrumb controls; the Summary column holds an image label
		// for these rows instead.
		breadcrumbsFull = new Button(shell, SWT.CHECK);
		breadcrumbsFull.addSelectionListener(radioListener);
		breadcrumbsFull.setText("Export Breadcrumbs");
		
		breadcrumbsFullSum = new Button(shell, SWT.CHECK);
		breadcrumbsFullSum.addSelectionListener(radioListener);
		breadcrumbsFullSum.setText("Export Breadcrumbs");
		
		// Placed in the Summary column for the two breadcrumb rows; the next image fills the Total
		// Items column for the same rows.
		Label label_1_1 = new Label(shell, SWT.NONE);
		label_1_1.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 2));
		label_1_1.setImage(SWTResourceManager.getImage(ReportSpecificDialog.class, "/images/NoOptions_135x55.png"));
		
		Label label_1_2 = new Label(shell, SWT.NONE);
		label_1_2.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 2));
		label_1_2.setImage(SWTResourceManager.getImage(ReportSpecificDialog.class, "/images/NoOptions_135x55.png"));
		
		Label lblDummy3c63 = new Label(shell, SWT.NONE);
		
		Label lblDummy3c64 = new Label(shell, SWT.NONE);
		
		Label lblDummy3c65 = new Label(shell, SWT.NONE);
		
		Composite crumbsFullComposite = new Composite(shell, SWT.NONE);
		RowLayout rl_crumbsFullComposite = new RowLayout(SWT.VERTICAL);
		rl_crumbsFullComposite.marginRight = 0;
		rl_crumbsFullComposite.marginBottom = 0;
		rl_crumbsFullComposite.marginLeft = 0;
		rl_crumbsFullComposite.marginTop = 0;
		crumbsFullComposite.setLayout(rl_crumbsFullComposite);
		
		// The breadcrumb radios need no listener, since enableBreadcrumbs depends only on the
		// checkbox.
		crumbsSingleFull = new Button(crumbsFullComposite, SWT.RADIO);
		crumbsSingleFull.setText("Single-Column Export");
		
		crumbsMultiFull = new Button(crumbsFullComposite, SWT.RADIO);
		crumbsMultiFull.setText("Multi-Column Export");
		
		Composite crumbsFullSumComposite = new Composite(shell, SWT.NONE);
		RowLayout rl_crumbsFullSumComposite = new RowLayout(SWT.VERTICAL);
		rl_crumbsFullSumComposite.marginTop = 0;
		rl_crumbsFullSumComposite.marginRight = 0;
		rl_crumbsFullSumComposite.marginLeft = 0;
		rl_crumbsFullSumComposite.marginBottom = 0;
		crumbsFullSumComposite.setLayout(rl_crumbsFullSumComposite);
		
		crumbsSingleFullSum = new Button(crumbsFullSumComposite, SWT.RADIO);
		crumbsSingleFullSum.setText("Single-Column Export");
		
		crumbsMultiFullSum = new Button(crumbsFullSumComposite, SWT.RADIO);
		crumbsMultiFullSum.setText("Multi-Column Export");
		
		Label lblDummy3c70 = new Label(shell, SWT.NONE);
		
		Label lblDummy3c71 = new Label(shell, SWT.NONE);
		
		Label lblDummy2c3c72 = new Label(shell, SWT.NONE);
		
		Label lblDummy3c73 = new Label(shell, SWT.NONE);
		
		Label lblDummy3c74 = new Label(shell, SWT.NONE);
		
		Label lblDummy3c75 = new Label(shell, SWT.NONE);
		
		Label lblDummy3c76 = new Label(shell, SWT.NONE);
		
		Label lblDummy3c77 = new Label(shell, SWT.NONE);
		
		Label lblDummy3c78 = new Label(shell, SWT.NONE);
		
		Label parentColumnHeader = new Label(shell, SWT.NONE);
		parentColumnHeader.setFont(SWTResourceManager.getFont("Arial", 9, SWT.BOLD));
		parentColumnHeader.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 2, 1));
		parentColumnHeader.setText("Parent Column");
		
		Label lblDummy3c80 = new Label(shell, SWT.NONE);
		
		Label lblDummy3c81 = new Label(shell, SWT.NONE);
		
		Label lblDummy3c82 = new Label(shell, SWT.NONE);
		
		Label lblDummy3c83 = new Label(shell, SWT.NONE);
		
		Label lblDummy3c84 = new Label(shell, SWT.NONE);
		
		Label lblDummy3c85 = new Label(shell, SWT.NONE);
		
		includeparentcolFull = new Button(shell, SWT.CHECK);
		includeparentcolFull.setText("Include Parent Column");
		
		includeparentcolFullSum = new Button(shell, SWT.CHECK);
		includeparentcolFullSum.setText("Include Parent Column");
		
		includeparentcolSum = new Button(shell, SWT.CHECK);
		includeparentcolSum.setText("Include Parent Column");
		
		// Fills the Total Items column on the parent-column row.
		Label label_4 = new Label(shell, SWT.NONE);
		label_4.setImage(SWTResourceManager.getImage(ReportSpecificDialog.class, "/images/NoOptions_135x15.png"));
		
		Label lblDummy3c89 = new Label(shell, SWT.NONE);
		
		Label lblDummy3c90 = new Label(shell, SWT.NONE);
		
		Label lblDummy3c91 = new Label(shell, SWT.SEPARATOR | SWT.HORIZONTAL);
		lblDummy3c91.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 8, 1));
		
		Label lblDummy3c92 = new Label(shell, SWT.NONE);
		
		Label lblDummy3c93 = new Label(shell, SWT.NONE);
		
		Label optionsHeader = new Label(shell, SWT.NONE);
		optionsHeader.setFont(SWTResourceManager.getFont("Arial", 9, SWT.BOLD));
		optionsHeader.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 2, 1));
		optionsHeader.setText("Options for all reports");
		
		Label lblDummy3c95 = new Label(shell, SWT.NONE);
		
		Label lblDummy3c96 = new Label(shell, SWT.NONE);
		
		Label lblDummy3c97 = new Label(shell, SWT.NONE);
		
		Label lblDummy3c98 = new Label(shell, SWT.NONE);
		
		Label lblDummy3c99 = new Label(shell, SWT.NONE);
		
		Label lblDummy3c100 = new Label(shell, SWT.NONE);
		
		Label lblDummy3c101 = new Label(shell, SWT.NONE);
		
		Label lblDummy3c102 = new Label(shell, SWT.NONE);
		
		// Spans columns 2 to 5 under the shared Options for all reports header; it is the only
		// option not tied to a report column.
		formatwave = new Button(shell, SWT.CHECK);
		formatwave.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 4, 1));
		formatwave.setText("Format Level Wave for Colorized Reports");
		
		Label lblDummy3c104 = new Label(shell, SWT.NONE);
		
		Label lblDummy3c105 = new Label(shell, SWT.NONE);
		
		Label lblDummy3c106 = new Label(shell, SWT.NONE);
		
		Label lblDummy3c107 = new Label(shell, SWT.NONE);
		
		Label lblDummy3c108 = new Label(shell, SWT.NONE);
		
		Label lblDummy3c109 = new Label(shell, SWT.NONE);
		
		Label lblDummy3c110 = new Label(shell, SWT.SEPARATOR | SWT.HORIZONTAL);
		lblDummy3c110.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 8, 1));
		
		Label lblDummy3c111 = new Label(shell, SWT.NONE);
		
		Label lblDummy3c112 = new Label(shell, SWT.NONE);
		
		// Spans the eight inner columns so the justified RowLayout can spread Save and Cancel
		// across the dialog's width.
		Composite buttonComposite = new Composite(shell, SWT.NONE);
		RowLayout rl_buttonComposite = new RowLayout(SWT.HORIZONTAL);
		rl_buttonComposite.center = true;
		rl_buttonComposite.justify = true;
		rl_buttonComposite.fill = true;
		buttonComposite.setLayout(rl_buttonComposite);
		buttonComposite.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 8, 1));
		
		Label lblDummy3c113 = new Label(shell, SWT.NONE);
		
		Label lblDummy3c114 = new Label(shell, SWT.NONE);
		
		Label lblDummy3c115 = new Label(shell, SWT.NONE);
		
		Label lblDummy3c116 = new Label(shell, SWT.NONE);
		
		Label lblDummy3c117 = new Label(shell, SWT.NONE);
		
		Label lblDummy3c118 = new Label(shell, SWT.NONE);
		
		Label lblDummy3c119 = new Label(shell, SWT.NONE);
		
		Label lblDummy3c120 = new Label(shell, SWT.NONE);
		
		Label lblDummy3c121 = new Label(shell, SWT.NONE);
		
		Label lblDummy3c122 = new Label(shell, SWT.NONE);
		
		Button saveButton = new Button(buttonComposite, SWT.NONE);
		saveButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// saveData must run before dispose(): reading getSelection on a disposed widget
				// throws an SWTException.
				saveData();
				result = true;
				shell.dispose();
			}
		});
		saveButton.setBounds(0, 0, 75, 25);
		saveButton.setText("Save Options");
		
		Button cancelButton = new Button(buttonComposite, SWT.NONE);
		cancelButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Leaves data unchanged; only result is set before the loop in open() ends.
				result = false;
				shell.dispose();
			}
		});
		cancelButton.setText("Cancel");
		
		Label lblDummy3c124 = new Label(shell, SWT.NONE);
		
		
		// Must run after every control exists and before enableRadios, whose enabled states are
		// computed from the selections set here.
		initData(data);
		enableRadios();
		
		// Pressing Enter in the dialog triggers Save Options.
		shell.setDefaultButton(saveButton);
	}
	
	/**
	 * Sets any option configuration from saved data
	 * @param config
	 */
	private void initData(BomConfig config) {
		// Each report column is loaded through the same helpers with its own getters, so the three
		// columns behave identically apart from which controls exist.
		initBreadcrumbs(breadcrumbsFull, crumbsSingleFull, crumbsMultiFull, config.isBreadcrumbsFull(), config.getCrumbsTypeFull());
		initBreadcrumbs(breadcrumbsFullSum, crumbsSingleFullSum, crumbsMultiFullSum, config.isBreadcrumbsFullSum(), config.getCrumbsTypeFullSum());
		initLevelOptions(levelwaveFull, levelSingleFull, levelMultipleFull, levelIndentComponentsFull, 
				config.isLevelwaveFull(), config.getLevelTypeFull(), config.isLevelIndentComponentsFull());
		initLevelOptions(levelwaveFullSum, levelSingleFullSum, levelMultipleFullSum, levelIndentComponentsFullSum, 
				config.isLevelwaveFullSum(), config.getLevelTypeFullSum(), config.isLevelIndentComponentsFullSum());
		initLevelOptions(levelwaveSum, levelSingleSum, levelMultipleSum, levelIndentComponentsSum, 
				config.isLevelwaveSum(), config.getLevelTypeSum(), config.isLevelIndentComponentsSum());
		initParentOptions(includeparentcolFull, config.isIncludeparentcolFull());
		initParentOptions(includeparentcolFullSum, config.isIncludeparentcolFullSum());
		initParentOptions(includeparentcolSum, config.isIncludeparentcolSum());
		formatwave.setSelection(config.isFormatwave());
		
	}
	
	/**
	 * Any crumbsType other than the exact strings single or multi, including null, leaves both
	 * radios unselected. For example, a stored type of single selects the single radio and clears
	 * the multi radio.
	 */
	private void initBreadcrumbs(Button mainCheckbox, Button singleRadio, Button multiRadio, boolean isBreadcrumbs, String crumbsType) {
		mainCheckbox.setSelection(isBreadcrumbs);
		if ("single".equals(crumbsType)) {
			singleRadio.setSelection(true);
			multiRadio.setSelection(false);
		} else if ("multi".equals(crumbsType)) {
			singleRadio.setSelection(false);
			multiRadio.setSelection(true);
		} else {
			singleRadio.setSelection(false);
			multiRadio.setSelection(false);
		}
	}
	
	/**
	 * Applies the same single/multi rule as initBreadcrumbs to the level type, and then sets the
	 * indent checkbox from its own flag, independent of the type.
	 */
	private void initLevelOptions(Button mainCheckbox, Button singleRadio, Button multiRadio, Button indentComponentsButton,
			boolean isLevelwave, String levelType, boolean indentComponents) {
		mainCheckbox.setSelection(isLevelwave);
		if ("single".equals(levelType)) {
			singleRadio.setSelection(true);
			multiRadio.setSelection(false);
		} else if ("multi".equals(levelType)) {
			singleRadio.setSelection(false);
			multiRadio.setSelection(true);
		} else {
			singleRadio.setSelection(false);
			multiRadio.setSelection(false);
		}
		// The indent selection is restored even when enableLevels is about to disable the box, so
		// a value saved earlier is kept.
		indentComponentsButton.setSelection(indentComponents);
	}
	
	private void initParentOptions(Button mainCheckbox, boolean isParent) {
		mainCheckbox.setSelection(isParent);
	}
	
	/**
	 * Called once after initData and again on every listener event; it only changes enabled state
	 * and never changes a selection.
	 */
	private void enableRadios() {
		enableBreadcrumbs(breadcrumbsFull, crumbsSingleFull, crumbsMultiFull);
		enableBreadcrumbs(breadcrumbsFullSum, crumbsSingleFullSum, crumbsMultiFullSum);
		enableLevels(levelwaveFull, levelSingleFull, levelMultipleFull, levelIndentComponentsFull);
		enableLevels(levelwaveFullSum, levelSingleFullSum, levelMultipleFullSum, levelIndentComponentsFullSum);
		enableLevels(levelwaveSum, levelSingleSum, levelMultipleSum, levelIndentComponentsSum);
	}
	
	/**
	 * When the checkbox is off, the radios are disabled but keep their selection, and saveData
	 * still writes that type to the config.
	 */
	private void enableBreadcrumbs(Button mainCheckbox, Button singleRadio, Button multiRadio) {
		if (mainCheckbox.getSelection()) {
			singleRadio.setEnabled(true);
			multiRadio.setEnabled(true);
		} else {
			singleRadio.setEnabled(false);
			multiRadio.setEnabled(false);
		}
	}
	
	/**
	 * The indent box is enabled only when the checkbox is on and the single radio is selected. For
	 * example, level indexing ticked with multiple selected leaves indent disabled while keeping
	 * its stored value.
	 */
	private void enableLevels(Button mainCheckbox, Button singleRadio, Button multiRadio, Button indentButton) {
		if (mainCheckbox.getSelection()) {
			singleRadio.setEnabled(true);
			multiRadio.setEnabled(true);
			if (singleRadio.getSelection()) {
				indentButton.setEnabled(true);
			} else {
				indentButton.setEnabled(false);
			}
		} else {
			singleRadio.setEnabled(false);
			multiRadio.setEnabled(false);
			indentButton.setEnabled(false);
		}
	}
	
	/**
	 * Copy all data from the form controls to the BomConfig
	 */
	private void saveData() {
		// Every control is written back whether or not it is enabled, so disabled radios and
		// indent boxes still overwrite the config with their current selection.
		data.setBreadcrumbsFull(getCrumbs(breadcrumbsFull));
		data.setBreadcrumbsFullSum(getCrumbs(breadcrumbsFullSum));
		data.setCrumbsTypeFull(getCrumbsType(crumbsSingleFull, crumbsMultiFull));
		data.setCrumbsTypeFullSum(getCrumbsType(crumbsSingleFullSum, crumbsMultiFullSum));
		data.setLevelwaveFull(getLevelwave(levelwaveFull));
		data.setLevelwaveFullSum(getLevelwave(levelwaveFullSum));
		data.setLevelwaveSum(getLevelwave(levelwaveSum));
		data.setLevelTypeFull(getLevelType(levelSingleFull, levelMultipleFull));
		data.setLevelTypeFullSum(getLevelType(levelSingleFullSum, levelMultipleFullSum));
		data.setLevelTypeSum(getLevelType(levelSingleSum, levelMultipleSum));
		data.setLevelIndentComponentsFull(levelIndentComponentsFull.getSelection());
		data.setLevelIndentComponentsFullSum(levelIndentComponentsFullSum.getSelection());
		data.setLevelIndentComponentsSum(levelIndentComponentsSum.getSelection());
		data.setIncludeparentcolFull(includeparentcolFull.getSelection());
		data.setIncludeparentcolFullSum(includeparentcolFullSum.getSelection());
		data.setIncludeparentcolSum(includeparentcolSum.getSelection());
		data.setFormatwave(formatwave.getSelection());
	}
	
	private boolean getCrumbs(Button crumbs) {
		return crumbs.getSelection();
	}
	
	/**
	 * With neither radio selected this falls back to single. So a config whose type matched
	 * neither string loads with no radio selected and is saved as single.
	 */
	private String getCrumbsType(Button singleRadio, Button multiRadio) {
		if (singleRadio.getSelection()) {
			return "single";
		} else if (multiRadio.getSelection()) {
			return "multi";
		} else {
			return "single";
		}
	}
	
	private boolean getLevelwave(Button levelwave) {
		return levelwave.getSelection();
	}
	
	/**
	 * Unlike getCrumbsType, the fallback with neither radio selected is multi. An unrecognized
	 * stored level type therefore loads with no radio selected and is saved as multi.
	 */
	private String getLevelType(Button singleRadio, Button multiRadio) {
		if (singleRadio.getSelection()) {
			return "single";
		} else if (multiRadio.getSelection()) {
			return "multi";
		} else {
			return "multi";
		}
	}
	
	/**
	 * Opens this window as a dialog, waits for the dialog to be closed, then
	 * returns whether the options were saved
	 * @param parent 
	 * @param properties 
	 * @return
	 */
	public static boolean run(Shell parent, BomConfig properties) {
		// Display.getCurrent() returns null on a thread without a display, in which case a new
		// Display is created for this thread.
		Display display = Display.getCurrent();
		if (display == null)
			display = new Display();
		
		// A fresh Shell on that display becomes the Dialog parent, and the caller's shell is
		// passed on only as the window to center against.
		return run(new Shell(display), parent, properties);
	}
	
	/**
	 * Opens this window as a dialog, waits for the dialog to be closed, then
	 * returns whether the options were saved
	 * @return
	 */
	public static boolean run(Shell parent, Shell parentShell, BomConfig properties) {
		// Opens the dialog, sets the fields that createContents needs, and blocks until the window
		// closes.
		ReportSpecificDialog dlg = new ReportSpecificDialog(parent, SWT.DIALOG_TRIM);
		// The same object is written by saveData, so on a true result the caller's properties
		// already hold the new values.
		dlg.data = properties;
		dlg.parentShell = parentShell;
		return dlg.open();
	}
}
