/*
 * Registers the Nitro-CELL socket client as a bundle service. On activation it takes the imported
 * product service, builds a NitroCellSocket named after the product's app name, and exports that
 * one object under two interfaces, but only on the socket server. The static instance and product
 * handler let NitroCellSocket read product data. The getters return null until activate has stored
 * the handler.
 */
package com.zalsafen.nitro.nitrocell.socket;

import com.zalsafen.nitro.common.INitroStatusSender;
import com.zalsafen.nitro.common.ProductValues;
import com.zalsafen.nitro.nitrocell.common.internal.INitroCell;
import com.zalsafen.nitro.nitrocell.common.internal.INitroCellProduct;
import com.zalsafen.nitro.socket.SocketUtil;

import org.eclipse.soda.sat.core.framework.BaseBundleActivator;

/**
 * NitroCell Activator class that controls the plug-in life cycle
 * 
 */

public class NitroCellActivator extends BaseBundleActivator 
{
    // The shared instance
	public static NitroCellActivator thisInstance = null;
	private static INitroCellProduct productHandler = null;
	NitroCellSocket wrapper = null;
	
	/**
	 * The constructor
	 */
	public NitroCellActivator() 
	{
		// Each construction overwrites the static, so NitroCellSocket.getProductData reaches the
		// most recently constructed activator.
		thisInstance = this;
	}

	protected void activate() 
	{
		System.out.println("Activating nitrocell client");
        
        // The service name matches the one listed by getImportedServiceNames, and the result is
        // kept in a static field so the getters below can use it.
        productHandler = (INitroCellProduct)getImportedService(INitroCellProduct.class.getName());
        wrapper = new NitroCellSocket(productHandler.getProductValues().getAppName());
		
        // Only a return value of exactly 1 counts as running on the socket server. Otherwise the
        // wrapper is built but nothing is exported.
        if( SocketUtil.isOnSocketServer() == 1 )
        {
        	// only export the services when running on the socket server
        	addExportedService( INitroCell.class.getName(), wrapper, null );
            addExportedService( INitroStatusSender.class.getName(), wrapper, null );
        }
	}

	protected void deactivate() 
	{
		// Only the wrapper is cleared here. The static productHandler keeps its value, so the
		// getters still answer after deactivation.
		wrapper = null;
	}

	protected String[] getImportedServiceNames() 
	{
		String[] importedServices = { INitroCellProduct.class.getName() };
		return importedServices;
	}
	
	public ProductValues getProductData()
	{
		if( productHandler == null )
			return null;
		return productHandler.getProductValues();
	}
	
	public String getProductCode()
	{
		if( productHandler == null )
			return null;
		return productHandler.getProductCode();
	}
}
