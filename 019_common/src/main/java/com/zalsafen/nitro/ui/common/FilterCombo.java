/*
 * Makes an SWT Combo filter its drop-down list as the user types. All items live in masterList,
 * with uppercase copies at the same positions in upperList. The overridden add, remove, set and
 * get methods work on these lists by master index, and each change calls filterList to rebuild the
 * native list with only the items whose uppercase text contains keySequence. The key listener
 * builds keySequence from letters and digits typed within timeoutMillis of each other and then
 * opens the drop-down. getSelectionIndex and select translate between native list positions and
 * master positions.
 */
package com.zalsafen.nitro.ui.common;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;

public class FilterCombo extends Combo {
	
	/**
	 * upperList must stay the same length and order as masterList, since filterList reads both by
	 * the same index. Both lists are null until the first add or setItems, and removeAll sets them
	 * back to null.
	 */
	private List<String> masterList = null;
	private List<String> upperList = null;
	private int timeoutMillis = 1000;
	/**
	 * Held in uppercase, so matching ignores case. It is reset only on the next qualifying key
	 * press after the timeout, so items added in the meantime are still filtered by the last
	 * sequence.
	 */
	private String keySequence = "";
	
	public FilterCombo(Composite parent, int style) {
		super(parent, style);
		
		addKeyListener(new KeyAdapter() {
			private long sequenceTimeOut = 0;
			
			@Override
			public void keyPressed(KeyEvent e) {
				// only letters and digits extend the filter sequence
				if (!Character.isLetterOrDigit(e.character))
					return;
				
				long now = System.currentTimeMillis();
				// A gap longer than timeoutMillis starts a new sequence. Typing a then b within
				// one second gives AB, which matches Cabin because CABIN contains AB; typing b two
				// seconds after a gives just B.
				if (now > sequenceTimeOut)
					keySequence = "";
				keySequence += Character.toUpperCase(e.character);
				sequenceTimeOut = now + timeoutMillis;
				System.out.println("sequence: " + keySequence);
				
				filterList();
				if (masterList != null) {
					// The visible row count comes from the full list size, capped at 10, not from
					// how many items passed the filter.
					FilterCombo.super.setVisibleItemCount(Math.min(masterList.size(), 10));
					FilterCombo.super.setListVisible(true);
				}
			}
		});
	}
	
	/**
	 * SWT rejects subclasses of widgets such as Combo unless checkSubclass is overridden; this
	 * empty override lets FilterCombo be created.
	 */
	@Override
	protected void checkSubclass() {
		/* Disable the subclass check */
	}
	
	/**
	 * The native list is cleared first, so with no items it ends empty. An empty sequence shows
	 * every item in master order.
	 */
	private void filterList() {
		super.removeAll();
		
		if (masterList == null)
			return;
		
		int count = masterList.size();
		for (int i = 0; i < count; i++) {
			String item = masterList.get(i);
			if (keySequence == null || keySequence.length() == 0) {
				super.add(item);
			} else {
				String upper = upperList.get(i);
				if (upper.indexOf(keySequence) >= 0) {
					super.add(item);
				}
			}
		}
	}
	
	// Add the entries to the list
	
	private void createLists() {
		if (masterList == null)
			masterList = new ArrayList<String>();
		if (upperList == null)
			upperList = new ArrayList<String>();
	}
	
	@Override
	public void add(String string) {
		createLists();
		
		masterList.add(string);
		upperList.add(string.toUpperCase());
		
		filterList();
	}
	
	public void add(String string, int index) {
		if (index < 0) {
			add(string);
			return;
		}

		createLists();
		
		masterList.add(index, string);
		upperList.add(index, string.toUpperCase());
		
		filterList();
	}
	
	@Override
	public void cut() {
		super.cut();
	}
	
	// Get item entries from the list
	
	@Override
	public String getItem(int index) {
		if (masterList == null)
			return null;
		return masterList.get(index);
	}
	
	@Override
	public int getItemCount() {
		if (masterList == null)
			return 0;
		return masterList.size();
	}
	
	/**
	 * Returns null rather than an empty array when there are no items.
	 */
	public String[] getItems() {
		if (masterList == null || masterList.size() == 0)
			return null;
		
		int count = masterList.size();
		String[] rvals = new String[count];
		for (int i = 0; i < count; i++)
			rvals[i] = masterList.get(i);
		return rvals;
	}
	
	@Override
	public int getSelectionIndex() {
		// the selection index is based off the currently selected item so get that item
		// and then search for it in the master list
		int index = super.getSelectionIndex();
		if (index < 0)
			return index;

		String string = super.getItem(index);
		
		// Maps the visible item back to its master position by its text, so with duplicate strings
		// the first master match is returned.
		return masterList.indexOf(string);
	}
	
	// Search for item entries in the list
	
	@Override
	public int indexOf(String string) {
		if (masterList == null)
			return -1;
		return masterList.indexOf(string);
	}
	
	public int indexOf(String string, int start) {
		if (masterList == null)
			return -1;
		
		int count = masterList.size();
		for (int i = start; i < count; i++) {
			String item = masterList.get(i);
			if (item.equals(string))
				return i;
		}
		
		return -1;
	}
	
	// Remove entries from the list
	
	public void remove(int index) {
		if (index < 0)
			return;
		
		if (masterList != null) {
			masterList.remove(index);
			upperList.remove(index);
		}
		
		filterList();
	}
	
	/**
	 * Removes min(end, count - 1) - start + 1 items, all at position start, since each removal
	 * shifts later items down. For example, start 1 and end 2 on A, B, C, D removes B and then C,
	 * leaving A, D.
	 */
	public void remove(int start, int end) {
		if (masterList != null) {
			int count = masterList.size();
			for (int i = start; i <= end && i < count; i++) {
				masterList.remove(start);
				upperList.remove(start);
			}
		}
		
		filterList();
	}
	
	public void remove(String string) {
		if (masterList != null) {
			int index = masterList.indexOf(string);
			if (index >= 0) {
				masterList.remove(index);
				upperList.remove(index);
			}
		}
		
		filterList();
	}
	
	@Override
	public void removeAll() {
		masterList = null;
		upperList = null;
		
		filterList();
	}
	
	// Selecting items in the list
	
	@Override
	public void select(int index) {
		if (masterList == null)
			return;
		
		if (index < 0) {
			super.select(index);
			return;
		}
		
		// index must be a valid master index. If the item is hidden by the current filter, it is
		// appended to the native list so it can still be selected.
		String string = masterList.get(index);
		
		int superIndex = super.indexOf(string);
		if (superIndex >= 0) {
			super.select(superIndex);
		} else {
			super.add(string);
			super.select(super.getItemCount() - 1);
		}
	}
	
	// Set entries into the list
	
	public void setItem(int index, String string) {
		if (index < 0)
			return;
		
		createLists();
		
		// index must already exist, because List.set throws when it is at or beyond the item
		// count, including on freshly created empty lists.
		masterList.set(index, string);
		upperList.set(index, string.toUpperCase());
		
		filterList();
	}
	
	/**
	 * Elements must not be null, since each one is uppercased.
	 */
	public void setItems(String[] strings) {
		if (strings == null || strings.length == 0) {
			masterList = null;
			upperList = null;
		} else {
			masterList = new ArrayList<String>();
			upperList = new ArrayList<String>();
			for (int i = 0; i < strings.length; i++) {
				masterList.add(strings[i]);
				upperList.add(strings[i].toUpperCase());
			}
		}
		
		filterList();
	}
	
	/**
	 * Returns the live list; changing it directly leaves upperList and the native list out of
	 * step.
	 */
	public List<String> getMasterList() {
		return masterList;
	}

	public int getTimeoutMillis() {
		return timeoutMillis;
	}

	public void setTimeoutMillis(int timeoutMillis) {
		this.timeoutMillis = timeoutMillis;
	}
}
