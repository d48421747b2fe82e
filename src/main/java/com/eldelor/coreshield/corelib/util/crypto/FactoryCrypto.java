/*
 * Maps a type code to a CryptoBase built with the given key and IV; any code other than TYPE_01 or
 * TYPE_02 yields null, so callers must check.
 */
package com.eldelor.coreshield.corelib.util.crypto;

import com.eldelor.coreshield.corelib.util.kisa.CKisaSeedCBC;

/**
 * @Description   : CoreShield SDK Factory Encrypt Class
 */
public class FactoryCrypto
{
	public static final int TYPE_01 = 0x01;       //AES 256
	public static final int TYPE_02 = 0x02;       //KISA SEED CBC

	public static CryptoBase create(int type, byte[] keyBytes, byte[] iv)
	{
		CryptoBase crypto = null;
		if( type == TYPE_01 )
		{
			crypto = new CAES256(keyBytes, iv);
		}
		else if( type == TYPE_02 )
		{
			crypto = new CKisaSeedCBC(keyBytes, iv);
		}
		return crypto;
	}
}
