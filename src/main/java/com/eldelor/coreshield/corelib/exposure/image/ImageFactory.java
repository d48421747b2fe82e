package com.eldelor.coreshield.corelib.exposure.image;

import android.graphics.drawable.Drawable;

import java.io.InputStream;

/**
 * Makes drawables from images packed with the library's classes.
 */
public class ImageFactory {
	/**
	 * @param a_sPath class path of the image, e.g. "kr/co/dcsc/corelib/exposure/image/watermark_p.png"
	 * @return the drawable, or null when the image is missing or can't be read
	 */
	public static Drawable makeDrawable(String a_sPath) {
		InputStream oInputStream = ImageFactory.class.getClassLoader().getResourceAsStream(a_sPath);
		if (oInputStream == null) {
			return null;
		}
		try {
			return Drawable.createFromStream(oInputStream, a_sPath);
		} finally {
			try {
				oInputStream.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
