/*
 * isUseNetwork asks ConnectivityManager for the active network. request encodes name/value pairs
 * as a form body and POSTs it with HttpURLConnection. It then reads the whole response as UTF-8.
 * Any status other than 200 is thrown as an exception. The connection is disconnected whether the
 * request succeeds or fails.
 */
package com.eldelor.coreshield.corelib.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.apache.http.NameValuePair;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

/**
 * Network state, and form posts to the library's servers.
 */
public class CHttpUrl {
	/**
	 * Milliseconds, used for both the connect timeout and the read timeout.
	 */
	private static final int TIME_OUT = 30000;

	private Context m_oContext;

	public CHttpUrl(Context a_oContext) {
		m_oContext = a_oContext;
	}

	/**
	 * @return true when a network is connected
	 */
	public boolean isUseNetwork() {
		ConnectivityManager oCm = (ConnectivityManager)m_oContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo oInfo = oCm.getActiveNetworkInfo();
		// No active network, for example in airplane mode, counts as unusable.
		boolean bIsUse = oInfo != null && oInfo.isConnected();
		CLog.i("isUseNetwork = " + bIsUse);
		return bIsUse;
	}

	/**
	 * Posts the parameters form-encoded (UTF-8) to a_sUrl.
	 *
	 * @return the response body
	 * @throws Exception on a network error or a status other than 200
	 */
	public String request(String a_sUrl, List<NameValuePair> a_oParams) throws Exception {
		StringBuilder oBody = new StringBuilder();
		for (NameValuePair oPair : a_oParams) {
			// '&' goes only between pairs: two pairs give "a=1&b=2", and an empty list gives an
			// empty body.
			if (oBody.length() > 0) {
				oBody.append('&');
			}
			// URLEncoder turns spaces into '+' and escapes '&' and '=', so the value "a b&c" is
			// sent as "a+b%26c".
			oBody.append(URLEncoder.encode(oPair.getName(), "UTF-8")).append('=')
					.append(URLEncoder.encode(oPair.getValue(), "UTF-8"));
		}
		HttpURLConnection oConnection = (HttpURLConnection)new URL(a_sUrl).openConnection();
		try {
			oConnection.setConnectTimeout(TIME_OUT);
			oConnection.setReadTimeout(TIME_OUT);
			oConnection.setDoOutput(true);
			oConnection.setRequestMethod("POST");
			oConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			OutputStream oOut = oConnection.getOutputStream();
			oOut.write(oBody.toString().getBytes("UTF-8"));
			// Closing the stream finishes the body before the response code is read.
			oOut.close();
			int nCode = oConnection.getResponseCode();
			// Other success codes, such as 201 or 204, are thrown as well.
			if (nCode != HttpURLConnection.HTTP_OK) {
				throw new Exception("HTTP " + nCode);
			}
			InputStream oIn = oConnection.getInputStream();
			ByteArrayOutputStream oResponse = new ByteArrayOutputStream();
			byte[] bBuffer = new byte[4096];
			int nRead;
			while ((nRead = oIn.read(bBuffer)) != -1) {
				oResponse.write(bBuffer, 0, nRead);
			}
			oIn.close();
			return oResponse.toString("UTF-8");
		} finally {
			// This runs even when writing, the status check or reading throws, so the connection
			// is always released.
			oConnection.disconnect();
		}
	}
}
