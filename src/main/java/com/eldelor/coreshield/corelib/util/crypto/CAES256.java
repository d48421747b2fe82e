/*
 * Implements CryptoBase with AES in CBC mode and PKCS5 padding, using the key and IV held by the
 * base class, and carries ciphertext as Base64 text.
 */
package com.eldelor.coreshield.corelib.util.crypto;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * @Description   : CoreShield SDK Encrypt Module(AES256) Library Class
 */
class CAES256 extends CryptoBase
{
	private final String ALGORITHM = "AES";
	
	public CAES256(byte[] key, byte[] iv)
	{
		super(key,iv);
	}
	
	@Override
	public String encryption(String message)
	{
		String result = null;
		try
		{
			Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
			// The key size follows the array length, so a 32-byte key gives AES-256; an invalid
			// length makes init throw, and the method returns null.
			SecretKeySpec key = new SecretKeySpec(super.getKey(), ALGORITHM);
			
			cipher.init(Cipher.ENCRYPT_MODE, key, new IvParameterSpec(super.getIv()));
			// getBytes uses the platform default charset, as does decryption, so both sides must
			// share it.
			result = Base64.encodeToString(cipher.doFinal(message.getBytes()), Base64.DEFAULT);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	
	@Override
	public String decryption(String encrypted)
	{
		String result = null;
		try
		{
			Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
			SecretKeySpec key = new SecretKeySpec(super.getKey(), ALGORITHM);
			
			cipher.init(Cipher.DECRYPT_MODE, key, new IvParameterSpec(super.getIv()));
			// Bad Base64, a wrong key or IV, or a padding error is caught here, and null is
			// returned instead.
			result = new String(cipher.doFinal(Base64.decode(encrypted, Base64.DEFAULT)));
		} catch (Exception e) {
			e.printStackTrace();
		}		
		return result;
	}
}
