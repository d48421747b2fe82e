package com.eldelor.coreshield.coremas.core.crypt;

import android.content.Context;

import com.eldelor.coreshield.coremas.MasFileCrypt;
import com.eldelor.coreshield.coremas.core.util.MasLog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Password file encryption: AES-256/GCM with a key from PBKDF2 over the password and a random salt.
 * The file holds salt (16 bytes), IV (12 bytes) and the ciphertext with its tag, so a wrong password fails.
 * A name that is not an absolute path lies in the app's files directory.
 */
public class CryptEldeLorFile {

	private static final int SALT_LEN = 16;
	private static final int IV_LEN = 12;
	private static final int ITERATIONS = 10000;

	/** FLAG_TEXT: strIn is the text itself; otherwise it is the path of the file to encrypt. */
	public boolean encrypt(Context context, String strIn, String strOutFileName, String strPassword, int nFlag) {
		try {
			byte[] plain = nFlag == MasFileCrypt.FLAG_TEXT ? strIn.getBytes("UTF-8") : readAll(resolve(context, strIn));
			byte[] salt = new byte[SALT_LEN];
			byte[] iv = new byte[IV_LEN];
			SecureRandom random = new SecureRandom();
			random.nextBytes(salt);
			random.nextBytes(iv);
			byte[] sealed = cipher(Cipher.ENCRYPT_MODE, strPassword, salt, iv).doFinal(plain);
			try (OutputStream out = new FileOutputStream(resolve(context, strOutFileName))) {
				out.write(salt);
				out.write(iv);
				out.write(sealed);
			}
			return true;
		} catch (Exception e) {
			MasLog.e("CryptEldeLorFile::encrypt - " + e);
			return false;
		}
	}

	/** The plain bytes, or null when the file can't be read or the password is wrong. */
	public byte[] decrypt(Context context, String strInPath, String strPassword) {
		try {
			byte[] all = readAll(resolve(context, strInPath));
			byte[] salt = new byte[SALT_LEN];
			byte[] iv = new byte[IV_LEN];
			System.arraycopy(all, 0, salt, 0, SALT_LEN);
			System.arraycopy(all, SALT_LEN, iv, 0, IV_LEN);
			int head = SALT_LEN + IV_LEN;
			return cipher(Cipher.DECRYPT_MODE, strPassword, salt, iv).doFinal(all, head, all.length - head);
		} catch (Exception e) {
			MasLog.e("CryptEldeLorFile::decrypt - " + e);
			return null;
		}
	}

	private Cipher cipher(int mode, String password, byte[] salt, byte[] iv) throws Exception {
		PBEKeySpec spec = new PBEKeySpec(password.toCharArray(), salt, ITERATIONS, 256);
		byte[] key = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1").generateSecret(spec).getEncoded();
		Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
		cipher.init(mode, new SecretKeySpec(key, "AES"), new GCMParameterSpec(128, iv));
		return cipher;
	}

	private File resolve(Context context, String path) {
		File file = new File(path);
		return file.isAbsolute() ? file : new File(context.getFilesDir(), path);
	}

	private byte[] readAll(File file) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try (InputStream in = new FileInputStream(file)) {
			byte[] buf = new byte[8192];
			for (int n; (n = in.read(buf)) > 0; ) {
				out.write(buf, 0, n);
			}
		}
		return out.toByteArray();
	}
}
