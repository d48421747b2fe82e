package com.eldelor.coreshield.coremas.core.crypt;

/**
 * Holds the payload crypto type of a site ("" when the site sends payloads as they are).
 */
public class CryptManager {

    private String mCryptoType;

    public CryptManager(String cryptoType) {
        mCryptoType = cryptoType;
    }
}
