/*
 * Marker interface that adds no members to INitroLicensedProduct.
 */
package com.zalsafen.nitro.nitroprogram.common.internal;

import com.zalsafen.nitro.common.INitroLicensedProduct;

public interface INitroProgramProduct extends INitroLicensedProduct {

}
