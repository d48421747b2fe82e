/*
 * Turns each request kind (auth, selfcheck, detect, server policy) into one HTTP exchange. A
 * protocol object builds the JSON payload, the empty header and the relative method path. The base
 * URL from MasComm is split into protocol, host, port and path, and a new NetworkHandler runs the
 * exchange on a shared background looper. Every handler reports through the single
 * mHandlerListener, which passes the error code and response body to the INetworkListener given at
 * construction. Each request overwrites the req_* fields before handing them to its handler, so a
 * handler keeps the values read when its own request started.
 */
package com.eldelor.coreshield.coremas.core.network;

import android.content.Context;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Process;

import com.eldelor.coreshield.coremas.MasComm;
import com.eldelor.coreshield.coremas.core.network.handler.INetworkHandlerListener;
import com.eldelor.coreshield.coremas.core.network.handler.NetworkHandler;
import com.eldelor.coreshield.coremas.core.network.protocol.AppAuthProtocol;
import com.eldelor.coreshield.coremas.core.network.protocol.DetectProtocol;
import com.eldelor.coreshield.coremas.core.network.protocol.SelfcheckProtocol;
import com.eldelor.coreshield.coremas.core.network.protocol.SvrpolicyProtocol;
import com.eldelor.coreshield.coremas.core.network.site.ISiteManager;
import com.eldelor.coreshield.coremas.core.network.site.SiteManager;
import com.eldelor.coreshield.coremas.core.util.MasLog;

import java.net.MalformedURLException;
import java.net.URL;

public class NetworkManager implements INetworkManager {

    /**
     * Looper of the one background thread made in the constructor; every NetworkHandler is bound
     * to it, so the steps of all requests run one message at a time on that thread.
     */
    private Looper mLooper = null;
    private INetworkListener mListener = null;
    private ISiteManager mSiteManager;
    private int mSiteCode;
    
    /**
     * Parts of the base URL as last parsed; they start empty and keep the previous request's
     * values if parsing fails.
     */
    private String req_protocol = "";
    private String req_host = "";
    private String req_port = "";
    private String req_path = "";

    public NetworkManager(Context context, int siteCode, INetworkListener listener) {
        mListener = listener;

        // The thread is named after the app's package, with "_thread" appended.
        mLooper = createHandlerThread(context.getPackageName() + "_thread");
        
        mSiteManager = new SiteManager(context, siteCode);
        mSiteCode = siteCode;
    }

    /**
     * Starts a daemon HandlerThread at background priority, so it does not keep the process alive,
     * and returns its looper; getLooper waits until the thread has prepared it.
     */
    private Looper createHandlerThread(String threadName) {
        HandlerThread handlerThread = new HandlerThread(threadName, Process.THREAD_PRIORITY_BACKGROUND);
        handlerThread.setDaemon(true);
        handlerThread.start();
        return handlerThread.getLooper();
    }

    public void reqAuth(Context context) {
        AppAuthProtocol obj = new AppAuthProtocol(context);
        String header = obj.getReqHeader();
        String payload = obj.getReqPayload(mSiteCode);

        try {
			req_protocol = new URL(MasComm.getInst().getUrl()).getProtocol() + "://";
			req_host = new URL(MasComm.getInst().getUrl()).getHost();
	        int port = new URL(MasComm.getInst().getUrl()).getPort();
	        req_path = new URL(MasComm.getInst().getUrl()).getPath();
	        req_port = String.valueOf(port);
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}        
        
        // The method path is the base path followed by the protocol's relative path, e.g. "/api/"
        // + "moapi/mas/auth" gives "/api/moapi/mas/auth", so the base path needs a trailing slash
        // to keep the segments apart.
        String method = req_path + obj.getReqMethod();
        
        NetworkHandler networkHandler = new NetworkHandler(context, mLooper, req_protocol, req_host, req_port, method, header, payload, mSiteManager);
        // start only posts the first state and returns; the result arrives later on the looper
        // thread through mHandlerListener.
        networkHandler.start(mHandlerListener);
    }
    
    /**
     * Same flow as reqAuth, with the detection result and detail passed into the selfcheck
     * payload.
     */
    public void reqSelfcheck(Context context, String detectResult, String detailInfo) {
        SelfcheckProtocol obj = new SelfcheckProtocol(context, detectResult, detailInfo);
        String header = obj.getReqHeader();
        String payload = obj.getReqPayload(mSiteCode);

        try {
			req_protocol = new URL(MasComm.getInst().getUrl()).getProtocol() + "://";
			req_host = new URL(MasComm.getInst().getUrl()).getHost();
	        int port = new URL(MasComm.getInst().getUrl()).getPort();
	        req_path = new URL(MasComm.getInst().getUrl()).getPath();
	        req_port = String.valueOf(port);
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}        
        
        String method = req_path + obj.getReqMethod();
        
        NetworkHandler networkHandler = new NetworkHandler(context, mLooper, req_protocol, req_host, req_port, method, header, payload, mSiteManager);
        networkHandler.start(mHandlerListener);
    }
    
    /**
     * Same flow as reqAuth, carrying the given hash in the detect payload.
     */
    public void reqDetect(Context context, String hash) {
    	DetectProtocol obj = new DetectProtocol(context, hash);
        String header = obj.getReqHeader();
        String payload = obj.getReqPayload(mSiteCode);

        try {
			req_protocol = new URL(MasComm.getInst().getUrl()).getProtocol() + "://";
			req_host = new URL(MasComm.getInst().getUrl()).getHost();
	        int port = new URL(MasComm.getInst().getUrl()).getPort();
	        req_path = new URL(MasComm.getInst().getUrl()).getPath();
	        req_port = String.valueOf(port);
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}        
        
        String method = req_path + obj.getReqMethod();
        
        NetworkHandler networkHandler = new NetworkHandler(context, mLooper, req_protocol, req_host, req_port, method, header, payload, mSiteManager);
        networkHandler.start(mHandlerListener);
    }
    
    /**
     * Same flow as reqAuth for the server policy request; the payload is also written to the log
     * before sending.
     */
    public void reqSvrpolicy(Context context) {
    	SvrpolicyProtocol obj = new SvrpolicyProtocol(context);
        String header = obj.getReqHeader();
        String payload = obj.getReqPayload(mSiteCode);
    
        MasLog.e("payload = " + payload);
        
        try {
			req_protocol = new URL(MasComm.getInst().getUrl()).getProtocol() + "://";
			req_host = new URL(MasComm.getInst().getUrl()).getHost();
	        int port = new URL(MasComm.getInst().getUrl()).getPort();
	        req_path = new URL(MasComm.getInst().getUrl()).getPath();
	        req_port = String.valueOf(port);
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}        
        
        String method = req_path + obj.getReqMethod();
        
        NetworkHandler networkHandler = new NetworkHandler(context, mLooper, req_protocol, req_host, req_port, method, header, payload, mSiteManager);
        networkHandler.start(mHandlerListener);
    }

    /**
     * Shared by all handlers; it runs on the looper thread and drops the result when no
     * INetworkListener was given.
     */
    private INetworkHandlerListener mHandlerListener = new INetworkHandlerListener() {

        @Override
        public void onResponse(int error, String respPayload) {

            if (mListener != null) {
            	mListener.onRespResult(error, respPayload);
            }
        }
    };

}
