/*
 * Plain HTTP strategy. Request data is optionally encrypted with the site's CryptoBase, then sent
 * via CHttpUrl to the site address plus request path as one pair named by getRequsetParam. A
 * non-empty reply is decrypted when the request asks for it.
 */
package com.eldelor.coreshield.corelib.util.network;

import android.content.Context;

import com.eldelor.coreshield.corelib.n.imp.NBase;
import com.eldelor.coreshield.corelib.site.imp.SiteBase;
import com.eldelor.coreshield.corelib.util.CHttpUrl;
import com.eldelor.coreshield.corelib.util.CLog;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

class CNormal extends CNetworkBase
{
	public CNormal(Context a_oContext)
	{
		super(a_oContext);
	}

	@Override
	public String request(SiteBase a_oSiteBase, NBase a_oNBase) throws Exception
	{
		CHttpUrl oHttpUrl = new CHttpUrl(super.getContext());
		List<NameValuePair> aoPairs = new ArrayList<NameValuePair>();

		String sUrl = a_oSiteBase.getAddress() + a_oNBase.getRequsetUrl();

		String sRequest = a_oNBase.getRequsetData().toString();

		if( a_oNBase.isRequsetEncryption() )
		{
			sRequest = a_oSiteBase.getCryptoBase().encryption(sRequest);
		}

		// The whole payload travels as this single name/value pair.
		aoPairs.add(new BasicNameValuePair(a_oNBase.getRequsetParam(), sRequest));

		String sRet = oHttpUrl.request(sUrl, aoPairs);

		// A null or empty reply is returned unchanged, with no decryption attempted.
		if( sRet != null && sRet.length() > 0 && a_oNBase.isResponseDecryption() == true )
		{
			sRet = a_oSiteBase.getCryptoBase().decryption(sRet);
		}

		CLog.d("resp : " + sRet);

		return sRet;
	}
}
