package com.zalsafen.nitro.nitroprogram.deff;

import com.zalsafen.nitro.common.INitroLicensedProduct;
import com.zalsafen.nitro.nitroprogram.common.internal.INitroProgramProduct;

import org.eclipse.soda.sat.core.framework.BaseBundleActivator;

/**
 * Used to active the bundle when it's first used.  Most bundle implementations will use this
 * to register services for the bundle, as it's an easy place that gets called before
 * anything else in the bundle.
 *
 */
public class NitroActivator extends BaseBundleActivator {
	
	private static INitroProgramProduct productHandler = null;

	/**
	 * Called when the bundle is started or upon first usage
	 */
	@Override
	protected void activate() {
		System.out.println("Activating nitrocell def");
		// The handler must exist before exportServices runs, because that method registers this
		// field and would otherwise export null.
		productHandler = new NitroProgramProduct();
		importServices();
		exportServices();
	}

	/**
	 * Registers any services required from other bundles
	 */
	public void importServices() {
	}

	/**
	 * Register any services that will be used by other bundles
	 */
	public void exportServices() {
		// The same instance is registered under both interface names, so callers of either service
		// share one object.
		addExportedService(INitroLicensedProduct.class.getName(), productHandler, null);
		addExportedService(INitroProgramProduct.class.getName(), productHandler, null);
	}

	/**
	 * Called when the bundle is being removed from the framework
	 */
	@Override
	protected void deactivate() {
		productHandler = null;
	}

}
