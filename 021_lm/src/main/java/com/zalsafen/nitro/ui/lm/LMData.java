package com.zalsafen.nitro.ui.lm;

import com.zalsafen.nitro.common.ProductValues;
import com.zalsafen.nitro.common.PropertyHandler;

/**
 * Utility class to shuffle some LM-related data back and forth between persistent storage
 * and a memory cache.
 */
public class LMData {
	private static final String EMAIL = "app.lastEmail";

	private static final String AUTO_RELEASE_LICENSE = "app.autoReleaseLicense";

	private static final String SEEN_TAC = "app.seenTAC";

	/**
	 * Stays null until setProductValues is called. The auto-release and TAC accessors then return
	 * their fallback values and skip writes.
	 */
	private static ProductValues productValues = null;

	/**
	 * Get the last email associated with the Nitro installation. This email
	 * reveals the last license account that was used on this Nitro
	 * installation.
	 */
	@SuppressWarnings("static-access")
	public static String getLastEmail() {
		return PropertyHandler.getValue(productValues.getConfigName(), EMAIL);
	}

	/**
	 * Set the last email associated with the Nitro installation. This email
	 * reveals the last license account that was used on this Nitro
	 * installation.
	 */
	@SuppressWarnings("static-access")
	public static void setLastEmail(String email) {
		PropertyHandler.setValue(productValues.getConfigName(), EMAIL, email);
		// Flush errors are swallowed, so this setter never throws from the flush.
		try {
			PropertyHandler.flush(productValues.getConfigName());
		} catch (Exception ex) {
		}
	}

	/**
	 * Get the auto-release-on-close setting from the configuration file. If the
	 * setting isn't present, the default return value is true.
	 * 
	 * @return Whether the currently checked out license should be released when
	 *         Nitro closes.
	 */
	@SuppressWarnings("static-access")
	public static boolean isAutoReleaseLicense() {
		// Without product values this returns false, not the true default used for a missing
		// property.
		if (productValues == null) {
			return false;
		}
		String s = PropertyHandler.getValue(productValues.getConfigName(),
				AUTO_RELEASE_LICENSE);
		// Any stored text other than "true", ignoring case, reads as false.
		if (s != null) {
			return Boolean.parseBoolean(s);
		}
		// A missing property means the license is released on close.
		return true;
	}

	/**
	 * Set the auto-release-on-close setting in the configuration file.
	 * 
	 * @param b
	 *            Whether to release the currently check out license when Nitro
	 *            closes or not.
	 */
	@SuppressWarnings("static-access")
	public static void setAutoReleaseLicense(boolean b) {
		if (productValues == null) {
			return;
		}
		PropertyHandler.setValue(productValues.getConfigName(),
				AUTO_RELEASE_LICENSE, String.valueOf(b));
		try {
			PropertyHandler.flush(productValues.getConfigName());
		} catch (Exception ex) {
		}
	}

	/**
	 * Get the TAC-seen setting from the configuration file. If the setting isn't present,
	 * the default return value is false.
	 * 
	 * @return Whether the terms and conditions have been seen and agreed to.
	 */
	@SuppressWarnings("static-access")
	public static boolean isSeenTAC() {
		if (productValues == null) {
			return false;
		}
		String s = PropertyHandler.getValue(productValues.getConfigName(), SEEN_TAC);
		if (s != null) {
			// Any stored text other than "true", ignoring case, reads as not seen.
			return Boolean.parseBoolean(s);
		}
		return false;
	}

	/**
	 * Set the TAC-seen setting in the configuration file.
	 * 
	 * @param b
	 *            Whether to recognize that the terms and conditions have been
	 *            seen and agreed to.
	 */
	@SuppressWarnings("static-access")
	public static void setSeenTAC(boolean b) {
		// No-op when product values are unset, so nothing is recorded.
		if (productValues == null) {
			return;
		}
		PropertyHandler.setValue(productValues.getConfigName(), SEEN_TAC, String.valueOf(b));
		try {
			PropertyHandler.flush(productValues.getConfigName());
		} catch (Exception ex) {
		}
	}
	
	/**
	 * Get the product values specific to the application
	 */
	public static ProductValues getProductValues() {
		return productValues;
	} 
	
	/**
	 * Set the product values specific to the application
	 */
	public static void setProductValues(ProductValues values) {
		productValues = values;
	}
}
