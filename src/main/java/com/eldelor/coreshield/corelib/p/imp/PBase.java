/*
 * Abstract base for tasks that run on a background thread. A subclass sets a listener and request
 * map, then calls start(). start() launches a PThread, which calls perform() and, if a listener is
 * set, passes makeResult() to it. The result code and message are plain holders that a subclass
 * can fill during perform() and read back in makeResult().
 */
package com.eldelor.coreshield.corelib.p.imp;

import android.content.Context;

import com.eldelor.coreshield.corelib.exposure.PListener;

import java.util.Map;
import java.util.Objects;

import org.json.JSONObject;

public abstract class PBase {
	private Context mContext;
	private PListener mListener;
	private String mResultMsg;
	private String mResultCode;
	private Map<String, Object> mRequestMap;
	
	public PBase(Context context) {
		this.mContext = context;
	}
	
	/**
	 * Returns at once. perform() and the listener callback then run on the new thread, not on the
	 * caller's thread.
	 */
	protected void start() {
		dispatch();
	}
	
	public abstract void run();
	public abstract void perform();
	public abstract JSONObject makeResult();

	private void dispatch() {
		PThread thread = new PThread(this);
		thread.start();
	}
	
	public Context getContext() {
		return mContext;
	}
	public void setContext(Context context) {
		this.mContext = context;
	}
	public PListener getPListener() {
		return mListener;
	}
	public void setPListener(PListener listener) {
		this.mListener = listener;
	}
	public String getResultCode() {
		return mResultCode;
	}
	public void setResultCode(String resultCode) {
		this.mResultCode = resultCode;
	}
	public String getResultMsg() {
		return mResultMsg;
	}
	public void setResultMsg(String resultMsg) {
		this.mResultMsg = resultMsg;
	}
	/**
	 * Throws NullPointerException while no map has been set, so setRequestMap must be called
	 * before any perform() that reads it.
	 */
	public Map<String, Object> getRequestMap() throws NullPointerException {
		return Objects.requireNonNull(mRequestMap);
	}
	public void setRequestMap(Map<String, Object> requestMap) {
		this.mRequestMap = requestMap;
	}
	
	
}
