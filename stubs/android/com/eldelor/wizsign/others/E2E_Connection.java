// Stand-in for the maker's wizsign HTTP client (com.eldelor.wizsign.others.E2E_Connection; the SDK is served by no registry).
package com.eldelor.wizsign.others;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/** Posts an already encoded form body with the session cookie. */
public class E2E_Connection {
	private static final int TIME_OUT = 30000;

	/** @return the response body, or null for a status other than 200 */
	public byte[] request(String a_sUrl, String a_sBody, String a_sCookie) throws IOException {
		HttpURLConnection oConnection = (HttpURLConnection) new URL(a_sUrl).openConnection();
		try {
			oConnection.setConnectTimeout(TIME_OUT);
			oConnection.setReadTimeout(TIME_OUT);
			oConnection.setDoOutput(true);
			oConnection.setRequestMethod("POST");
			oConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			if (a_sCookie != null) {
				oConnection.setRequestProperty("Cookie", a_sCookie);
			}
			OutputStream oOut = oConnection.getOutputStream();
			oOut.write(a_sBody.getBytes("UTF-8"));
			oOut.close();
			if (oConnection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			return readAll(oConnection.getInputStream());
		} finally {
			oConnection.disconnect();
		}
	}

	public static byte[] readAll(InputStream a_oIn) throws IOException {
		ByteArrayOutputStream oOut = new ByteArrayOutputStream();
		byte[] bBuffer = new byte[4096];
		int nRead;
		while ((nRead = a_oIn.read(bBuffer)) != -1) {
			oOut.write(bBuffer, 0, nRead);
		}
		a_oIn.close();
		return oOut.toByteArray();
	}
}
