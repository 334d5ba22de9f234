/*
 * Bundle activator that looks up the imported INitroBomProduct service and builds a NitroBomSocket
 * client named after that product's app name. Only on the socket server, it exports the product
 * handler as the licensed-product service and the socket client as both the BOM and status-sender
 * services.
 */
package com.zalsafen.nitro.nitrobom.socket;

import com.zalsafen.nitro.common.INitroLicensedProduct;
import com.zalsafen.nitro.common.INitroStatusSender;
import com.zalsafen.nitro.common.ProductValues;
import com.zalsafen.nitro.nitrobom.common.internal.INitroBom;
import com.zalsafen.nitro.nitrobom.common.internal.INitroBomProduct;
import com.zalsafen.nitro.socket.SocketUtil;

import org.eclipse.soda.sat.core.framework.BaseBundleActivator;

/**
 * Activator class for the OSGi bundle that exports the Nitro-BOM socket client services
 */
public class NitroBomActivator extends BaseBundleActivator {
	
	/**
	 * Set by the constructor so that NitroBomSocket.getProductData can reach the product handler
	 * without a reference being passed in.
	 */
	public static NitroBomActivator thisInstance =  null;
	
	INitroBomProduct productHandler = null;
	NitroBomSocket wrapper = null;
	
	public NitroBomActivator () {
		thisInstance = this;
	}
	
	protected void activate () {
		System.out.println("Activating nitrobom socket client");
		// Relies on the framework having resolved the service named in getImportedServiceNames
		// before activate runs.
		productHandler = (INitroBomProduct)getImportedService(INitroBomProduct.class.getName());
		wrapper = new NitroBomSocket(productHandler.getProductValues().getAppName());
		
		// only export the services when running on the socket server
		if (SocketUtil.isOnSocketServer() == 1) {
			addExportedService(INitroLicensedProduct.class.getName(), productHandler, null);
			addExportedService(INitroBom.class.getName(), wrapper, null);
			addExportedService(INitroStatusSender.class.getName(), wrapper, null);
		}
	}

	protected void deactivate() {
		productHandler = null;
		wrapper = null;
	}
	
	protected String[] getImportedServiceNames() {
		return new String[] { INitroBomProduct.class.getName() };
	}
	
	public ProductValues getProductData() {
		// Returns null before activation and after deactivate has cleared the handler.
		if(productHandler == null) return null;
		return productHandler.getProductValues();
	}
	
	public String getProductCode() {
		if(productHandler == null) return null;
		return productHandler.getProductCode();
	}
}
