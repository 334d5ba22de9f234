package com.zalsafen.nitro.common;

/**
 * A licensed product: its values and licence product code.
 */
public interface INitroLicensedProduct {

	public ProductValues getProductValues();

	public String getProductCode();
}
