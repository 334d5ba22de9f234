/*
 * Activates the nitroprogram client bundle. On activation it reads the imported product service
 * and builds a NitroProgramSocket named after the product's application. It exports that object as
 * both the program service and the status-sender service, but only when SocketUtil reports a
 * socket server. The constructor stores the instance in a static field so the socket object can
 * fetch product data through it later.
 */
package com.zalsafen.nitro.nitroprogram.socket;

import com.zalsafen.nitro.common.INitroStatusSender;
import com.zalsafen.nitro.common.ProductValues;
import com.zalsafen.nitro.nitroprogram.common.internal.INitroProgram;
import com.zalsafen.nitro.nitroprogram.common.internal.INitroProgramProduct;
import com.zalsafen.nitro.socket.SocketUtil;

import org.eclipse.soda.sat.core.framework.BaseBundleActivator;

public class NitroProgramActivator extends BaseBundleActivator {

	public static NitroProgramActivator thisInstance = null;
    /**
     * This is set only in activate, so both getters below return null until activation has stored
     * the imported service.
     */
    private static INitroProgramProduct 				productHandler = null;
    NitroProgramSocket wrapper = null;

    public NitroProgramActivator() {
		super();
		thisInstance = this;
	}
    
	protected void activate() {
        System.out.println("Activating nitroprogram client");
        productHandler = (INitroProgramProduct)getImportedService(INitroProgramProduct.class.getName());
        wrapper = new NitroProgramSocket(productHandler.getProductValues().getAppName());
        // Export the socket-client services only when running against the socket server
        if (SocketUtil.isOnSocketServer()==1) 
        {
        	addExportedService(INitroProgram.class.getName(),wrapper,null);
            addExportedService(INitroStatusSender.class.getName(),wrapper,null);
        }
	}

	protected void deactivate() {
		wrapper = null;
	}

	protected String[] getImportedServiceNames() {
		return new String[] {INitroProgramProduct.class.getName()};
	}

    public ProductValues getProductData() {
    	if (productHandler == null)
    		return null;
        return productHandler.getProductValues();
    }
    
	public String getProductCode(){
    	if (productHandler == null)
    		return null;
		return productHandler.getProductCode();

	}

}
