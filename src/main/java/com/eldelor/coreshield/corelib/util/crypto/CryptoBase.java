/*
 * Base for the ciphers made by FactoryCrypto: it holds the key and IV that subclasses read through
 * getKey and getIv.
 */
package com.eldelor.coreshield.corelib.util.crypto;

/**
 * @Description   : CoreShield SDK Encrypt Base Class
 */
public abstract class CryptoBase
{
	private byte[] m_bArKey;
	private byte[] m_bArIv;

	public CryptoBase(byte[] key, byte[] iv)
	{
		setKey(key); setIv(iv);
	}
	
	public String getDefaultEnCode()
	{	
		return	System.getProperty("file.encoding");		//Encoding Set - Default
	}
	
	public abstract String encryption(String message);
	public abstract String decryption(String encrypted);
	
	public byte[] getKey() { return m_bArKey; }
	/**
	 * Stores the caller's array reference, so later changes to that array change the key in use.
	 */
	public void   setKey(byte[] key) { m_bArKey = key; }
	public byte[] getIv() { return m_bArIv; }
	public void   setIv(byte[] iv) { m_bArIv = iv; }
}
