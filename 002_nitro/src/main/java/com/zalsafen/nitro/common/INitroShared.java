package com.zalsafen.nitro.common;

/**
 * Members shared by the product services (BOM, CELL, PROGRAM).
 */
public interface INitroShared extends INitroStatusSender {

	public ProductValues getProductData();

	public String getName();

	public void addDebugListener(NitroStatusListener l);

	public void removeDebugListener(NitroStatusListener l);

	/**
	 * Stop the service process, if there is one.
	 */
	public default void killServer() {
	}
}
