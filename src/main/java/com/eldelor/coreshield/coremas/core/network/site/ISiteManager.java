package com.eldelor.coreshield.coremas.core.network.site;

/**
 * Per-site transport settings: secure channel, crypt key, IV and crypto type.
 */
public interface ISiteManager {
    boolean isUseEldeLor();

    String getSecureChannel();

    String getCryptKey();

    String getCryptIV();

    String getCryptoComm();
}
