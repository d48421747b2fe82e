package com.eldelor.coreshield.corelib.util;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The device's encrypted config: "config.properties" in the app's files folder, in the format of
 * CProjectProperties. copyConfig() puts the default config packed with the library there.
 */
public class CConfigProperties {
	private static final String CONFIG_NAME = "config.properties";

	private File m_oConfig;
	private CProjectProperties m_oProperties;

	public CConfigProperties(Context a_oContext) {
		m_oConfig = new File(a_oContext.getFilesDir(), CONFIG_NAME);
		m_oProperties = new CProjectProperties(CConfigProperties.class);
	}

	public boolean isExistConfig() {
		return m_oConfig.exists();
	}

	/**
	 * Writes the default config over the device's config.
	 */
	public void copyConfig() {
		InputStream oIn = CConfigProperties.class.getResourceAsStream(CONFIG_NAME);
		OutputStream oOut = null;
		try {
			oOut = new FileOutputStream(m_oConfig);
			byte[] bBuffer = new byte[4096];
			int nRead;
			while ((nRead = oIn.read(bBuffer)) != -1) {
				oOut.write(bBuffer, 0, nRead);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				oIn.close();
				if (oOut != null) {
					oOut.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public String encryptPropertiesString(String a_sPlain) {
		return m_oProperties.encryptPropertiesString(a_sPlain);
	}

	/**
	 * @return the decrypted value of the device's config, or null when it can't be read
	 */
	public String getValue() {
		try {
			return m_oProperties.getValue(new FileInputStream(m_oConfig));
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
