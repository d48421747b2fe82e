package com.eldelor.coreshield.corelib.util;

import android.util.Base64;

import java.io.InputStream;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Properties;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypted settings packed with the classes: a properties file whose "value" entry holds text
 * encrypted by encryptPropertiesString (AES-256/CBC, Base64 without line breaks). CConfigProperties
 * keeps the same kind of file on the device.
 */
public class CProjectProperties {
	private static final String KEY_VALUE = "value";
	private static final String KEY_SEED = "com.eldelor.coreshield.corelib";

	private Class<?> m_oClass;

	/**
	 * @param a_oClass class whose loader finds the properties files
	 */
	public CProjectProperties(Class<?> a_oClass) {
		m_oClass = a_oClass;
	}

	/**
	 * @return the text to write as "value=" into a properties file, or null on failure
	 */
	public String encryptPropertiesString(String a_sPlain) {
		try {
			return Base64.encodeToString(getCipher(Cipher.ENCRYPT_MODE).doFinal(a_sPlain.getBytes("UTF-8")), Base64.NO_WRAP);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * @param a_sPath class path of the properties file, e.g. "/kr/co/dcsc/corelib/test/project.properties"
	 * @return the decrypted value, or null when the file or its value is missing or can't be decrypted
	 */
	public String getValue(String a_sPath) {
		return getValue(m_oClass.getResourceAsStream(a_sPath));
	}

	String getValue(InputStream a_oInputStream) {
		if (a_oInputStream == null) {
			return null;
		}
		try {
			Properties oProperties = new Properties();
			oProperties.load(a_oInputStream);
			String sValue = oProperties.getProperty(KEY_VALUE);
			if (sValue == null) {
				return null;
			}
			return new String(getCipher(Cipher.DECRYPT_MODE).doFinal(Base64.decode(sValue, Base64.DEFAULT)), "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			try {
				a_oInputStream.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private Cipher getCipher(int a_nMode) throws Exception {
		byte[] bKey = MessageDigest.getInstance("SHA-256").digest(KEY_SEED.getBytes("UTF-8"));
		Cipher oCipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		oCipher.init(a_nMode, new SecretKeySpec(bKey, "AES"), new IvParameterSpec(Arrays.copyOf(bKey, 16)));
		return oCipher;
	}
}
