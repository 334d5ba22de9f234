/*
 * Marker interface adding nothing to INitroLicensedProduct beyond its type.
 */
package com.zalsafen.nitro.nitrobom.common.internal;

import com.zalsafen.nitro.common.INitroLicensedProduct;

public interface INitroBomProduct extends INitroLicensedProduct {
}
