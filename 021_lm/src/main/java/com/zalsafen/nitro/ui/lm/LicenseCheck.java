package com.zalsafen.nitro.ui.lm;

import com.zalsafen.lm.loaders.LicenseClientProvider;
import com.zalsafen.nitro.common.NitroUtilities;
import com.zalsafen.nitro.common.ProductValues;
import com.zalsafen.nitro.ui.common.NitroUiUtilities;
import com.zalsafen.nitro.ui.lm.internal.LM_StatusBar;
import com.zalsafen.nitro.ui.lm.internal.MenuHolderWindow;
import com.zalsafen.nitro.ui.lm.internal.ReleaseRunner;
import com.zalsafen.nitro.ui.lm.internal.ScreenController;
import com.zalsafen.nitro.ui.lm.internal.WrapperDialog;
import com.zalsafen.nitro.ui.lm.internal.dialog.DemoRemainingDialog;
import com.zalsafen.nitro.ui.lm.internal.dialog.PromoDialog;
import com.zalsafen.nitro.ui.lm.internal.dialog.UserTACDialog;
import com.zalsafen.nitro.ui.lm.internal.wrapped.DemoExpiredMenu2;
import com.zalsafen.nitro.ui.lm.internal.wrapped.LoginScreen;
import com.zalsafen.nitro.ui.lm.internal.wrapped.LoginScreenPurchase;
import com.zalsafen.nitro.ui.lm.internal.wrapped.NewLicenseTypeMenu;
import com.zalsafen.nitro.ui.lm.internal.wrapped.ProxySettings;

import java.net.URL;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Shell;

/**
 * Main class for client-specific license check functions
 */
public class LicenseCheck {
	/** Proxy has been set. */
	public static final int PROXY_SET = 1;

	/** Proxy has not been set. */
	public static final int PROXY_NOT_SET = 2;

	/** Proxy not set. Start offline mode. */
	public static final int PROXY_USE_OFFLINE = 3;

	/**
	 * Shared by getMenu and releaseLicenses. The products passed to getMenu are the ones
	 * releaseLicenses later works on.
	 */
	private MenuHolderWindow menusrc = new MenuHolderWindow();

	/**
	 * Constructor
	 */
	public LicenseCheck() {
	}

	/**
	 * Run the simplified licensing validate process. Unless there are problems
	 * with the licensing install, this returns true except for evaluate which
	 * may return false after the evaluate period has expired.
	 * 
	 * @return true if a license exists for this product, false if no license
	 *         exists and an evaluate is no longer selected or available.
	 */
	public boolean runLicenseCheck() {
		// Never reassigned. Returning isValid means true and !isValid means false.
		boolean isValid = true;
		boolean skipNewLicenseScreen = false;
		int rc = 0;
		
		// Check that the user has agreed to the Terms and Conditions
		if (!LMData.isSeenTAC()) {
			// The dialog's outcome is not checked here, and the check goes on regardless.
			UserTACDialog.run();
		}
		
		ProductValues productValues = LMData.getProductValues();

		rc = LicenseClientProvider.getLM().validate(productValues.getFullVersion(),
				productValues.getProductCode(), null);
		// Must run before the lock-type and free-version tests below, because they read the values
		// setExpire stores.
		setExpire(productValues);

		// Demo license: refresh it and show the remaining days
		if ("D".equals(productValues.getCurrentLockType())) {
			
			// -1 means the server was not reached; the validate result is then kept.
			int frc = refreshLicense(productValues);
			if (frc >= 0)
				rc = frc;
			
			// A demo with a nonzero rc falls through to the license screens.
			if (rc == 0) {
				// after calling refreshLicense, the getCurrentExpire date
				// should be updated but may not be in certain cases
				if (productValues.getCurrentExpire() != null)
					runDemoRemaining(productValues.getCurrentExpire());

				return isValid;
			}
		}

		// Free license: renew it and keep it when Nitro closes
		else if (productValues.getFreeVersion() == 1) {

			int frc = renewLicense(productValues);
			if (frc >= 0)
				rc = frc;

			// Set even when renewal fails, so a free license is kept on close.
			LMData.setAutoReleaseLicense(false);
			
			if (rc == 0) {
				return isValid;
			}

		} 
		
		// Commercial license
		else {
			if (rc == 0) {
				
				if (productValues.isAutoRenew()) {
					int frc = renewLicense(productValues);
					if (frc >= 0)
						rc = frc;
				} else {
					int frc = refreshLicense(productValues);
					if (frc >= 0)
						rc = frc;
				}
				
				// Returns true once validate passed, even if the renew or refresh code is nonzero.
				return isValid;
				
			} else {
				// Problem connecting to the license server
				int s = this.checkProxy();
				if (s == PROXY_NOT_SET) {
					return !isValid;
				} else if (s == PROXY_USE_OFFLINE) {
					// Offline mode skips the screens but still revalidates below.
					skipNewLicenseScreen = true;
				}
			}
		}

		if (!skipNewLicenseScreen) {
			ScreenController sc = new ScreenController();
			// refreshLicense reports 25 for an expired demo and 19 for other expired licenses. 19
			// and 56 route here only for a demo lock type.
			if (rc == 25
					|| rc == 59
					|| (rc == 19 && "D".equals(productValues.getCurrentLockType()))
					|| (rc == 56 && "D".equals(productValues.getCurrentLockType()))) {
				sc.run(DemoExpiredMenu2.class, null, true);
			} else {
				sc.run(NewLicenseTypeMenu.class, null, true);
			}
		}

		// validate license again
		rc = LicenseClientProvider.getLM().validate(productValues.getFullVersion(),
				productValues.getProductCode(), null);
		setExpire(productValues);

		if (rc == 0) {
			return isValid;
		}

		return !isValid;
	}
	
	/**
	 * Copies expiry, lock type and free flag from the license display info. A missing
	 * "custom_vals" map means not free. A missing "expires" entry leaves the expiry null.
	 */
	private void setExpire(ProductValues productValues) {
		Map<String, Object> att_map = new HashMap<String, Object>();
		LicenseClientProvider.getLM().getLicenseDisplayInfo(productValues.getFullVersion(),
				productValues.getProductCode(), att_map);
		productValues.setCurrentExpire((Date) att_map.get("expires"));
		productValues.setCurrentLockType((String) att_map.get("locktype"));

		Map<?, ?> custom_map = (Map<?, ?>) att_map.get("custom_vals");
		if (custom_map != null) {
			productValues.setFreeVersion(NitroUtilities.getBooleanValue(
					custom_map.get("SLI_FREE_SOFTWARE")) ? 1 : 0);
		}
		else {
			productValues.setFreeVersion(0);
		}
	}

	private int refreshLicense(ProductValues productValues) {
		// Make sure to get the expire date if has it
		if (LicenseClientProvider.testConnect() == 500) {

			int rc = LicenseClientProvider.getLM().refreshLicense(productValues.getProductCode(),
					productValues.getFullVersion());
			// 26 marks the connection failed; any other code counts as connected.
			if (rc == 26) {
				LicenseClientProvider.setConnectFail();
			} else {
				LicenseClientProvider.setConnectSucceed();
			}
			
			if (rc == 0) {
				
				setExpire(productValues);
				
				// A successful refresh with a past expiry is turned into an error. For example, an
				// expiry one hour ago gives 25 for a demo and 19 otherwise.
				if (productValues.getCurrentExpire() != null && productValues.getCurrentExpire().getTime() < System.currentTimeMillis()) {
					if ("D".equals(productValues.getCurrentLockType())) {
						rc = 25;
					} else {
						rc = 19;
					}
				}
			}
			return rc;
		}

		return -1;
	}

	private int renewLicense(ProductValues productValues) {
		// Returns -1 if the license server can't be reached
		int rc = -1;

		// Stays -1 unless testConnect returns 500.
		if (LicenseClientProvider.testConnect() == 500) {
			rc = LicenseClientProvider.getLM().renewLicense(
					productValues.getProductCode(), 
					productValues.getFullVersion(),
					productValues.getDefaultDays());
			
			if (rc == 26) {
				LicenseClientProvider.setConnectFail();
			} else {
				LicenseClientProvider.setConnectSucceed();
			}
			
			if (rc == 0) {
				setExpire(productValues);
			}
		}

		return rc;
	}

	private int checkProxy() {
		// A separate instance used only to run the proxy dialog.
		LicenseCheck lc = new LicenseCheck();
		int rc = LicenseClientProvider.testConnect();
		if (rc != 500) {

			// A PROXY_SET answer retests the connection, so the dialog repeats until testConnect
			// returns 500.
			while (rc != 500) {

				rc = lc.setProxy();
				if (rc == PROXY_NOT_SET) {
					return PROXY_NOT_SET;
				} else if (rc == PROXY_USE_OFFLINE) {
					return PROXY_USE_OFFLINE;
				} else {
					rc = LicenseClientProvider.testConnect();
				}
			}

			return PROXY_SET;
		} else {
			return PROXY_SET;
		}
	}

	/**
	 * Run dialog with the days remaining
	 * 
	 * @param expDate
	 */
	public void runDemoRemaining(Date expDate) {
		int rc = DemoRemainingDialog.run(expDate);
		// 0 opens the purchase login and 1 the plain login; any other code does nothing.
		if (rc == 0) {
			new ScreenController().run(LoginScreenPurchase.class, null, false);
		} else if (rc == 1) {
			new ScreenController().run(LoginScreen.class, null, false);
		}
	}

	/**
	 * Show the promo dialog; on success open the license type menu and
	 * reload the license info
	 * 
	 * @param promoUrl
	 */
	public void runPromoDialog(URL promoUrl) {
		boolean isSuccess = PromoDialog.run(promoUrl);
		if (isSuccess) {
			new ScreenController().run(NewLicenseTypeMenu.class, null, false);

			ProductValues productValues = LMData.getProductValues();
			// Reload license info after the menu closes so the new license is reflected.
			setExpire(productValues);

		}
	}

	/**
	 * Run dialog for setting proxy
	 * 
	 * @return return specific codes to get status of proxy settings
	 */
	public int setProxy() {
		Integer rc = (Integer) WrapperDialog.run(ProxySettings.class);
		// Closing the dialog without a result counts as PROXY_NOT_SET.
		if (rc == null) {
			rc = PROXY_NOT_SET;
		}

		return rc.intValue();
	}

	/**
	 * Get the license management menu that should be inserted into your overall shell/menu
	 * 
	 * @param parentMenu
	 *            The menu that this license menu should be associated with
	 * @param products
	 *            The configuration values for the products
	 * @return The menu that can be added as the submenu to the parent menu item
	 */
	public Menu getMenu(Menu parentMenu, Map<String,ProductValues> products) {
		menusrc.setProductData(products);
		return menusrc.createMenu(parentMenu);
	}

	/**
	 * Update the menu to show current licenses and control states
	 * 
	 * @param mnuLicMgmt
	 */
	public void updateMenu(Menu mnuLicMgmt) {
		this.menusrc.updateMenu(mnuLicMgmt);
	}

	/**
	 * Get a status bar specific to license management.
	 */
	public IStatusBar getStatusBar(Shell shell) {
		return new LM_StatusBar(shell, 0);
	}
	
	/**
	 * Release any checked-out license.
	 */
	public void releaseLicenses(Shell shell) {
		NitroUiUtilities.makeProgressDisplay(new ReleaseRunner(menusrc.getProductData()), true, shell);
	}
}
