/*
 * Shows progress while it releases the license of each product in the supplied map, except
 * freemium products and those the license manager reports with lock type "D". The progress display
 * must be attached through setDialog before run is called, because run uses it for its first step.
 * For each product, run queries display info, calls releaseLicense, records whether the server was
 * reachable and counts results equal to 18. At the end it closes the display with that count. Any
 * Throwable thrown along the way is shown in an error dialog, and the display is then not closed
 * by this code.
 */
package com.zalsafen.nitro.ui.lm.internal;

import com.zalsafen.lm.loaders.LicenseClientProvider;
import com.zalsafen.nitro.client.license.NLMErrors;
import com.zalsafen.nitro.common.ProductValues;
import com.zalsafen.nitro.ui.common.IProgressDisplay;
import com.zalsafen.nitro.ui.common.NitroUiUtilities;
import com.zalsafen.nitro.ui.common.ProgressRunnable;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class ReleaseRunner implements ProgressRunnable {

	/**
	 * Set by setDialog; if run starts while this is null, the resulting NullPointerException is
	 * caught and shown as an error.
	 */
	IProgressDisplay dlg;
	int releaseCount;
	Map<String,ProductValues> productData;
	
	public ReleaseRunner(Map<String,ProductValues> productData) {
		this.productData = productData;
	}
	
	@Override
	public void setDialog(IProgressDisplay dlg) {
		this.dlg = dlg;
	}

	@Override
	public void run() {
		String fullVersion;
		String productCode;
		Map<String,String> displayInfo;
		
		try {
			ProductValues productValues;

			dlg.setMessage("Checking licenses...");
			
			Iterator<String> iter = productData.keySet().iterator();
			// Reset at the start of each run so repeated runs do not add to an earlier count.
			releaseCount = 0;
			while (iter.hasNext()) {
				String productId = iter.next();
				productValues = productData.get(productId);
				
				// A key mapped to null is skipped.
				if (productValues == null) {
					continue;
				}
				
				if (productValues.isFreemium()) {
					continue;
				}
				
				fullVersion = productValues.getFullVersion();
				productCode = productValues.getProductCode();
				// A fresh map for each product, so a lock type filled in for an earlier product
				// cannot carry over to this one.
				displayInfo = new HashMap<String, String>();
				
				LicenseClientProvider.getLM().getLicenseDisplayInfo(fullVersion, productCode, displayInfo);

				// Skip licenses with lock type "D"
				if ("D".equals(displayInfo.get("locktype"))) {
					continue;
				}
				
				dlg.setMessage("Attempting to release license: " + productValues.getProductDesc());
				
				int retval = LicenseClientProvider.getLM().releaseLicense(productCode, fullVersion);
				
				// 26: no connection to the license server
				if (retval == 26) {
					// Updated after every release call, so the connection state left behind
					// reflects the last product attempted.
					LicenseClientProvider.setConnectFail();
				} else {
					LicenseClientProvider.setConnectSucceed();
				}
				
				// Only 18 adds to the count and 17 is skipped quietly; any other code, including
				// 26, shows its own error dialog and the loop continues with the next product.
				if (retval == 18) {
					releaseCount += 1;
				} else if (retval == 17) {
					continue;
				} else {
					NitroUiUtilities.errorStatic("Release License error", "Unable to release license: " + NLMErrors.responseToString(retval));
				}
			}
			
			// Not reached when a Throwable is thrown, since control jumps to the catch block.
			dlg.closeMe(this.releaseCount);
		} catch (Throwable t) {
			NitroUiUtilities.errorStatic("Release License error", t);
		}
	}

}
