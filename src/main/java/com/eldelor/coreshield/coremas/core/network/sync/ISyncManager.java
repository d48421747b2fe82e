package com.eldelor.coreshield.coremas.core.network.sync;

/**
 * One request/response exchange with the server. Each step returns 0 on success or a negative error code.
 */
public interface ISyncManager {
    int connect(String protocol, String host, String port, String method, String cryptType);

    int send(String payload);

    int recv();

    String getRespPayload();

    void close();
}
