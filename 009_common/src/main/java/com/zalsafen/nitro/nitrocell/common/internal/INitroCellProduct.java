package com.zalsafen.nitro.nitrocell.common.internal;

import com.zalsafen.nitro.common.INitroLicensedProduct;

/**
 * Licensed product interface for Nitro-CELL.
*/
public interface INitroCellProduct extends INitroLicensedProduct
{
}
