package com.zalsafen.nitro.ui.lm.internal;

import com.zalsafen.nitro.ui.common.IProgressDisplay;
import com.zalsafen.nitro.ui.common.NitroUiUtilities;
import com.zalsafen.nitro.ui.common.ProgressRunnable;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Queries the license server for the current status of the licenses in use for a
 * given product.  This is used when no licenses are available, so that the UI can
 * show who has a license and whom to contact to get one released.
 * 
 */
public class LicenseStatusRunner implements ProgressRunnable {
	private IProgressDisplay dlg;
	private String email;
	private String password;
	private String company;
	private String product;
	private String lockType;
	private String output;
	private String email2;
	
	/**
	 * Create a new instance
	 * @param email your email address used to lock the license
	 * @param password your password
	 * @param company the company name you are running
	 * @param product the product name that is out of licenses
	 * @param email2 the email address of a second user on this product who has previously fetched a license -- used to corroborate that user's existence
	 */
	public LicenseStatusRunner(String email, String password, String company, String product, String lockType, String email2) {
		this.email = email;
		this.password = password;
		this.company = company;
		this.product = product;
		this.lockType = lockType;
		this.email2 = email2;
	}

	/**
	 * Sets the progress display this runnable reports to
	 * @param dlg
	 */
	public void setDialog(IProgressDisplay dlg) {
		this.dlg = dlg;
	}

	/**
	 * Performs the call to the License Manager server and gets the results
	 */
	public void run() {
		// Any failure, including HTTP errors thrown by getInputStream, is reported here. In that
		// case closeMe is never called and output stays null.
		try {
			dlg.setMessage("No licenses available, getting license status...");
			
			output = callServer();
			
			dlg.closeMe(output);
		} catch (Throwable e) {
			NitroUiUtilities.errorStatic("Get License status error", e);
		}
	}

	/**
	 * Does the actual work of calling the server and getting the results
	 * @return the server response
	 * @throws IOException 
	 */
	private String callServer() throws IOException {
		final String serverURL = "https://license-server.example/LicenseServer/lss";
		
		// A form body with UTF-8 URL-encoded values. Email2 is left out when null, while the other
		// fields are sent even when null, as the text "null".
		StringBuffer sb = new StringBuffer();
		sb.append("email=" + encode(this.email));
		sb.append("&pwd=" + encode(this.password));
		sb.append("&company=" + encode(this.company));
		sb.append("&product=" + encode(this.product));
		sb.append("&lockType=" + encode(this.lockType));
		if (this.email2 != null)
			sb.append("&email2=" + encode(this.email2));
		
		URL url = new URL(serverURL);
		HttpURLConnection uc = (HttpURLConnection) url.openConnection();
		
		uc.setDoOutput(true);
		uc.setDoInput(true);
		uc.setRequestMethod("POST");
		uc.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
		OutputStream os = uc.getOutputStream();
		// The body is encoded as UTF-8, matching the charset declared in Content-Type.
		os.write(sb.toString().getBytes("UTF-8"));
		os.flush();
		os.close();
		
		InputStream in = null;
		in = new BufferedInputStream(uc.getInputStream());
		
		byte[] array = new byte[1024];
		int read;
		StringBuffer out2 = new StringBuffer();
		// Read returns -1 at end of stream; a zero-length read just continues the loop.
		while ((read = in.read(array)) >= 0) {
			out2.append (new String(array, 0, read));
		} 

		return out2.toString();
	}

	/**
	 * URL-encodes a query parameter value; a null value is sent as "null"
	 */
	private static String encode(String value) throws UnsupportedEncodingException {
		return URLEncoder.encode(String.valueOf(value), "UTF-8");
	}
	
	
	/**
	 * Will be called after this runnable completes to get the output string to be used by the UI
	 * @return the output from the server
	 */
	public String getOutput() {
		return output;
	}

}
