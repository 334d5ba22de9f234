package com.zalsafen.nitro.common;

/**
 * Listener interface for receiving DataChangeEvents when data is modified.
 * 
 */
public interface DataChangeListener {

	/**
	 * This event is triggered when a data change occurs.
	 * 
	 * @param event The event variable is a data object containing the event information
	 */
	public void dataChanged(DataChangeEvent event);
}
