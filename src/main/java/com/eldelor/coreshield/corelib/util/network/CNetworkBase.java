/*
 * Base for network strategies: it holds the Context, checks network availability through CHttpUrl,
 * and declares request, which subclasses implement to send an NBase request to a SiteBase and
 * return the reply text.
 */
package com.eldelor.coreshield.corelib.util.network;

import android.content.Context;

import com.eldelor.coreshield.corelib.n.imp.NBase;
import com.eldelor.coreshield.corelib.site.imp.SiteBase;
import com.eldelor.coreshield.corelib.util.CHttpUrl;

abstract public class CNetworkBase
{
	private Context mContext;

	public CNetworkBase(Context a_oContext)
	{
		mContext = a_oContext;
	}

	public Context getContext()
	{
		return mContext;
	}

	/**
	 * A new CHttpUrl is built for every check.
	 */
	public boolean isUseNetwork()
	{
		CHttpUrl oHttpUrl = new CHttpUrl(getContext());

		return oHttpUrl.isUseNetwork();
	}

	abstract public String request(SiteBase a_oSiteBase, NBase a_oNBase) throws Exception;
}
