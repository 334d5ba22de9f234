/*
 * Creates one product handler when the bundle starts and registers that same object under the
 * licensed-product and BOM-product interfaces. Licence checks and the BOM engine therefore read
 * identical values, and stopping the bundle drops the static reference.
 */
package com.zalsafen.nitro.nitrobom.deff;

import com.zalsafen.nitro.common.INitroLicensedProduct;
import com.zalsafen.nitro.nitrobom.common.internal.INitroBomProduct;

import org.eclipse.soda.sat.core.framework.BaseBundleActivator;

/**
 * Exports the Nitro-BOM product values when the bundle starts, under both product interfaces.
 */
public class NitroActivator extends BaseBundleActivator {

	private static INitroBomProduct productHandler = null;

	@Override
	protected void activate() {
		System.out.println("Activating nitrobom def");
		// The handler must exist before exportServices runs, because the same instance is
		// registered under both interface names.
		productHandler = new NitroBomProduct();
		exportServices();
	}

	/**
	 * Register any services that will be used by other bundles
	 */
	public void exportServices() {
		// The null argument registers each service without extra service properties.
		addExportedService(INitroLicensedProduct.class.getName(), productHandler, null);
		addExportedService(INitroBomProduct.class.getName(), productHandler, null);
	}

	@Override
	protected void deactivate() {
		productHandler = null;
	}

}
