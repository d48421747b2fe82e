/*
 * Maps a type code to a network strategy: TYPE_01 gives CNormal, TYPE_02 gives CKSign, and any
 * other value gives null, which callers must check.
 */
package com.eldelor.coreshield.corelib.util.network;

import android.content.Context;

import com.eldelor.coreshield.corelib.util.CLog;

public class FactoryNetworkBase
{
    /**
     * These are 1 and 2, unlike the 0 and 1 of CKSignFileCrypto's constants of the same names.
     */
    public static final int TYPE_01 = 1;
    public static final int TYPE_02 = 2;

    public static CNetworkBase create(Context a_oContext, int a_nType)
    {
        CLog.i("a_nType = " + a_nType);

        CNetworkBase oNetworkBase = null;

        switch (a_nType)
        {

            case TYPE_01: // Normal
                oNetworkBase = new CNormal(a_oContext);
                break;

            case TYPE_02: // EldeLor E2E
                oNetworkBase = new CKSign(a_oContext);
                break;
        }

        return oNetworkBase;
    }
}
