/*
 * The file is fed to a SHA-256 MessageDigest in 8 KB chunks, so it is never held whole in memory.
 * Each of the 32 digest bytes is then written as two hex digits.
 */
package com.eldelor.coreshield.corelib.util;

import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;

/**
 * SHA-256 of a file, as lower-case hex.
 */
public class CSha256 {
	/**
	 * @return 64 hex digits, or null when the file can't be read
	 */
	public String encodeFileSha256(String a_sPath) {
		InputStream oInputStream = null;
		try {
			MessageDigest oDigest = MessageDigest.getInstance("SHA-256");
			oInputStream = new FileInputStream(a_sPath);
			byte[] bBuffer = new byte[8192];
			int nRead;
			while ((nRead = oInputStream.read(bBuffer)) != -1) {
				oDigest.update(bBuffer, 0, nRead);
			}
			StringBuilder oSB = new StringBuilder();
			for (byte b : oDigest.digest()) {
				// b & 0xFF turns byte -1 into 255, written "ff"; 0x0a is zero-padded to "0a".
				oSB.append(String.format("%02x", b & 0xFF));
			}
			return oSB.toString();
		} catch (Exception e) {
			e.printStackTrace();
			// A missing file or a read error gives null instead of an exception.
			return null;
		} finally {
			if (oInputStream != null) {
				try {
					oInputStream.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
}
