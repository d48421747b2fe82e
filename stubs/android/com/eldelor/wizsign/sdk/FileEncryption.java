// Stand-in for the maker's wizsign file encryption (com.eldelor.wizsign.sdk.FileEncryption; the SDK is served by no registry); the JDK's AES does the work.
package com.eldelor.wizsign.sdk;

import android.content.Context;
import android.content.SharedPreferences;

import com.eldelor.wizsign.others.E2E_Connection;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * doEncrypt writes to dst the source (flag 0: the file at src; flag 1: src itself as UTF-8 text)
 * encrypted with AES-256-GCM under SHA-256 of the key given: a 12-byte IV, then the ciphertext and
 * its tag. The file's key is kept in the app's private preferences under dst's path, so doDecrypt
 * needs none; it returns the plain bytes and, when dst is given, writes them there. A damaged file
 * fails its tag and throws.
 */
public class FileEncryption {
	private static final String PREFS = "wizsign_file_keys";

	public void doEncrypt(Context a_oContext, String a_sSrc, String a_sDst, String a_sKey, int a_nFlag)
			throws IOException, GeneralSecurityException {
		byte[] bPlain = a_nFlag == 0 ? read(a_sSrc) : a_sSrc.getBytes(StandardCharsets.UTF_8);
		byte[] bKey = MessageDigest.getInstance("SHA-256").digest(a_sKey.getBytes(StandardCharsets.UTF_8));
		byte[] bIv = new byte[12];
		new SecureRandom().nextBytes(bIv);
		Cipher oCipher = Cipher.getInstance("AES/GCM/NoPadding");
		oCipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(bKey, "AES"), new GCMParameterSpec(128, bIv));
		byte[] bSealed = oCipher.doFinal(bPlain);
		write(a_sDst, ByteBuffer.allocate(12 + bSealed.length).put(bIv).put(bSealed).array());
		prefs(a_oContext).edit().putString(new File(a_sDst).getAbsolutePath(), Base64.getEncoder().encodeToString(bKey)).commit();
	}

	public byte[] doDecrypt(Context a_oContext, String a_sSrc, String a_sDst) throws IOException, GeneralSecurityException {
		String sKey = prefs(a_oContext).getString(new File(a_sSrc).getAbsolutePath(), null);
		if (sKey == null) {
			throw new GeneralSecurityException("no key for " + a_sSrc);
		}
		byte[] bAll = read(a_sSrc);
		Cipher oCipher = Cipher.getInstance("AES/GCM/NoPadding");
		oCipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(Base64.getDecoder().decode(sKey), "AES"),
				new GCMParameterSpec(128, bAll, 0, 12));
		byte[] bPlain = oCipher.doFinal(bAll, 12, bAll.length - 12);
		if (a_sDst != null) {
			write(a_sDst, bPlain);
		}
		return bPlain;
	}

	private static SharedPreferences prefs(Context a_oContext) {
		return a_oContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	private static byte[] read(String a_sPath) throws IOException {
		return E2E_Connection.readAll(new FileInputStream(a_sPath));
	}

	private static void write(String a_sPath, byte[] a_bData) throws IOException {
		FileOutputStream oOut = new FileOutputStream(a_sPath);
		try {
			oOut.write(a_bData);
		} finally {
			oOut.close();
		}
	}
}
