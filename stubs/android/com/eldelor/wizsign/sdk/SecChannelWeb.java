// Stand-in for the maker's wizsign secure channel (com.eldelor.wizsign.sdk.SecChannelWeb; the SDK is served by no registry); the JDK's RSA and AES do the work.
package com.eldelor.wizsign.sdk;

import com.eldelor.wizsign.others.CookieManager;
import com.eldelor.wizsign.others.E2E_Connection;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.security.auth.x500.X500Principal;

/**
 * A session with a secure-channel server. openSession() GETs the server's certificate (Base64 DER)
 * from the channel URL and checks its subject is the DN given, makes a 128-bit AES key, and POSTs it
 * as "key=" wrapped with the certificate's RSA key (PKCS#1); the server answers with a session
 * cookie, kept in CookieManager for the requests of the session. doEncrypt/doDecrypt use the
 * session key with AES-GCM: Base64 of a 12-byte IV followed by the ciphertext and its tag. The two
 * middle arguments of openSession (null and false at the one caller) are not used here.
 */
public class SecChannelWeb {
	private static final int TIME_OUT = 30000;

	private SecretKeySpec m_oKey;

	public boolean isOpenSession() {
		return m_oKey != null;
	}

	public boolean openSession(String a_sUrl, Object a_oReserved, boolean a_bReserved, String a_sCertDN) {
		try {
			HttpURLConnection oGet = open(a_sUrl);
			X509Certificate oCert = (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(
					new ByteArrayInputStream(Base64.getMimeDecoder().decode(E2E_Connection.readAll(oGet.getInputStream()))));
			oGet.disconnect();
			if (a_sCertDN != null && !oCert.getSubjectX500Principal().equals(new X500Principal(a_sCertDN))) {
				return false;
			}
			byte[] bKey = new byte[16];
			new SecureRandom().nextBytes(bKey);
			Cipher oRsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
			oRsa.init(Cipher.ENCRYPT_MODE, oCert.getPublicKey());
			String sBody = "key=" + URLEncoder.encode(Base64.getEncoder().encodeToString(oRsa.doFinal(bKey)), "UTF-8");

			HttpURLConnection oPost = open(a_sUrl);
			oPost.setDoOutput(true);
			oPost.setRequestMethod("POST");
			oPost.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			OutputStream oOut = oPost.getOutputStream();
			oOut.write(sBody.getBytes("UTF-8"));
			oOut.close();
			String sCookie = oPost.getHeaderField("Set-Cookie");
			int nCode = oPost.getResponseCode();
			oPost.disconnect();
			if (nCode != HttpURLConnection.HTTP_OK || sCookie == null) {
				return false;
			}
			CookieManager.getInstance().setCookie(sCookie.split(";")[0]);
			m_oKey = new SecretKeySpec(bKey, "AES");
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	public String doEncrypt(String a_sPlain) throws GeneralSecurityException {
		byte[] bIv = new byte[12];
		new SecureRandom().nextBytes(bIv);
		Cipher oCipher = Cipher.getInstance("AES/GCM/NoPadding");
		oCipher.init(Cipher.ENCRYPT_MODE, m_oKey, new GCMParameterSpec(128, bIv));
		byte[] bSealed = oCipher.doFinal(a_sPlain.getBytes(StandardCharsets.UTF_8));
		return Base64.getEncoder().encodeToString(ByteBuffer.allocate(12 + bSealed.length).put(bIv).put(bSealed).array());
	}

	public String doDecrypt(String a_sSealed) throws GeneralSecurityException {
		byte[] bAll = Base64.getMimeDecoder().decode(a_sSealed.trim());
		Cipher oCipher = Cipher.getInstance("AES/GCM/NoPadding");
		oCipher.init(Cipher.DECRYPT_MODE, m_oKey, new GCMParameterSpec(128, bAll, 0, 12));
		return new String(oCipher.doFinal(bAll, 12, bAll.length - 12), StandardCharsets.UTF_8);
	}

	public void closeSession() {
		m_oKey = null;
	}

	private static HttpURLConnection open(String a_sUrl) throws IOException {
		HttpURLConnection oConnection = (HttpURLConnection) new URL(a_sUrl).openConnection();
		oConnection.setConnectTimeout(TIME_OUT);
		oConnection.setReadTimeout(TIME_OUT);
		return oConnection;
	}
}
