/*
 * Starts the BOM engine once its three imported services are bound, creating a NitroBom and
 * handing it the shell provider and spreadsheet service. It publishes the engine as the BOM
 * service and the status sender, plus a socket call handler, but only when the socket mode check
 * allows. The engine and product handler sit in static fields, so static getBomImpl and the
 * product lookups reach them without an instance. The constructor stores the activator in
 * thisInstance for callers that need its instance methods.
 */
package com.zalsafen.nitro.nitrobom.internal;

import com.zalsafen.nitro.common.INitroStatusSender;
import com.zalsafen.nitro.common.ProductValues;
import com.zalsafen.nitro.jlink.intf.IJShellProvider;
import com.zalsafen.nitro.nitrobom.BomCallHandler;
import com.zalsafen.nitro.nitrobom.common.internal.INitroBom;
import com.zalsafen.nitro.nitrobom.common.internal.INitroBomProduct;
import com.zalsafen.nitro.socket.INitroCallHandler;
import com.zalsafen.nitro.socket.SocketUtil;
import com.zalsafen.spreadsheet.ISpreadsheetService;

import org.eclipse.soda.sat.core.framework.BaseBundleActivator;

/**
 * Activates the Nitro-BOM engine once the CAD connector, the product values and the spreadsheet
 * service are there, and exports it (with its socket call handler) where the engine runs: without
 * the socket service or on the socket server.
 */
public class NitroBomActivator extends BaseBundleActivator {
	/**
	 * Set by the constructor, so it holds the most recently built activator and stays null until
	 * one exists.
	 */
	public static NitroBomActivator thisInstance = null;

	private static INitroBomProduct productHandler = null;
	private static NitroBom impl = null;

	public NitroBomActivator() {
		super();
		thisInstance = this;
	}

	protected void activate() {
		System.out.println("Activating nitrobom core");
		// getProductData and getProductCode return null until this assignment has run.
		productHandler = (INitroBomProduct) getImportedService(INitroBomProduct.class.getName());
		impl = new NitroBom();
		impl.setJShellProvider((IJShellProvider) getImportedService(IJShellProvider.class.getName()));
		impl.setSpreadsheetService((ISpreadsheetService) getImportedService(ISpreadsheetService.class.getName()));

		// the services are only exported for socket server modes 0 and 2
		int externalHost = SocketUtil.isOnSocketServer();
		if (externalHost == SocketUtil.NON_SVC || externalHost == SocketUtil.SVC_SERVER) {
			addExportedService(INitroBom.class.getName(), impl, null);
			addExportedService(INitroStatusSender.class.getName(), impl, null);
			addExportedService(INitroCallHandler.class.getName(), new BomCallHandler(), null);
		}
	}

	protected void deactivate() {
		impl = null;
	}

	protected String[] getImportedServiceNames() {
		// The base activator calls activate only once every name listed here is bound, so each
		// getImportedService call in activate finds its service.
		return new String[] { IJShellProvider.class.getName(), INitroBomProduct.class.getName(),
				ISpreadsheetService.class.getName() };
	}

	/**
	 * @return the engine, null while the bundle is not active
	 */
	public static NitroBom getBomImpl() {
		return impl;
	}

	public ProductValues getProductData() {
		if (productHandler == null)
			return null;
		return productHandler.getProductValues();
	}

	public String getProductCode() {
		if (productHandler == null)
			return null;
		return productHandler.getProductCode();
	}
}
