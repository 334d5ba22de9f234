/*
 * Bundle activator that builds one NitroCell engine, gives it the imported JShell provider and
 * spreadsheet service, and, depending on the socket server mode, registers it and a
 * CellCallHandler as OSGi services. The engine, product service and handler sit in static fields,
 * so getCellImpl and the product getters reach them without a service lookup, and they give null
 * until activate has run.
 */
package com.zalsafen.nitro.nitrocell.internal;

import com.zalsafen.lm.loaders.LoaderUtil;
import com.zalsafen.nitro.common.INitroStatusSender;
import com.zalsafen.nitro.common.ProductValues;
import com.zalsafen.nitro.jlink.intf.IJShellProvider;
import com.zalsafen.nitro.nitrocell.CellCallHandler;
import com.zalsafen.nitro.nitrocell.common.internal.INitroCell;
import com.zalsafen.nitro.nitrocell.common.internal.INitroCellProduct;
import com.zalsafen.nitro.socket.INitroCallHandler;
import com.zalsafen.nitro.socket.SocketUtil;
import com.zalsafen.spreadsheet.ISpreadsheetService;

import org.eclipse.soda.sat.core.framework.BaseBundleActivator;

/**
 * Starts the Nitro-CELL engine once the CAD connector, the product and the spreadsheet service are
 * there, and offers it in-process (mode 0) or to the socket service (mode 2).
 */
public class NitroCellActivator extends BaseBundleActivator {
	/**
	 * Set by the constructor, so it refers to the most recently created activator.
	 */
	public static NitroCellActivator thisInstance = null;

	private static INitroCellProduct productHandler = null;
	private static NitroCell engine = null;
	private static CellCallHandler handler = null;

	public NitroCellActivator() {
		super();
		thisInstance = this;
	}

	protected void activate() {
		System.out.println("Activating nitrocell core");
		try {
			// Get an instance of the lmloader interface
			LoaderUtil.getLoader(getClass().getClassLoader(), getBundleContext());
		}
		catch (Exception e) {
			// A loader failure is only printed; activation goes on and the engine is still built.
			e.printStackTrace();
		}

		productHandler = (INitroCellProduct) getImportedService(INitroCellProduct.class.getName());
		engine = new NitroCell();
		engine.setJShellProvider((IJShellProvider) getImportedService(IJShellProvider.class.getName()));
		engine.setSpreadsheetService((ISpreadsheetService) getImportedService(ISpreadsheetService.class.getName()));

		// the services are only exported for socket server modes 0 and 2
		int externalHost = SocketUtil.isOnSocketServer();
		if (externalHost==0 || externalHost==2) {
			// The one engine object is registered under both INitroCell and INitroStatusSender, so
			// both services share its state.
			addExportedService(INitroCell.class.getName(), engine, null);
			addExportedService(INitroStatusSender.class.getName(), engine, null);

			handler = new CellCallHandler();
			addExportedService(INitroCallHandler.class.getName(), handler, null);
		}
	}

	protected void deactivate() {
		// Only the engine is cleared: getCellImpl gives null afterwards, while the product getters
		// still use the old product service.
		engine = null;
	}

	/**
	 * These three names are the services activate reads with getImportedService.
	 */
	protected String[] getImportedServiceNames() {
		return new String[] { IJShellProvider.class.getName(), INitroCellProduct.class.getName(), ISpreadsheetService.class.getName() };
	}

	/**
	 * @return the Nitro-CELL engine
	 */
	public static INitroCell getCellImpl() {
		return engine;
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
