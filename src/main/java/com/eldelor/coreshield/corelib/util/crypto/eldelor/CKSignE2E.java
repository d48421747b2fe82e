/*
 * Sends one request over an end-to-end encrypted channel. It opens a SecChannelWeb session with a
 * fixed certificate DN, encrypts the data, and posts it with the current cookie through
 * E2E_Connection. It then decrypts the reply and closes the session. If the session does not open,
 * nothing is sent and null is returned.
 */
package com.eldelor.coreshield.corelib.util.crypto.eldelor;

import com.eldelor.coreshield.corelib.util.CLog;
import com.eldelor.wizsign.others.CookieManager;
import com.eldelor.wizsign.others.E2E_Connection;
import com.eldelor.wizsign.sdk.SecChannelWeb;

import java.net.URLEncoder;

public class CKSignE2E
{
    private final String mTag = "CKSignE2E";
    private final String CERTIFICATE_DN 	= "CN=applet3,OU=pki,DC=pki,DC=vendor,DC=example";
    private final String ENCODING_UTF8 	    = "UTF-8";
    private final String REQULAREXPRESSION_1 = "\\+";
    private final String REPLACEMENT_1 	    = "%20";
    private final String PARAM_DATA 	    = "data=";

    /**
     * Created on the first request and reused by later calls on this instance; each call opens and
     * closes its own session on it.
     */
    private SecChannelWeb m_oSecChannelWeb = null;

    public String request(String a_sSecChannelUrl, String a_sUrl, String a_sRequestData) throws Exception
    {
        CLog.i("CKSignE2E::request(" + a_sSecChannelUrl + ", " + a_sUrl + ", " + a_sRequestData );

        if( m_oSecChannelWeb == null )
        {
            m_oSecChannelWeb = new SecChannelWeb();
        }

        CLog.i("a_sSecChannelUrl = " + a_sSecChannelUrl );
        CLog.i("a_sUrl = " + a_sUrl );
        CLog.i("a_sRequestData = " + a_sRequestData );
        CLog.i("bIsOpen = " + m_oSecChannelWeb.isOpenSession() );
        CLog.i("openSession start");

        String sRes 	 = null;
            // This result gates the whole exchange: on false no request is made and the method
            // returns null.
            boolean bIsSecChannel = m_oSecChannelWeb.openSession(a_sSecChannelUrl, null, false, CERTIFICATE_DN);
            CLog.i("openSession complete");
            CLog.i("bIsSecChannel = " + bIsSecChannel );

        if(bIsSecChannel) {
            // URLEncoder turns a literal '+' in this text into %2B, so the replaceAll below only
            // rewrites encoded spaces: "a b+" becomes "a+b%2B" and then "a%20b%2B".
            String sEncData = m_oSecChannelWeb.doEncrypt(a_sRequestData);
            // URLEncoder turns spaces into '+', which is sent as %20 instead
            String sRequest = PARAM_DATA + URLEncoder.encode(sEncData, ENCODING_UTF8).replaceAll(REQULAREXPRESSION_1, REPLACEMENT_1);

            CLog.i("sEncData = " + sEncData );
            CLog.i("sRequest = " + sRequest );

            String sCookie = CookieManager.getInstance().getCookie();
            E2E_Connection e2e_Connection = new E2E_Connection();

            byte[] bArRes = e2e_Connection.request(a_sUrl, sRequest, sCookie);
            CLog.i("bArRes = " + bArRes );

            // A null or empty reply leaves sRes null; other bytes are made into a String with the
            // platform default charset before decryption.
            if (bArRes != null && bArRes.length > 0)
                sRes = m_oSecChannelWeb.doDecrypt(new String(bArRes));

            // Reached only after a successful open; an exception thrown by encryption, the
            // connection or decryption propagates before this line runs.
            m_oSecChannelWeb.closeSession();
        }

        CLog.i("sRes = " + sRes );

        return sRes;
    }

    public void setDecrypt(boolean decryption){

    }

    public void setEncrpyt(boolean encrpyt){

    }

}
