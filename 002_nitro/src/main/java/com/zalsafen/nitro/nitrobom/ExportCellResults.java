package com.zalsafen.nitro.nitrobom;

import java.io.Serializable;

/**
 * Contains flags recording any errors that occurred during a cell export.
 */
public class ExportCellResults implements Serializable {
	/**
	 * Changing this value makes previously serialized instances fail to deserialize.
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * All flags start false, so a new instance reports a successful export with no limits exceeded
	 * until a setter says otherwise.
	 */
	private boolean failed = false;
	private boolean exceededMaxItems = false;
	private boolean exceededMaxParamMap = false;
	
	/**
	 * Returns true if the export failed
	 * @return true if the export failed
	 */
	public boolean isFailed() {
		return failed;
	}
	public void setFailed(boolean failed) {
		this.failed = failed;
	}
	
	/**
	 * Returns true if the export exceeded the maximum number of items
	 * @return true if the export exceeded the maximum number of items
	 */
	public boolean isExceededMaxItems() {
		return exceededMaxItems;
	}
	public void setExceededMaxItems(boolean exceededMaxItems) {
		this.exceededMaxItems = exceededMaxItems;
	}
	
	/**
	 * Returns true if the export exceeded the maximum size of the parameter map
	 * @return true if the export exceeded the maximum size of the parameter map
	 */
	public boolean isExceededMaxParamMap() {
		return exceededMaxParamMap;
	}
	public void setExceededMaxParamMap(boolean exceededMaxParamMap) {
		this.exceededMaxParamMap = exceededMaxParamMap;
	}
}
