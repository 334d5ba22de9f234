/*
 * Supplies the fixed licensing description of the Nitro-CELL freemium product: code, term,
 * version, images, purchase URL and key bytes. The values object is built on the first
 * getProductValues call and cached in a static field, so every instance returns that same object.
 */
package com.zalsafen.nitro.nitrocell.deff;

import com.zalsafen.nitro.common.ProductValues;
import com.zalsafen.nitro.nitrocell.common.internal.INitroCellProduct;

import java.net.URL;

import org.apache.commons.codec.binary.Base64;

public class NitroCellProduct implements INitroCellProduct {

	public static final String PRODUCT = "Lzrzf0wlALmey2Z0E8yv";
	private static ProductValues		productValues = null;
	private String key = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQC9v4QuwQ+6tDR8l+XUyywWG5hn7nSLtH7/HSFBrEFYermIDKII1lQehqM+hKXF5UfYvpsDcuOR6mjjT/G/vXR+WZwiqOZEPqSrMFQ1ilh2/YgLmlMUPSVcYLqkecAm3t2RJ+37UKD2moNWhcERJ3CNYgplFEL9nVe7moqb8q9JBQIDAQAB";
	
	public ProductValues getProductValues() {
		// Built only on the first call; later calls return the cached object unchanged.
		if(productValues==null) {
			productValues = new ProductValues();
			// 3650 days is ten 365-day years.
			productValues.setDefaultDays(3650);
			productValues.setDefaultLicenseType("D");
			productValues.setProductCode(PRODUCT);
			productValues.setProductDesc("Nitro-CELL Freemium");
			productValues.setAppName("nitro");
			productValues.setVersionMajor("8.1");
			productValues.setVersionMinor("2");
			productValues.setLicenseeCode("SLI");
			// Must follow setLicenseeCode because the source is read back from it, giving
			// "LIC-SLI".
			productValues.setSource("LIC-" + productValues.getLicenseeCode());

			productValues.setAutoRenew(false);
			productValues.setFreemium(true);
	
			// The leading slash resolves from the classpath root; getResource yields null if the
			// image is absent.
			productValues.setImageLocation(this.getClass().getResource("/images/NitroCell 64 Icon.png"));
			productValues.setPurchaseURL("http://store.vendor.example/Nitro-CELL?lmemail=%EMAIL%");
			productValues.setShellImageLocations(new URL[] { 
					this.getClass().getResource("/images/nc32_16.png"),
					this.getClass().getResource("/images/nc32_24.png"),
					this.getClass().getResource("/images/nc32_32.png"),
					this.getClass().getResource("/images/nc32_48.png")  });

			// Stores the decoded bytes, not the Base64 text.
			byte[] keyBytes = Base64.decodeBase64(key.getBytes());
			productValues.setKey(keyBytes);
		}
		return productValues;
	}

	@Override
	public String getProductCode() {
		return PRODUCT;
	}
	
}
