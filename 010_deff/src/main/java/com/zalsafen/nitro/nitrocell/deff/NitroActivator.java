/*
 * When the bundle starts, it creates one NitroCellProduct and exports that same object under both
 * the licensed-product and cell-product interface names, so a lookup by either name reaches it.
 * Deactivation clears the static reference.
 */
package com.zalsafen.nitro.nitrocell.deff;

import com.zalsafen.nitro.common.INitroLicensedProduct;
import com.zalsafen.nitro.nitrocell.common.internal.INitroCellProduct;

import org.eclipse.soda.sat.core.framework.BaseBundleActivator;

public class NitroActivator extends BaseBundleActivator {

	private static INitroCellProduct productHandler = null;

	@Override
	protected void activate() {
		System.out.println("Activating nitrocell def");
		// The handler must exist before exportServices runs, because both exports pass it;
		// otherwise null would be exported.
		productHandler = new NitroCellProduct();
		importServices();
		exportServices();
	}

	public void importServices() {
	}

	public void exportServices() {
		addExportedService(INitroLicensedProduct.class.getName(), productHandler, null);
		addExportedService(INitroCellProduct.class.getName(), productHandler, null);
	}

	@Override
	protected void deactivate() {
		productHandler = null;
	}

}
