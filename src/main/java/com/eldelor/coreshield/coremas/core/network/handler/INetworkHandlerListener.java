package com.eldelor.coreshield.coremas.core.network.handler;

/**
 * Called once on the handler's looper when a request has ended.
 */
public interface INetworkHandlerListener {
    void onResponse(int error, String respPayload);
}
