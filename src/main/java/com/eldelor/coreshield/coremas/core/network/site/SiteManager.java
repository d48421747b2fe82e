package com.eldelor.coreshield.coremas.core.network.site;

import android.content.Context;

/**
 * Transport settings of the site named by project.properties. The known site talks plain HTTP(S)
 * with no secure channel and no payload encryption, so the channel, key, IV and crypto type are empty.
 */
public class SiteManager implements ISiteManager {

    private Context mContext;
    private int mSiteCode;

    public SiteManager(Context context, int siteCode) {
        mContext = context;
        mSiteCode = siteCode;
    }

    @Override
    public boolean isUseEldeLor() {
        return false;
    }

    @Override
    public String getSecureChannel() {
        return "";
    }

    @Override
    public String getCryptKey() {
        return "";
    }

    @Override
    public String getCryptIV() {
        return "";
    }

    @Override
    public String getCryptoComm() {
        return "";
    }
}
