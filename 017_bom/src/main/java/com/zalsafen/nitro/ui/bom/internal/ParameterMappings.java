/*
 * An SWT panel that edits an ordered list of parameter-to-label mappings held in localMap, and the
 * table is always rebuilt from that list. Users add an entry by typing in the combo and text field
 * and pressing Enter, merge in names from the BOM service with Populate, reorder or delete
 * selected rows, and sort by clicking a column header. Each edit changes localMap first and then
 * calls refreshList, which recreates every row and reapplies the typed-text highlight. init loads
 * the list and checkbox from a BomConfig and fillConfig writes them back. setBomService must be
 * called before Populate can work.
 */
package com.zalsafen.nitro.ui.bom.internal;

import com.zalsafen.nitro.common.NitroUtilities;
import com.zalsafen.nitro.nitrobom.common.BomConfig;
import com.zalsafen.nitro.nitrobom.common.ParamMapItem;
import com.zalsafen.nitro.nitrobom.common.internal.INitroBom;
import com.zalsafen.nitro.ui.common.NitroUiUtilities;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Vector;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.events.VerifyListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.wb.swt.SWTResourceManager;

public class ParameterMappings extends Composite {
	/**
	 * Sort directions are stored per column in the TableColumn data; the two _LABEL values only
	 * arise for the label column through getNextDir and are handled only by LabelComparator.
	 */
	private final static int SORT_NONE = 0;
	private final static int SORT_ASC = 1;
	private final static int SORT_DESC = 2;
	private final static int SORT_ASC_LABEL = 3;
	private final static int SORT_DESC_LABEL = 4;
	
	private final static Color grayColor = SWTResourceManager.getColor(224, 224, 224);
	private final static Color normalColor = SWTResourceManager.getColor(0, 0, 0);
	private final static Color grayBackground = SWTResourceManager.getColor(127, 127, 127);
	private final static Color normalBackground = SWTResourceManager.getColor(255, 255, 255);
	/**
	 * filterList paints rows that match the typed text with this green and all other rows with
	 * normalBackground, always using normalColor text.
	 */
	private final static Color lightGreenBackground = SWTResourceManager.getColor(204, 255, 204);
	
	/**
	 * Table row i always shows localMap entry i because refreshList adds one row per entry in list
	 * order; moveUp, moveDown and sort results depend on that one-to-one index match.
	 */
	List<ParamMapItem> localMap = new ArrayList<ParamMapItem>();
	/**
	 * Stays null until setBomService is called, and getParameters refuses to run while it is null.
	 */
	private INitroBom bom = null;
	
	/**
	 * Prepended to column 0 of highlighted rows, so any code reading a parameter name back from
	 * the table must strip it first, as the double-click handler and delete do.
	 */
	private static final String filterIndent="  ";
	
	private Table table;
	private Text textLabel;
	private Button btnApplyMapOn;
	private Label enterLabel;
	private Composite listComposite;
	private Button btnUp;
	private Button btnDown;
	private Button btnDelete;
	private TableColumn tblclmnParameterName;
	private TableColumn tblclmnMapName;
	private Label noteLabel;
	private Button btnClear;
	private Composite topComposite;
	private Label spacerLabel;
	private Label label;
	private Combo textCombo;

	/**
	 * Create the composite.
	 * @param parent
	 * @param style
	 */
	public ParameterMappings(Composite parent, int style) {
		super(parent, style);
		setLayout(new GridLayout(3, false));
				
		topComposite = new Composite(this, SWT.NONE);
		topComposite.setLayout(new GridLayout(4, false));
		topComposite.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
				
		Button populateButton = new Button(topComposite, SWT.NONE);

		populateButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				getParameters();
			}
		});

		populateButton.setBounds(0, 0, 75, 25);
		populateButton.setText("Populate");
		
				enterLabel = new Label(topComposite, SWT.NONE);
				enterLabel.setText("or Enter Specific Parameters");
		
		spacerLabel = new Label(topComposite, SWT.NONE);
		spacerLabel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
					
				// Besides manual toggling, this box is checked automatically whenever Enter is
				// pressed with a non-empty parameter.
				btnApplyMapOn = new Button(topComposite, SWT.CHECK);
				btnApplyMapOn.setSize(165, 20);
				btnApplyMapOn.setText("Apply Map on Export");
		
		// Runs before any typed or pasted text enters either field, uppercasing it and passing it
		// through replaceWhitespace, so entered parameters and labels reach addParam already
		// uppercase.
		VerifyListener verifyListener = new VerifyListener() {
			  public void verifyText(VerifyEvent e) {
				  e.text = NitroUtilities.replaceWhitespace(e.text.toUpperCase());
		         }
		};		
		// Shared by both input fields: Enter or Return submits the pair, and any other key re-runs
		// filterList so matching rows highlight while the user types.
		KeyAdapter keyListener = new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent e) {
				if (e.character=='\n' ||
					e.character=='\r') {
				
					// An empty parameter after trimming only moves focus to the combo, so pressing
					// Enter in the label field with no parameter typed jumps back instead of
					// adding.
					String text = NitroUtilities.replaceWhitespace(textCombo.getText().trim());
					if (text.length()==0) {
						textCombo.setFocus();
					} else {
	
						String label = NitroUtilities.replaceWhitespace(textLabel.getText().trim());
	
						addParam(text, label);
						// This runs whether or not addParam accepted the entry.
						btnApplyMapOn.setSelection(true);
					}
				} else {
					filterList();
				}
			}
		};
		
		listComposite = new Composite(this, SWT.NONE);
		listComposite.setLayoutData(new GridData(SWT.LEFT, SWT.TOP, false, false, 1, 4));
		// FillLayout gives the blank label and the four buttons equal vertical slots in one
		// column.
		listComposite.setLayout(new FillLayout(SWT.VERTICAL));
		
		label = new Label(listComposite, SWT.NONE);
		
		btnClear = new Button(listComposite, SWT.NONE);
		btnClear.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				textCombo.setText("");
				textLabel.setText("");
				refreshList();				
			}
		});
		btnClear.setToolTipText("Clear Input Fields");
		btnClear.setImage(SWTResourceManager.getImage(ParameterMappings.class, "/images/REFRESH_18.png"));
		// Starts disabled; filterList enables it only while either input field holds text.
		btnClear.setEnabled(false);
		
		btnUp = new Button(listComposite, SWT.NONE);
		btnUp.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				moveUp();
			}
		});
		btnUp.setToolTipText("Move selection up");
		btnUp.setImage(SWTResourceManager.getImage(ParameterMappings.class, "/images/arrow_up_green.png"));
		
		btnDelete = new Button(listComposite, SWT.NONE);
		btnDelete.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				delete();
			}
		});
		btnDelete.setToolTipText("Delete selection");
		btnDelete.setImage(SWTResourceManager.getImage(ParameterMappings.class, "/images/eraser.png"));
		
		btnDown = new Button(listComposite, SWT.NONE);
		btnDown.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				moveDown();
			}
		});
		btnDown.setToolTipText("Move selection down");
		btnDown.setImage(SWTResourceManager.getImage(ParameterMappings.class, "/images/arrow_down_green.png"));
		
		textCombo = new Combo(this, SWT.NONE);
		// Offers the same VARIABLE_PARAMS names that addParam requires any $-prefixed parameter to
		// match.
		textCombo.setItems(INitroBom.VARIABLE_PARAMS);
		GridData gridData = new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1);
		gridData.widthHint = 100;
		textCombo.setLayoutData(gridData);
		textCombo.setVisibleItemCount(9);
		textCombo.addVerifyListener(verifyListener);
		textCombo.addKeyListener(keyListener);
		
		textLabel = new Text(this, SWT.BORDER);
		GridData gridData_1 = new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1);
		gridData_1.widthHint = 100;
		textLabel.setLayoutData(gridData_1);
		textLabel.addVerifyListener(verifyListener);
		textLabel.addKeyListener(keyListener);
				
		table = new Table(this, SWT.MULTI | SWT.BORDER | SWT.FULL_SELECTION);
		table.addControlListener(new ControlAdapter() {
			@Override
			public void controlResized(ControlEvent e) {
				int width = table.getSize().x;
				
				// Splits the width evenly between the two non-resizable columns, for example a
				// 400-pixel table gives each column 197 pixels.
				int x = (width/2) - 3;
				tblclmnParameterName.setWidth(x);
				tblclmnMapName.setWidth(x);				
			}
		});
		table.addKeyListener(new KeyAdapter() {
			@Override
			public void keyPressed(KeyEvent e) {
				// Arrow keys move the selected rows instead of the selection, and doit=false stops
				// the table's own arrow and delete handling from also running.
				if (e.keyCode==SWT.ARROW_UP) {
					moveUp();
					e.doit = false;
				} else if (e.keyCode==SWT.ARROW_DOWN) {
					moveDown();
					e.doit = false;
				} else if (e.keyCode==SWT.DEL) {
					delete();
					e.doit = false;
				}
			}
		});
		table.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				enableButtons();
			}
		});
		table.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseDoubleClick(MouseEvent e) {
				// Double-click loads the first selected row back into the inputs for editing;
				// column 1 is blank when the label equals the parameter, so resubmitting keeps
				// that default and then triggers the overwrite prompt in addParam.
				TableItem[] items = table.getSelection();
				if (items==null ||
					items.length==0) {
					return;
				}
				
				String val = items[0].getText(0);
				if (val.startsWith(filterIndent)) val = val.substring(filterIndent.length());
				textCombo.setText(val);
				textLabel.setText(items[0].getText(1));
				textCombo.setFocus();
				filterList();
			}
		});
		table.setHeaderVisible(true);
		table.setLinesVisible(true);
		GridData gd = new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1);
		gd.heightHint = 123;
		table.setLayoutData(gd);
		
		// Clicking the already sorted column advances its direction through getNextDir, while
		// clicking the other column restarts at SORT_ASC; the previous column keeps its stored
		// direction in its data.
		SelectionAdapter columnSelectionListener = new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// get the clicked column and the previously sorted column
				final TableColumn column = (TableColumn)e.widget;
				final TableColumn oldColumn = table.getSortColumn();
				table.setSortColumn(column);
				
				if (oldColumn==column) {
					// same column, go to the next direction
					setSortDir(column, getNextDir(column));
				} else {
					// new column, ascending order
					setSortDir(column, SORT_ASC);
				}
				
				sortData();
			}
		};
		
		tblclmnParameterName = new TableColumn(table, SWT.LEFT);
		tblclmnParameterName.setResizable(false);
		tblclmnParameterName.setText("Creo Parameter");
		tblclmnParameterName.addSelectionListener(columnSelectionListener);
		
		tblclmnMapName = new TableColumn(table, SWT.LEFT);
		tblclmnMapName.setResizable(false);
		tblclmnMapName.setText("Label/Mapped Parameter Name");
		tblclmnMapName.addSelectionListener(columnSelectionListener);
		
		noteLabel = new Label(this, SWT.NONE);
		GridData gridData_2 = new GridData(SWT.LEFT, SWT.CENTER, false, false, 2, 1);
		noteLabel.setLayoutData(gridData_2);
		noteLabel.setSize(323, 14);
		noteLabel.setFont( SWTResourceManager.getFont("Arial", 8, SWT.NORMAL) );
		noteLabel.setText("$name = Nitro-BOM Request Parameters");
		
		new Label(this, SWT.NONE);
		new Label(this, SWT.NONE);
		new Label(this, SWT.NONE);

	}

	@Override
	protected void checkSubclass() {
		// Disable the check that prevents subclassing of SWT components
	}
	
	/**
	 * Checks run in order: a blank parameter is ignored silently, a blank label defaults to the
	 * parameter, a $-name must exactly equal a VARIABLE_PARAMS entry, and ignore-list or
	 * special-list names are rejected case-insensitively. For example ("DESC", "") is stored as
	 * DESC→DESC and displays with an empty second column.
	 */
	private void addParam(String param, String label) {
		if (param==null || param.trim().length()==0) {
			return;
		}

		if (label==null) label = "";
		param = param.trim();
		label = label.trim();
		if (label.length()==0) label = param;
		
		// only enforce variable parameters
		if (param.startsWith("$")) {
			boolean found = false;
			for (String alias : INitroBom.VARIABLE_PARAMS) {
				if (alias.equals(param)) {
					found = true;
					break;
				}
			}
			if (!found) {
				NitroUiUtilities.errorStatic("Parameter error", "Invalid variable parameter");
				return;
			}
		}
		
		if (isIgnoreParam(param)) {
			NitroUiUtilities.errorStatic("Parameter error", "Not allowed to add a PTC special parameter name");
			return;
		}
		
		if (isSpecialParam(param)) {
			NitroUiUtilities.errorStatic("Parameter error", "Not allowed to add a Nitro-BOM special parameter name");
			return;
		}
		
		// Duplicates are found by exact, case-sensitive equality; answering No leaves both the
		// list and the input fields untouched.
		boolean existing = false;
		int size = localMap.size();
		for (int i=0; i<size; i++) {
			if (localMap.get(i).getParam().equals(param)) {
				existing = true;

				MessageBox msg = new MessageBox(this.getShell(), SWT.SYSTEM_MODAL | SWT.ICON_QUESTION | SWT.YES | SWT.NO);
				msg.setText("CONFIRM OVERWRITE");
				msg.setMessage("A Parameter Map for '" + param + "' already exists.\n\nDo you want to overwrite it?");
				if (msg.open()!=SWT.YES) {
					return;
				} else {
					// Overwriting replaces the entry in place, so the mapping keeps its position
					// in the order.
					localMap.set(i, new ParamMapItem(param,label));
					break;
				}
			}
		}
		if (!existing) {
			localMap.add(new ParamMapItem(param,label));
		}
		textCombo.setText("");
		textLabel.setText("");
		refreshList();
	}

	/**
	 * A null config or null map leaves the panel empty because clear has already run, and clear
	 * does not touch the checkbox. Entries with a null parameter are dropped since later code
	 * calls getParam().equals, and the remaining item objects are the ones fillConfig later hands
	 * back.
	 */
	public void init(BomConfig config) {
		clear();
		if (config==null) return;
		
		btnApplyMapOn.setSelection(config.isApplyExportMap());
		
		List<ParamMapItem> map = config.getParamMap();
		if (map==null) return;
		localMap.clear();
		for (ParamMapItem item : map) {
			if (item.getParam()==null) continue;
			localMap.add(item);
		}
		
		refreshList();
	}

	/**
	 * removeAll also drops the table selection, which is why moveUp and moveDown reselect rows
	 * after calling this.
	 */
	private void refreshList() {
		table.removeAll();
		for (ParamMapItem map : localMap) {
			newTableItem(map);
		}
		filterList();
	}
	
	private TableItem newTableItem(ParamMapItem map) {
		TableItem item = new TableItem(table, SWT.NONE);
		item.setText(0, map.getParam());
		// A label equal to its parameter is treated as no label and shown blank; setData keeps the
		// ParamMapItem on the row.
		if (map.getParam().equals(map.getLabel())) {
			item.setText(1, "");
		} else {
			item.setText(1, map.getLabel());
		}
		item.setData(map);
		return item;
	}
	
	/**
	 * A row is highlighted only when at least one field has text and every non-empty field is a
	 * case-insensitive substring of its column. For example, combo "QT" with an empty label
	 * highlights "$QTY" and shows it as "  $QTY". Rows with a default label have a blank column 1,
	 * so any label text excludes them. Both fields empty highlights nothing.
	 */
	private void filterList() {
		String paramFilter = textCombo.getText().trim().toUpperCase();
		String paramLabel = textLabel.getText().trim().toUpperCase();
		for (TableItem item : table.getItems()) {
			boolean foundParam = false;
			if (paramFilter.length()==0 &&
				paramLabel.length()==0) {
				
				foundParam = false;
			} else if (paramFilter.length()>0 &&
					   item.getText(0).toUpperCase().indexOf(paramFilter)<0) {
				
				foundParam = false;
			} else if (paramLabel.length()>0 &&
					   item.getText(1).toUpperCase().indexOf(paramLabel)<0) {

				foundParam = false;
			} else {
				foundParam = true;
			}

			String paramName = item.getText(0);
			if (foundParam) {
				item.setForeground(normalColor);
				item.setBackground(lightGreenBackground);
				if (!paramName.startsWith(filterIndent)) {
					paramName = filterIndent + paramName;
					item.setText(0, paramName);
				}
			} else {
				item.setForeground(normalColor);
				item.setBackground(normalBackground);
				if (paramName.startsWith(filterIndent)) {
					paramName = paramName.substring(filterIndent.length());
					item.setText(0, paramName);
				}
			}
		}
		btnClear.setEnabled(paramFilter.length()>0 || paramLabel.length()>0);
	}

	/**
	 * Fill in a BomConfig object with the UI values.
	 * @param config
	 */
	public void fillConfig(BomConfig config) {
		if (config==null) return;
		
		// ===============================
		// Map
		// ===============================
		config.setApplyExportMap(btnApplyMapOn.getSelection());
		config.clearParamMap();
		for (ParamMapItem item : localMap) {
			config.addParamMapValue(item);
		}
	}
	
	/**
	 * Clear the values from the UI
	 */
	public void clear() {
		textCombo.setText("");
		textLabel.setText("");
		localMap.clear();
		refreshList();
		enableButtons();
	}
	
	/**
	 * Enable or disable the manipulation buttons based on what is currently
	 * selected
	 */
	public void enableButtons() {
		int[] sel = table.getSelectionIndices();
		if (sel==null ||
			sel.length==0) {
			btnUp.setEnabled(false);
			btnDown.setEnabled(false);
			btnDelete.setEnabled(false);
		} else {
			// 999999 acts as a start value above any row index. For example, with 5 rows and
			// selection {1,4}, top is 1 and bottom is 4, so Up is enabled and Down is disabled.
			int top = 999999;
			int bottom = -1;
			for (int x : sel) {
				if (x < top) top = x;
				if (x > bottom) bottom = x;
			}
			btnUp.setEnabled(top>0);
			btnDown.setEnabled(bottom<table.getItemCount()-1);
			btnDelete.setEnabled(true);
		}
	}
	
	/**
	 * Move the selected table items up one
	 * @return New selection indices or null if action was not taken
	 */
	public int[] moveUp() {
		int[] sel = table.getSelectionIndices();
		if (sel==null ||
			sel.length==0) {
			return null;
		}
		int top = 999999;
		
		// find the top-most parameter
		for (int x : sel) {
			if (x < top) top = x;
		}
		if (top==0) return null; // top of the list, no move
		
		int offset = top - 1;
		
		// move the selected parameters
		for (int i=0; i<sel.length; i++) {
			int fromIndex = sel[i];
			ParamMapItem value = localMap.get(fromIndex);
			localMap.remove(fromIndex);
			localMap.add(offset, value);
			
			// keep track of the new item indices
			sel[i] = offset++;
		}
		refreshList();
		table.setSelection(sel);
		enableButtons();
		return sel;
	}
	
	/**
	 * Move the selected table items down one
	 * @return New selection indices or null if action was not taken
	 */
	public int[] moveDown() {
		// Mirrors moveUp from the bottom, walking the selection backwards. Trace A B C D E with
		// {0,2}: offset 3, C goes to 3 giving A B D C E, then A goes to 2 giving B D A C E, and
		// the new selection is {2,3}.
		int[] sel = table.getSelectionIndices();
		if (sel==null ||
			sel.length==0) {
			return null;
		}
		int bottom = -1;
		
		// find the bottom-most parameter
		for (int x : sel) {
			if (x > bottom) bottom = x;
		}
		if (bottom==table.getItemCount()-1) return null; // end of the list, no move
		
		int offset = bottom + 1;
		
		// move the selected parameters
		for (int i=sel.length-1; i>=0; i--) {
			int fromIndex = sel[i];
			ParamMapItem value = localMap.get(fromIndex);
			localMap.remove(fromIndex);
			localMap.add(offset, value);
			
			// keep track of the new item indices
			sel[i] = offset--;
		}
		refreshList();
		table.setSelection(sel);
		enableButtons();
		return sel;
	}
	
	/**
	 * Delete the table parameters from the selection
	 */
	public void delete() {
		TableItem[] items = table.getSelection();
		if (items==null ||
			items.length==0) {
			return;
		}
		
		for (TableItem item : items) {
			// Rows are matched to localMap by exact parameter text, and only the first matching
			// entry is removed.
			String param = item.getText(0);
			// highlighted rows carry the filter indent
			if (param.startsWith(filterIndent)) param = param.substring(filterIndent.length());
			// Removing inside the for-each is followed immediately by break, so iteration never
			// continues over the modified list.
			for (ParamMapItem map : localMap) {
				if (map.getParam().equals(param)) {
					localMap.remove(map);
					break;
				}
			}
		}
		refreshList();
		enableButtons();
	}
	
	/**
	 * Sort the table data based on the current column and sort order
	 */
	private void sortData() {
		// Get the current sort column
		final TableColumn column = table.getSortColumn();
		if (column==null) return;

		// Get the current sort direction
		int dir = getSortDir(column);
		if (dir==SORT_NONE) return;

		// do the sort
		if (column==tblclmnParameterName) {
			// Sorting reorders localMap itself, so later moves, deletes and fillConfig all work on
			// the sorted order.
			Collections.sort(localMap, new ParamComparator(dir));
		} else if (column==tblclmnMapName) {
			Collections.sort(localMap, new LabelComparator(dir));
		}
		
		// update the screen
		refreshList();
	}
	
	/**
	 * Set the INitroBom service for requesting Creo parameters
	 * @param bomService
	 */
	public void setBomService(INitroBom bomService) {
		this.bom = bomService;
	}

	/**
	 * Start a thread to populate the table with parameters provided by
	 * the BOM service.
	 */
	private void getParameters() {
		if (bom==null) {
			NitroUiUtilities.errorStatic("Unable to get parameters", "No service available to provide parameter list");
			return;
		}
		// The service call runs on this worker thread so the UI does not block while the list is
		// fetched.
		new Thread() {
			@Override
			public void run() {
				try {
					
					// Merging keeps every existing mapping and its label: ignore-list entries are
					// removed, $COMPONENT and $QTY are added if missing, and then each service
					// name that is not special and not yet present is appended with its own name
					// as label.
					final Vector<String> params = bom.getParamList();
					// SWT widgets and localMap may only be touched on the display thread, so the
					// list update and table rebuild are run with syncExec.
					getDisplay().syncExec( new Runnable() {
						public void run() {
							removeIgnoreParameters();
							
							// pre-add special parameter fields
							addParameter("$COMPONENT");
							addParameter("$QTY");
							
							if (params==null ||
								params.size()==0) {
								
								// A null or empty list from the service ends the update before the refresh
								// below.
								return;
							}
							
							for (String item : params) {
								if (isSpecialParam(item)) continue; // skip reserved words
								addParameter(item);
							}
							refreshList();
						}
					});
				} catch (Throwable e) {
					// Catches failures from the service call or from the merge run through
					// syncExec.
					NitroUiUtilities.errorStatic("Get Parameter List error", e);
					e.printStackTrace();
				}
			}
			
			// Presence is tested case-insensitively, unlike the exact test in addParam, so a
			// service name differing only in case from an existing entry is not added.
			private void addParameter(String param) {
				// check to see if the parameter is already in the list
				boolean found = false;
				for (ParamMapItem item : localMap) {
					if (item.getParam().equalsIgnoreCase(param)) {
						found = true;
						break;
					}
				}
				
				if (!found) {
					localMap.add(new ParamMapItem(param, param));
				}
			}
			
			private void removeIgnoreParameters() {
				// check to see if the parameter is in the ignore list
				int size = localMap.size();
				for (int i=0; i<size; i++) {
					if (isIgnoreParam(localMap.get(i).getParam())) {
						localMap.remove(i);
						size--;
						// Stepping i back after a removal re-examines the entry that shifted into
						// the freed slot.
						i--;
					}
				}
			}
			
		}.start();
	}
	
	private void setSortDir(TableColumn column, int dir) {
		// Stores the direction in the column's generic data slot; getSortDir treats anything that
		// is not an Integer, including null, as SORT_NONE.
		column.setData( (Integer)dir );
	}
	
	private int getSortDir(TableColumn column) {
		Object data = column.getData();
		if (data!=null && data instanceof Integer) {
			return ((Integer)data).intValue();
		}
		return SORT_NONE;
	}

	private int getNextDir(TableColumn column) {
		// The parameter column cycles ASC, DESC, ASC. The label column cycles ASC, DESC,
		// ASC_LABEL, DESC_LABEL, ASC, inserting the two label-grouped orders. Any other case
		// yields SORT_NONE, which makes sortData skip sorting.
		int dir = getSortDir(column);
		if (dir==SORT_NONE) return SORT_ASC;
		if (dir==SORT_ASC) return SORT_DESC;
		if (dir==SORT_ASC_LABEL) return SORT_DESC_LABEL;
		if (dir==SORT_DESC_LABEL) return SORT_ASC;
		if (dir==SORT_DESC) {
			if (column==tblclmnParameterName) {
				return SORT_ASC;
			} else if (column==tblclmnMapName) {
				return SORT_ASC_LABEL;
			}
		}
		return SORT_NONE;
	}
	
	private class ParamComparator implements Comparator<ParamMapItem> {
		int dir = 0;
		public ParamComparator(int dir) {
			this.dir = dir;
		}
		@Override
		public int compare(ParamMapItem o1, ParamMapItem o2) {
			int val = o1.getParam().compareTo(o2.getParam());
			// Uses String's case-sensitive natural order; any direction other than SORT_ASC
			// reverses it.
			return val * ((dir==SORT_ASC)?1:-1);
		}
	}
	
	/**
	 * Compare based on label/map-name
	 */
	private class LabelComparator implements Comparator<ParamMapItem> {
		int dir = 0;
		public LabelComparator(int dir) {
			this.dir = dir;
		}
		@Override
		public int compare(ParamMapItem o1, ParamMapItem o2) {
			// In the plain directions the stored label is compared, so unlabelled rows, whose
			// label equals the parameter, sort among labelled ones by name.
			if (dir==SORT_ASC || dir==SORT_DESC) {
				int val = o1.getLabel().compareTo(o2.getLabel());
				return val * ((dir==SORT_ASC)?1:-1);
			}
			
			String label1 = o1.getLabel();
			if (label1.equals(o1.getParam())) label1 = "";
			String label2 = o2.getLabel();
			if (label2.equals(o2.getParam())) label2 = "";
			
			// In the label modes a label equal to its parameter counts as empty. Two unlabelled
			// rows compare by parameter, two labelled rows compare by label, and a mixed pair
			// compares with the sign flipped. With SORT_ASC_LABEL, (A,A), (B,X), (C,Y) sorts as B,
			// C, A, while SORT_DESC_LABEL puts unlabelled rows first.
			if (label1.length()==0 &&
				label2.length()==0) {
				
				int val = o1.getParam().compareTo(o2.getParam());
				return val * ((dir==SORT_ASC_LABEL)?1:-1);
			} else {
				if (label1.length()>0 &&
					label2.length()>0) {
					int val = label1.compareTo(label2);
					return val * ((dir==SORT_ASC_LABEL)?1:-1);
				} else {
					// sort unchanged items later in the list
					int val = label1.compareTo(label2);
					return -val * ((dir==SORT_ASC_LABEL)?1:-1);
				}
			}
		}
	}
	
	/**
	 * Determine if a parameter is in the ignore list (PTC). Case insensitive.
	 * @param param Parameter name
	 * @return True if parameter is in the list
	 */
	public static boolean isIgnoreParam(String param) {
		// A null list is treated as empty. A null param also yields false, since
		// equalsIgnoreCase(null) returns false.
		if (INitroBom.IGNORE_PARAMS==null) return false;
		for (String item : INitroBom.IGNORE_PARAMS) {
			if (item.equalsIgnoreCase(param)) return true;
		}
		return false;
	}
	
	/**
	 * Determine if a parameter is in the Nitro-BOM special parameter list. Case insensitive.
	 * @param param Parameter name
	 * @return True if parameter is in the list
	 */
	public static boolean isSpecialParam(String param) {
		// Same rules as isIgnoreParam: a null list or a null name yields false, and matching
		// ignores case.
		if (INitroBom.SPECIAL_PARAMS==null) return false;
		for (String item : INitroBom.SPECIAL_PARAMS) {
			if (item.equalsIgnoreCase(param)) return true;
		}
		return false;
	}


}
