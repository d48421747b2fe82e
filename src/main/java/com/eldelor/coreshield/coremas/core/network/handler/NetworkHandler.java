/*
 * Runs one request as a small state machine on the looper passed in. Each state is posted as a
 * Message whose what is the state code; handleMessage runs that step and posts the step's return
 * value as the next message. The normal path is connect, send, receive, disconnect, response, and
 * a failed connect or send skips straight to disconnect, so closing and reporting follow every
 * start. mError holds the code of the last step run and mRespPayload the body from a successful
 * receive, and the final step passes both to the listener. Each instance builds its SyncManager in
 * open and closes it in close.
 */
package com.eldelor.coreshield.coremas.core.network.handler;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.eldelor.coreshield.coremas.core.crypt.CryptManager;
import com.eldelor.coreshield.coremas.core.network.site.ISiteManager;
import com.eldelor.coreshield.coremas.core.network.sync.ISyncManager;
import com.eldelor.coreshield.coremas.core.network.sync.SyncManager;
import com.eldelor.coreshield.coremas.core.util.MasLog;

public class NetworkHandler extends Handler {

    /**
     * State codes double as Message.what values; STATE_NONE (0) means no further message is
     * posted.
     */
    private final int STATE_NONE = 0;
    private final int STATE_CONNECT = 1;
    private final int STATE_SEND = 2;
    private final int STATE_RECV = 3;
    private final int STATE_DISCONNECT = 4;
    private final int STATE_RESPONSE = 5;

    private INetworkHandlerListener mListener = null;
    private ISiteManager mSiteManager = null;
    private ISyncManager mSyncManager = null;

    private Context mContext;
    private String mProtocol = null;
    private String mAddr;
    private String mPort = null;
    private String mMethod = null;
    private String mReqHeader;
    private String mReqPayload;
    private int mError;
    private String mRespPayload = null;

    public NetworkHandler(Context context, Looper looper, String addr, String reqHeader, String reqPayload, ISiteManager manager) {
        super(looper);

        mContext = context;
        mAddr = addr;
        mReqHeader = reqHeader;
        mReqPayload = reqPayload;
        mSiteManager = manager;
    }
    
    public NetworkHandler(Context context, Looper looper, String protocol, String addr, String port, String method, String reqHeader, String reqPayload, ISiteManager manager) {
        super(looper);

        mContext = context;
        mProtocol = protocol;
        mAddr = addr;
        mMethod = method;
        mPort = port;
        mReqHeader = reqHeader;
        mReqPayload = reqPayload;
        mSiteManager = manager;
    }

    /**
     * The listener is stored before STATE_CONNECT is posted, so it is set before any step can
     * reach response.
     */
    public void start(INetworkHandlerListener listener) {
        mListener = listener;
        goNextState(STATE_CONNECT);
    }

    @Override
    public void handleMessage(Message msg) {
        
        // An unknown what value leaves state at STATE_NONE and ends the chain.
        int state = STATE_NONE;
        switch (msg.what) {
            case STATE_CONNECT:
                state = open();
                break;
            case STATE_SEND:
                state = send();
                break;
            case STATE_RECV:
                state = receive();
                break;
            case STATE_DISCONNECT:
                state = close();
                break;
            case STATE_RESPONSE:
                state = response();
                break;
            default:
                break;
        }

        if (state != STATE_NONE) {
            goNextState(state);
        }

    }

    /**
     * Posting instead of calling the next step directly makes each step its own message on the
     * looper, so it can interleave with other handlers' steps on the same thread.
     */
    private void goNextState(int state) {
        Message msg = obtainMessage(state);
        sendMessage(msg);
    }

    private int open() {

        // With no active network the code is -100 and no SyncManager is made; close then finds a
        // null mSyncManager.
        if (!isConnNetwork()) {
            mError = -100;
            return STATE_DISCONNECT;
        }

        int state = STATE_DISCONNECT;

        String syncType = "";

        if (mProtocol.equals("http://")) {
            syncType = "SyncHttp";
        } else {
            syncType = "SyncHttps";
        }
        
        if (mSiteManager.isUseEldeLor()) {
            syncType = "SyncEldeLor";
        }

        String cryptType = mSiteManager.getSecureChannel();
        
        mSyncManager = new SyncManager(mContext, syncType);
        // A zero code means connected and moves on to send; any other code stays in mError and
        // leads to disconnect.
        mError = mSyncManager.connect(mProtocol, mAddr, mPort, mMethod, cryptType);
        if (mError == 0) {
            state = STATE_SEND;
        }

        return state;
    }

    private int send() {

        String cryptKey = mSiteManager.getCryptKey();
        String cryptIV = mSiteManager.getCryptIV();
        String cryptoType = mSiteManager.getCryptoComm();
        
        // In both branches the request payload goes to the sync manager as given, and a zero code
        // moves on to receive.
        if (mSiteManager.isUseEldeLor()) {
            mError = mSyncManager.send(mReqPayload);
        } else {
            CryptManager cryptManager = new CryptManager(cryptoType);

            MasLog.d("NetworkHandler::send - mReqPayload length : " + (mReqPayload == null ? 0 : mReqPayload.length()));
            mError = mSyncManager.send(mReqPayload);
            MasLog.d("NetworkHandler::send - error : " + mError);
        }
        
        if (mError == 0) {
            return STATE_RECV;
        } else {
            return STATE_DISCONNECT;
        }

    }

    private int receive() {

        // Receive always ends in disconnect; only a zero code copies the sync manager's body into
        // mRespPayload, otherwise it stays null and the listener gets the error code with a null
        // body.
        mError = mSyncManager.recv();
        MasLog.d("NetworkHandler::receive - error : " + mError);
        
        if (mError == 0) {
            String respPayload = mSyncManager.getRespPayload();
            
            String cryptKey = mSiteManager.getCryptKey();
            String cryptIV = mSiteManager.getCryptIV();
            String cryptoType = mSiteManager.getCryptoComm();
            
            if (mSiteManager.isUseEldeLor()) {
                mRespPayload = respPayload;
            } else {
                mRespPayload = respPayload;
                
                MasLog.d("mRespPayload : " + mRespPayload);
                if (mRespPayload == null || mRespPayload.length() <= 0) {
                	mRespPayload = respPayload;
                }
            }
        }
        
        return STATE_DISCONNECT;
    }

    /**
     * Returns STATE_RESPONSE even when no SyncManager was made, so the listener hears of every
     * outcome.
     */
    private int close() {
        if (mSyncManager != null) {
            mSyncManager.close();
        }

        return STATE_RESPONSE;
    }

    /**
     * Returning STATE_NONE ends the chain, so this step runs once per start.
     */
    private int response() {
        if (mListener != null) {
            mListener.onResponse(mError, mRespPayload);
        }

        return STATE_NONE;
    }
    
    /**
     * True when the active network is either available or connected; a missing ConnectivityManager
     * or no active network gives false.
     */
    private boolean isConnNetwork() {

        ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);

        if (cm == null) return false;

        NetworkInfo activeNet = cm.getActiveNetworkInfo();

        if (activeNet == null) return false;

        boolean isAvailable = activeNet.isAvailable();
        boolean isConnected = activeNet.isConnected();

        return isAvailable || isConnected;
    }

}
