/*
 * Posts form fields to a license status service and hands the response body to its progress
 * dialog. setDialog must be called before run, because run uses the dialog directly. run shows a
 * message, calls callServer and closes the dialog with the response. On failure it still closes
 * the dialog, passing output unchanged, which is null on a first run. getOutput returns the same
 * string afterwards.
 */
package com.zalsafen.nitro.ui.lm.internal;

import com.zalsafen.nitro.ui.common.IProgressDisplay;
import com.zalsafen.nitro.ui.common.ProgressRunnable;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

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
	 * email2 is optional and is left out of the request when null.
	 */
	public LicenseStatusRunner(String email, String password, String company, String product, String lockType, String email2) {
		this.email = email;
		this.password = password;
		this.company = company;
		this.product = product;
		this.lockType = lockType;
		this.email2 = email2;
	}
	
	/* (non-Javadoc)
	 * @see com.zalsafen.nitro.ui.common.ProgressRunnable#setDialog(com.zalsafen.nitro.ui.common.IProgressDisplay)
	 */
	@Override
	public void setDialog(IProgressDisplay dlg) {
		this.dlg = dlg;
	}

	/* (non-Javadoc)
	 * @see com.zalsafen.nitro.ui.common.ProgressRunnable#run()
	 */
	@Override
	public void run() {
		try {
			dlg.setMessage("No licenses available, getting license status...");
			output = callServer();
			dlg.closeMe(output);
		} catch (Throwable e) {
			e.printStackTrace();
			// Closing here as well dismisses the dialog even when the request fails.
			dlg.closeMe(output);
		}
	}
	
	private String callServer() throws IOException {
		StringBuffer urlStr = new StringBuffer("https://license.vendor.example/LicenseServer/lss");
		// The body is form-encoded with each value URL-encoded as UTF-8, so an email of a@b is
		// sent as "email=a%40b".
		StringBuffer params = new StringBuffer();
		params.append("email=" + encode(email));
		params.append("&pwd=" + encode(password));
		params.append("&company=" + encode(company));
		params.append("&product=" + encode(product));
		params.append("&lockType=" + encode(lockType));
		if (email2 != null) {
			params.append("&email2=" + encode(email2));
		}
		
		URL url = new URL(urlStr.toString());
		HttpURLConnection connection = (HttpURLConnection) url.openConnection();
		// setDoOutput(true) must come before getOutputStream, or no request body can be written.
		connection.setDoOutput(true);
		connection.setDoInput(true);
		connection.setRequestMethod("POST");
		connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
		OutputStream out = connection.getOutputStream();
		try {
			out.write(params.toString().getBytes("UTF-8"));
			out.flush();
		} finally {
			out.close();
		}
		// HttpURLConnection throws IOException here for an HTTP error status, and run catches it.
		BufferedInputStream in = new BufferedInputStream(connection.getInputStream());
		byte[] buf = new byte[1024];
		int readLen = 0;
		StringBuffer sb = new StringBuffer();
		// Chunks are read until read returns -1 and decoded with the platform default charset.
		while ((readLen=in.read(buf)) >= 0) {
			String part = new String(buf, 0, readLen);
			sb.append(part);
		}
		return sb.toString();		
	}

	// Encodes a query parameter value; null is sent as "null"
	private static String encode(String value) throws IOException {
		return URLEncoder.encode(String.valueOf(value), "UTF-8");
	}

	/**
	 * Null until run has completed a successful call.
	 */
	public String getOutput() {
		return output;
	}
}
