/*
 * Supplies fixed licensing values for the BOM product, with a ten-year default licence of type D.
 * The values are built lazily once and shared by every instance, while the product code is also
 * returned directly from the constant.
 */
package com.zalsafen.nitro.nitrobom.deff;

import com.zalsafen.nitro.common.ProductValues;
import com.zalsafen.nitro.nitrobom.common.internal.INitroBomProduct;

/**
 * Contains the licensing information for the Nitro-BOM product. It carries no product key: none
 * is part of the project.
 */
public class NitroBomProduct implements INitroBomProduct {

	/**
	 * The product code, the one the BOM tab (BomTabProvider.DEFAULT_PRODUCT) checks its licence
	 * with while no BOM service is bound.
	 */
	public static final String PRODUCT = "cp90Tjs8a03lCg092Au";

	/**
	 * Static, so values built through one instance are the values every other instance returns.
	 */
	private static ProductValues productValues = null;

	@Override
	public ProductValues getProductValues() {
		// Built once and cached in a static field, so every instance returns the same values.
		if (productValues == null) {
			productValues = new ProductValues();
			// 3650 days is ten years of 365 days each.
			productValues.setDefaultDays(3650);
			productValues.setDefaultLicenseType("D");
			productValues.setProductCode(PRODUCT);
			productValues.setProductDesc("Nitro-BOM");
			// the launcher the socket client starts the service process with
			productValues.setAppName("nitro");
			// full version "1.0g", as the Nitro-BOM-1.0g install folder
			productValues.setVersionMajor("1");
			productValues.setVersionMinor("0g");
			productValues.setLicenseeCode("SLI");
			// Built from the licensee code set just above, so the source becomes LIC-SLI.
			productValues.setSource("LIC-" + productValues.getLicenseeCode());
			productValues.setAutoRenew(false);
		}
		return productValues;
	}

	@Override
	public String getProductCode() {
		// Returns the constant without building or touching the cached values.
		return PRODUCT;
	}

}
