package com.eldelor.coreshield.coremas.core.network;

import android.content.Context;

/**
 * The four server calls of the security library.
 */
public interface INetworkManager {
    void reqAuth(Context context);

    void reqSelfcheck(Context context, String detectResult, String detailInfo);

    void reqDetect(Context context, String hash);

    void reqSvrpolicy(Context context);
}
