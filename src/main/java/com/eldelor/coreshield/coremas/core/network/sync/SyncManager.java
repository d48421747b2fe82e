/*
 * Runs one exchange per instance through connect, send, recv and getRespPayload, in that order,
 * over the single HttpURLConnection held in mConn, and close disconnects it. Each step returns 0
 * or its error code instead of throwing, and the body stays in mRespPayload until read. The sync
 * type is only logged.
 */
package com.eldelor.coreshield.coremas.core.network.sync;

import android.content.Context;

import com.eldelor.coreshield.coremas.core.util.MasLog;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * POSTs the JSON payload to protocol + host [+ ":" + port] + method and reads the JSON answer.
 * "SyncHttp" and "SyncHttps" differ only in the URL's scheme. Errors: -105 connect, -102 send, -103 receive.
 */
public class SyncManager implements ISyncManager {

    private static final int TIMEOUT_MS = 15000;

    private Context mContext;
    private String mSyncType;
    private HttpURLConnection mConn = null;
    private String mRespPayload = null;

    public SyncManager(Context context, String syncType) {
        mContext = context;
        mSyncType = syncType;
    }

    @Override
    public int connect(String protocol, String host, String port, String method, String cryptType) {
        try {
            // A port of "-1" leaves the port out, so the address is protocol + host + method; with
            // port "8080" it becomes protocol + host + ":8080" + method.
            String addr = protocol + host + ("-1".equals(port) ? "" : ":" + port) + method;
            MasLog.d("SyncManager::connect - " + mSyncType + " " + addr);
            mConn = (HttpURLConnection) new URL(addr).openConnection();
            mConn.setConnectTimeout(TIMEOUT_MS);
            mConn.setReadTimeout(TIMEOUT_MS);
            mConn.setRequestMethod("POST");
            mConn.setDoOutput(true);
            mConn.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
            // connect opens the connection now, so an unreachable host shows up here as -105
            // rather than later in send.
            mConn.connect();
            return 0;
        } catch (Exception e) {
            MasLog.e("SyncManager::connect - " + e);
            return -105;
        }
    }

    @Override
    public int send(String payload) {
        // Closing the output stream in try-with-resources ends the request body before recv asks
        // for the response code.
        try (OutputStream out = mConn.getOutputStream()) {
            out.write(payload.getBytes("UTF-8"));
            return 0;
        } catch (Exception e) {
            MasLog.e("SyncManager::send - " + e);
            return -102;
        }
    }

    @Override
    public int recv() {
        try {
            // Any status other than 200 gives -103 without reading the body and leaves
            // mRespPayload as it was, null on a fresh instance.
            if (mConn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return -103;
            }
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            try (InputStream in = mConn.getInputStream()) {
                byte[] buf = new byte[4096];
                for (int n; (n = in.read(buf)) > 0; ) {
                    body.write(buf, 0, n);
                }
            }
            mRespPayload = body.toString("UTF-8");
            return 0;
        } catch (Exception e) {
            MasLog.e("SyncManager::recv - " + e);
            return -103;
        }
    }

    @Override
    public String getRespPayload() {
        return mRespPayload;
    }

    @Override
    public void close() {
        // mConn stays null when building the URL or openConnection failed, so close can be called
        // after any step.
        if (mConn != null) {
            mConn.disconnect();
        }
    }
}
