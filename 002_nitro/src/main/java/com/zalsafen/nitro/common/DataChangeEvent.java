package com.zalsafen.nitro.common;

import java.util.EventObject;

/**
 * Event passed to DataChangeListener when data is modified.
 */
public class DataChangeEvent extends EventObject {

	private static final long serialVersionUID = 1L;

	/**
	 * @param source the object whose data changed
	 */
	public DataChangeEvent(Object source) {
		super(source);
	}
}
