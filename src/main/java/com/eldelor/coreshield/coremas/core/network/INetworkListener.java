package com.eldelor.coreshield.coremas.core.network;

/**
 * Result of one server call: error is 0 on success (else the transport error code), json the response body or null.
 */
public interface INetworkListener {
    void onRespResult(int error, String json);
}
