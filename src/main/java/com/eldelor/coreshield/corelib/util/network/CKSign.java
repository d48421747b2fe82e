/*
 * Network strategy that sends a request through the encrypted channel. It builds the full URL from
 * the site address and request path, takes the channel URL from the site, and passes both with the
 * request data to a new CKSignE2E.
 */
package com.eldelor.coreshield.corelib.util.network;

import android.content.Context;

import com.eldelor.coreshield.corelib.n.imp.NBase;
import com.eldelor.coreshield.corelib.site.imp.SiteBase;
import com.eldelor.coreshield.corelib.util.crypto.eldelor.CKSignE2E;

class CKSign extends CNetworkBase
{
    public CKSign(Context a_oContext)
	{
		super(a_oContext);
	}

    @Override
	public String request(SiteBase a_oSiteBase, NBase a_oNBase) throws Exception
	{
        String sSecChannelUrl  = a_oSiteBase.getSecChannelUrl();
        String sUrl = a_oSiteBase.getAddress() + a_oNBase.getRequsetUrl();
        String sRequestData = a_oNBase.getRequsetData().toString();

		boolean bRequest = a_oNBase.isRequsetEncryption();
		boolean bResponse = a_oNBase.isResponseDecryption();

        // A new CKSignE2E per call means a new SecChannelWeb for every request.
        CKSignE2E ke = new CKSignE2E();

        ke.setDecrypt(bResponse);
        ke.setEncrpyt(bRequest);

		return ke.request(sSecChannelUrl, sUrl, sRequestData);
	}
}
