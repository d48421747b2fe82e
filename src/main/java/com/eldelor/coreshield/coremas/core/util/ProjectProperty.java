package com.eldelor.coreshield.coremas.core.util;

import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.Properties;

/**
 * Reads the site code ("siteCode") from a properties file that ships as a Java resource beside the class.
 */
public class ProjectProperty {

	public static final String KEY_SITE_CODE = "siteCode";

	/**
	 * @throws Exception when the resource or its site code is missing
	 */
	public static String getValue(Class<?> cls, String resourcePath) throws Exception {
		InputStream in = cls.getResourceAsStream(resourcePath);
		if (in == null) {
			throw new FileNotFoundException(resourcePath);
		}
		Properties properties = new Properties();
		try {
			properties.load(in);
		} finally {
			in.close();
		}
		String value = properties.getProperty(KEY_SITE_CODE, "").trim();
		if (value.length() == 0) {
			throw new Exception("no " + KEY_SITE_CODE + " in " + resourcePath);
		}
		return value;
	}
}
