/*
 * Supplies one product's licensing description by building a ProductValues object on the first
 * call to getProductValues and caching it in a static field, so every instance shares and returns
 * that same object. The product code constant is used both inside those values and by
 * getProductCode.
 */
package com.zalsafen.nitro.nitroprogram.deff;

import com.zalsafen.nitro.common.ProductValues;
import com.zalsafen.nitro.nitroprogram.common.internal.INitroProgramProduct;

import java.net.URL;

import org.apache.commons.codec.binary.Base64;

/**
 * Contains licensing information for the product and the product's key
 *
 */
public class NitroProgramProduct implements INitroProgramProduct {

	// The product code for this version of Nitro-PROGRAM
	public static final String PRODUCT = "olGfTIlZztphQlsIaJbr";
	
	//Private reference to the product values class containing the license information for this product
	private static ProductValues productValues = null;
	/**
	 * Base64 text that getProductValues decodes into the raw bytes stored as the product key.
	 */
	private String key = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCofdiiPMHIFBzwuvM1COzq683C1AxfNHxYgQHgtO1egoDo9A2Q+32ZmkEsJuOtWparu3gcNT+NBoH8yiINYxfTHsH6QBLw0XB9Ed4X3SrrEK2AktZx6ClZdj8aPfcwUqi7esGRpvbcblkQ5nNedYx3/3HlHu+Hb3kmDs3trLd95QIDAQAB";

	@Override
	public ProductValues getProductValues() {
		// Later calls skip this block and return the cached object unchanged.
		if (productValues==null) {
			productValues = new ProductValues();
			productValues.setDefaultDays(3650);
			productValues.setDefaultLicenseType("D");
			productValues.setProductCode(PRODUCT);
			productValues.setProductDesc("Nitro-PROGRAM Freemium");
			productValues.setAppName("nitro");
			productValues.setVersionMajor("5.1");
			productValues.setVersionMinor("0");
			productValues.setLicenseeCode("SLI");
			// Must follow setLicenseeCode because it reads it back, giving "LIC-SLI".
			productValues.setSource("LIC-"+productValues.getLicenseeCode());
			productValues.setAutoRenew(false);
			productValues.setFreemium(true);
			// getResource returns null when the image is not on the classpath.
			productValues.setImageLocation(getClass().getResource("/images/NitroProgram_48.png"));
			productValues.setPurchaseURL("http://store.vendor.example/Nitro-PROGRAM?lmemail=%EMAIL%");
			productValues.setShellImageLocations(new URL[]{
					getClass().getResource("/images/np32_16.png"),
					getClass().getResource("/images/np32_24.png"),
					getClass().getResource("/images/np32_32.png"),
					getClass().getResource("/images/np32_48.png")
			});
			// Decoding happens only once, when the cache is first filled.
			byte[] bytes = Base64.decodeBase64(key.getBytes());
			productValues.setKey(bytes);
		}
		return productValues;
	}

	@Override
	public String getProductCode() {
		// Returns the constant directly, without building the cached values.
		return PRODUCT;
	}

}
