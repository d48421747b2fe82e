/*
 * Runs a chain of server checks when the app starts and reports one JSON result, holding
 * resultCode and resultMsg, to an ICoreMasListener. start first checks the device for rooting
 * locally and then sends an auth request. Each response listener issues the next request: a
 * successful auth leads to a server policy request, and a passed policy leads to a detect request
 * carrying a DUtil dex hash. Each request builds a new NetworkManager with the site code read from
 * project.properties. The listeners share mContext, mListener, moduleUse and the stored auth
 * result, plus the URL, token and bypass value held by the MasComm singleton. Where a failure is
 * checked against the bypass value, "B" reports the error and "E" sends the user home and kills
 * the process.
 */
package com.eldelor.coreshield.coremas;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.Toast;

import com.eldelor.coreshield.coremas.core.network.INetworkListener;
import com.eldelor.coreshield.coremas.core.network.NetworkManager;
import com.eldelor.coreshield.coremas.core.util.DUtil;
import com.eldelor.coreshield.coremas.core.util.MasLog;
import com.eldelor.coreshield.coremas.core.util.ProjectProperty;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Describe the interface for the Auth.
 * <ul>
 *     <li><strong>start(Context appContext, ICoreMasListener mListener, String url)</strong></li>
 * </ul>
 * @see com.eldelor.coreshield.coremas.MasComm <br>
 *     com.eldelor.coreshield.coremas.ICoreMasListener <br>
 *     com.eldelor.coreshield.coremas.core.util.ProjectProperty
 */
public class MasAuth {
	/**
	 * File name appended to the package-derived resource path that getSiteCode builds.
	 */
	private final String PROPERTY_NAME = "project.properties";
	
	private Context mContext = null;
	private ICoreMasListener mListener = null;
	
	/**
	 * Starts as "Y" and is replaced by the auth response's moduleUse, or by "" if that key is
	 * absent; only "Y" lets the policy step go on to the dex-hash detect request.
	 */
	private String moduleUse = "Y";
	/** The auth result (AMM0100 or ammpass), reported only once the policy checks have passed. */
	private String authResultCode = "";
	/**
	 * Set together with authResultCode just before the policy request; the policy listener reports
	 * both when no detect request follows.
	 */
	private String authResultMsg = "";
	

	/**
	 * @categories Public
	 */
	public MasAuth() {	}
	
	/**
	 * @categories Public
	 * @param mContext
	 * @param mListener
	 * @return int
	 */
	public int start(Context mContext,ICoreMasListener mListener,String mUrl) {
		// Returns 1 for a null context, -1 when the device is rooted or no site code is found, and
		// 0 once the auth request is sent; the auth outcome itself arrives later through
		// mListener.
		if (mContext == null) {
			return 1;
		}
		
		// Every listener and helper reads these fields, so they must be set before any request is
		// issued.
		this.mContext = mContext;
		this.mListener = mListener;
		
		// The system property "coremas.url" points the security server at another address (this machine in tests).
		String url = System.getProperty("coremas.url", mUrl);
		MasComm.getInst().setUrl(url);
		
		// A rooted device is reported twice: reqRootingCheck sends an AMM0319 self-check to the
		// server, and this branch reports AMM0319 to the listener without contacting auth.
		boolean is_rooted = reqRootingCheck();
		if(!is_rooted) {
			int reqVal = reqAuth();
			if (reqVal != 0) {
				return -1;
			}
			return 0;
		} else {
			showAuthResult("AMM0319", "[정책 검증 오류] 루팅 또는 탈옥 단말에서의 실행을 제한합니다.");
			return -1;
		}
	}
	
	/**
	 * Handles the auth response: maps network errors to AD01F codes and applies the bypass rule,
	 * then on AMM0100 stores the token and moves on to the policy request.
	 */
	private INetworkListener mAuthListener = new INetworkListener() {
		@Override
		public void onRespResult(int error, String json) {
			String resultCode = "AD01F02";
			String resultMsg = "[에러] 서버 응답이 유효하지 않습니다.";
	
			MasLog.e("onRespResult-error:payload = " + error + json);
			
			String mBypass = "";
			
			// Error 0 keeps the default AD01F02, which only matters if the body turns out empty or
			// unparsable; unlisted non-zero errors also stay AD01F02.
			if (error == 0) {
				resultCode = "AD01F02";
			} else {
				// A lost network is reported at once, before the bypass value is consulted.
				if (error == -100) {// network disconnect
					resultCode = "AD01F01";
					resultMsg = "[네트워크] 데이터 네크워크 사용이 불가합니다. 데이터 네트워크 상태를 확인하여 주시기 바랍니다.";
					showAuthResult(resultCode, resultMsg);
					return;
				} else if (error == -105) {// server connect error
					resultCode = "AD01F05";
					resultMsg = "[에러] 서버에 접속할 수 없습니다.";
				} else if (error == -102) {// send error
					resultCode = "AD01F06";
					resultMsg = "[에러] 서버에 데이터를 전송할 수 없습니다.";
				} else if (error == -103) {// receive error
					resultCode = "AD01F07";
					resultMsg = "[에러] 서버로부터 데이터를 수신할 수 없습니다.";
				}
				
				// This reads whatever bypass value MasComm currently holds, which a policy
				// response may have set earlier.
				mBypass = MasComm.getInst().getBypass();
				
				if (mBypass.equals("B")) {
					showAuthResult(resultCode, resultMsg);
					return;
				} else if (mBypass.equals("E")) {
					Toast.makeText(mContext, "앱 종료", Toast.LENGTH_SHORT).show();
					// new Handler() binds to the calling thread's Looper, so this callback must
					// run on a thread that has one.
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							// Exit sequence: kill the package's background processes, bring up the
							// home screen (FLAG_ACTIVITY_NEW_TASK is required when starting an
							// activity from a non-Activity context), then kill this process.
							ActivityManager am = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
							am.killBackgroundProcesses(mContext.getPackageName());
							Intent intent = new Intent(Intent.ACTION_MAIN);
							intent.addCategory(Intent.CATEGORY_HOME);
							intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							mContext.startActivity(intent);
							android.os.Process.killProcess(android.os.Process.myPid());
						}
					}, 2000);
				}
			}
	
			if (json != null && json.length() > 0) {
	
				JSONObject data = toJSONObject(json);
	
				// An unparsable body or an empty object falls back to the bypass rule; here "E"
				// exits immediately rather than after a delay.
				if (data == null || data.length() <= 0) {
					if (resultCode.equals("AD01F02") | resultCode.equals("AD01F05") | resultCode.equals("AD01F06") | resultCode.equals("AD01F07")) {
						
						mBypass = MasComm.getInst().getBypass();
						
						if (mBypass.equals("B")) {
							showAuthResult(resultCode, resultMsg);
							return;
						} else if (mBypass.equals("E")) {
							ActivityManager am = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
							am.killBackgroundProcesses(mContext.getPackageName());
							Intent intent = new Intent(Intent.ACTION_MAIN);
							intent.addCategory(Intent.CATEGORY_HOME);
							intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							mContext.startActivity(intent);
							android.os.Process.killProcess(android.os.Process.myPid());
						} else {
							showAuthResult(resultCode, resultMsg);
							return;
						}
					}
				}
				// fromJSON yields "" for a missing key, which gets the empty message and is
				// reported as a failure.
				resultCode = fromJSON(data, "resultCode"); // 결과 코드
				if (resultCode.equals("AMM0100")) {
					resultMsg = "[앱 인증] 앱 인증에 성공하였습니다.";
				} else if (resultCode.equals("AMM0109")) {
					resultMsg = "[앱 인증] 앱 인증에 실패하였습니다.";
				} else if (resultCode.equals("AMM0209")) {
					resultMsg = "[앱 인증] 요청 정보가 유효하지 않습니다.";
				} else {
					resultMsg = "";
				}
				// only a successful auth goes on to the policy request
				if (!resultCode.equals("AMM0100")) {
					showAuthResult(resultCode, resultMsg);
					return;
				}
				if (resultCode.equals("AMM0100")) {
					String authToken = toJSONString(data, "data", "appAuthToken");
					moduleUse = fromJSON(data, "moduleUse");
					// Example: moduleUse "N" changes the stored code to "ammpass"; because
					// moduleUse is then not "Y", the policy listener reports "ammpass" with the
					// success message instead of running detect.
					if(moduleUse.equals("N") || moduleUse.equals("null")) {
						resultCode = "ammpass";
					}
					MasComm.getInst().setAuthToken(authToken);
				}
				
				// Saved so the policy listener can report the auth outcome when no detect request
				// follows.
				authResultCode = resultCode;
				authResultMsg = resultMsg;
				reqSvrpolicy();
			} else {
				
				// No body at all: the code is AD01F02 for error 0, or the network code set above,
				// and the bypass value decides as in the earlier branches.
				if (resultCode.equals("AD01F02") | resultCode.equals("AD01F05") | resultCode.equals("AD01F06") | resultCode.equals("AD01F07")) {
					mBypass = MasComm.getInst().getBypass();
					MasLog.e("mBypass 368L: " + mBypass);
					if (mBypass.equals("B")) {
						showAuthResult(resultCode, resultMsg);
						return;
					} else if (mBypass.equals("E")) {
						Toast.makeText(mContext, "앱 종료", Toast.LENGTH_SHORT).show();
						new Handler().postDelayed(new Runnable() {
							@Override
							public void run() {
								ActivityManager am = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
								am.killBackgroundProcesses(mContext.getPackageName());
								Intent intent = new Intent(Intent.ACTION_MAIN);
								intent.addCategory(Intent.CATEGORY_HOME);
								intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								mContext.startActivity(intent);
								android.os.Process.killProcess(android.os.Process.myPid());
							}
						}, 2000);
					} else {
						showAuthResult(resultCode, resultMsg);
					}
				}
			}
		}
	};
	
	/**
	 * Responses to self-check reports are ignored.
	 */
	private INetworkListener mSelfcheckListener = new INetworkListener() {
		@Override
		public void onRespResult(int error, String json) {
		}
	};
	
	/**
	 * Handles the policy response: stores the server's bypass value and accepts AMM0410 or
	 * ADM0100. It then runs the detectPattern, blackApp and blackDevice checks in that order,
	 * stopping at the first that fails.
	 */
	private INetworkListener mSvrpolicyListener = new INetworkListener() {
		@Override
		public void onRespResult(int error, String json) {
			String resultCode = "";
			String resultMsg = "[에러] 서버 응답이 유효하지 않습니다.";
			JSONObject data = null;
			
			String mBypass = "";
			
			// The bypass value read here predates this response, so a body that cannot be parsed
			// is handled with the previous value.
			mBypass = MasComm.getInst().getBypass();
			
			if (json != null && json.length() > 0) {
				data = toJSONObject(json);
				if (data == null) {
					if (mBypass.equals("B")) {
						resultCode = "AD01F02";
						resultMsg = "[에러] 서버 응답이 유효하지 않습니다.";

						showAuthResult(resultCode, resultMsg);
						return;
					} else if (mBypass.equals("E")) {
						ActivityManager am = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
						am.killBackgroundProcesses(mContext.getPackageName());
						Intent intent = new Intent(Intent.ACTION_MAIN);
						intent.addCategory(Intent.CATEGORY_HOME);
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						mContext.startActivity(intent);
						android.os.Process.killProcess(android.os.Process.myPid());
					} else {
						resultCode = "AD01F02";
						resultMsg = "[에러] 서버 응답이 유효하지 않습니다.";

						showAuthResult(resultCode, resultMsg);
						return;
					}
				}
				
				resultCode = fromJSON(data, "resultCode");
				
				// A bypass value from this response replaces the stored one before the result code
				// is checked, so a rejected policy is handled by the new value; a missing one
				// becomes "" and the rejection is simply reported.
				String bypass = toJSONString(data, "data","bypass");
				if(bypass != null) {
					MasComm.getInst().setBypass(bypass);
				} else {
					bypass = "";
				}
				
				if (resultCode.equals("AMM0410")) {
					resultMsg = "[앱 검증] 정책 송신에 성공하였습니다";
				} else if (resultCode.equals("AMM0419")) {
					resultMsg = "[앱 검증] 정책 송신에 실패하였습니다.";
				}
				
				if(!resultCode.equals("AMM0410") && !resultCode.equals("ADM0100")) {
					if (bypass.equals("B")) {
						showAuthResult(resultCode, resultMsg);
						return;
					} else if (bypass.equals("E")) {
						ActivityManager am = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
						am.killBackgroundProcesses(mContext.getPackageName());
						Intent intent = new Intent(Intent.ACTION_MAIN);
						intent.addCategory(Intent.CATEGORY_HOME);
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						mContext.startActivity(intent);
						android.os.Process.killProcess(android.os.Process.myPid());
					} else {
						showAuthResult(resultCode, resultMsg);
						return;
					}
				}
				
				// isChecked becomes true when any list that is present passes. If the response has
				// none of the three lists, it stays false and the stored auth result is reported
				// instead of running detect.
				boolean isChecked = false;
				
				JSONArray detectJSONArray = toJSONArray(data, "data", "detectPattern");
				if(detectJSONArray != null) {
					ArrayList<String> detectArrayList = toArrayListString(detectJSONArray);
					MasLog.e("array size : "+detectArrayList.size());
					// A match sends an AMM0329 self-check to the server and reports AMM0329 to the
					// listener.
					boolean is_rooted = DUtil.isRootedModel(detectArrayList);
					MasLog.d("mSvrpolicyListener is_rooted : " + is_rooted);
					if(!is_rooted) {
						isChecked = true;
					} else {
						/**
						 * 단말 루팅/탈옥 되었을 때 동작
						 */
						reqSelfcheck(mContext, "AMM0329", "");
						resultMsg = "[정책 검증 오류] 루팅 또는 탈옥 단말에서의 실행을 제한합니다.";
						showAuthResult("AMM0329", resultMsg);
						return;
					}
				}
				
				JSONArray blackAppJSONArray = toJSONArray(data, "data", "blackApp");
				if(blackAppJSONArray != null) {
					ArrayList<String> blackAppArrayList = toArrayListString(blackAppJSONArray);
					// A non-empty name from chkBlackApp means a listed app was found; that name,
					// passed through DUtil.regex, is sent with the AMM0349 self-check.
					String blackAppName = DUtil.chkBlackApp(mContext,blackAppArrayList);
					if(!TextUtils.isEmpty(blackAppName)) {
						/**
						 * 블랙 리스트에 등록된 앱이 설치되어 있을 때 동작
						 */
						reqSelfcheck(mContext, "AMM0349", DUtil.regex(blackAppName)); 
						resultMsg = "[정책 검증 오류] 블랙리스트에 등록된 앱이 설치되어 있으므로 실행을 제한합니다.";
						showAuthResult("AMM0349", resultMsg);
						return;
					} else { isChecked = true; }
				}
				
				JSONArray blackDeviceJSONArray = toJSONArray(data, "data", "blackDevice");
				if(blackDeviceJSONArray != null) {
					ArrayList<String> blackDeviceArrayList = toArrayListString(blackDeviceJSONArray);
					// Same pattern as the app list: a non-empty device name is sent through
					// DUtil.regex with an AMM0359 self-check and reported.
					String deviceName = DUtil.unSupportModel(blackDeviceArrayList);
					if(!TextUtils.isEmpty(deviceName)) {
						reqSelfcheck(mContext, "AMM0359", DUtil.regex(deviceName)); 
						resultMsg = "[정책 검증 오류] 블랙리스트에 등록된 단말에서의 실행을 제한합니다.";
						showAuthResult("AMM0359", resultMsg);
						return;
					} else { isChecked = true; }
				}
				
				if(moduleUse.equals("Y") && isChecked) {
					
					// The dex hash is computed with DUtil.SAVE_PATH, and the detect listener
					// deletes that path when its response arrives; an empty hash is reported as
					// AD01F08 without contacting the server.
					String dexHash = DUtil.getDexHash(mContext, DUtil.SAVE_PATH(mContext));
					MasLog.e("MasAuth apkHash : " + dexHash);
					if (!TextUtils.isEmpty(dexHash)) {
						reqDetect(mContext, dexHash);
					} else {
						resultMsg = "[에러] 앱 검증 정보가 유효하지 않습니다.";
						showAuthResult("AD01F08", resultMsg);
					}
				} else {
					// Reached when moduleUse is not "Y" or no list was present; reports the auth
					// outcome saved by the auth listener.
					showAuthResult(authResultCode, authResultMsg);
				}
			} else {
				if (mBypass.equals("B")) {
					resultCode = "AD01F02";
					resultMsg = "[에러] 서버 응답이 유효하지 않습니다.";

					showAuthResult(resultCode, resultMsg);
					return;
				} else if (mBypass.equals("E")) {
					ActivityManager am = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
					am.killBackgroundProcesses(mContext.getPackageName());
					Intent intent = new Intent(Intent.ACTION_MAIN);
					intent.addCategory(Intent.CATEGORY_HOME);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					mContext.startActivity(intent);
					android.os.Process.killProcess(android.os.Process.myPid());
				} else {
					resultCode = "AD01F02";
					resultMsg = "[에러] 서버 응답이 유효하지 않습니다.";

					showAuthResult(resultCode, resultMsg);
					return;
				}
			}
		}		
	};
	
	/**
	 * Handles the detect response, the last step: AMM0300 is success, and every other parsed code
	 * is reported with a matching message.
	 */
	private INetworkListener mDetectListener = new INetworkListener() {
		@Override
		public void onRespResult(int error, String json) {
			String resultCode = "";
			String resultMsg = "[에러] 서버 응답이 유효하지 않습니다.";
			JSONObject data = null;
			String mBypass = "";
			
			// Runs first, so the file at SAVE_PATH is removed whatever the response holds.
			DUtil.deleteFile(DUtil.SAVE_PATH(mContext));
			
			mBypass = MasComm.getInst().getBypass();
			
			if (json != null && json.length() > 0) 
			{
				data = toJSONObject(json);
				if (data == null) {
					if (mBypass.equals("B")) {
						resultCode = "AD01F02";
						resultMsg = "[에러] 서버 응답이 유효하지 않습니다.";

						showAuthResult(resultCode, resultMsg);
						return;
					} else if (mBypass.equals("E")) {
						ActivityManager am = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
						am.killBackgroundProcesses(mContext.getPackageName());
						Intent intent = new Intent(Intent.ACTION_MAIN);
						intent.addCategory(Intent.CATEGORY_HOME);
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						mContext.startActivity(intent);
						android.os.Process.killProcess(android.os.Process.myPid());
					} else {
						resultCode = "AD01F02";
						resultMsg = "[에러] 서버 응답이 유효하지 않습니다.";

						showAuthResult(resultCode, resultMsg);
						return;
					}
				}
				
				resultCode = fromJSON(data, "resultCode");
				
				if (resultCode.equals("AMM0300")) {
					resultMsg = "[앱 검증] 앱 검증에 성공하였습니다.";
					
					showAuthResult(resultCode, resultMsg);
					return;
				} else {
					// An unlisted code keeps the generic invalid-response message.
					switch(resultCode) {
					case "AMM0309":
						resultMsg = "[앱 검증] 앱 검증에 실패하였습니다.";
						break;
					case "AMM0337":
						resultMsg = "[앱 검증] 앱 토큰이 존재하지 않습니다.";
						break;
					case "AMM0338": 
						resultMsg = "[앱 검증] 앱 토큰 유효기간이 지났습니다. ";
						break;
					case "AMM0339":
						resultMsg = "[앱 검증] 앱 위변조 탐지되었습니다.";
						break;
					case "AMM0209":
						resultMsg = "[앱 인증] 요청 정보가 유효하지 않습니다.";
						break;
					}
					
					showAuthResult(resultCode, resultMsg);
					return;
				}
			} else {
				if (mBypass.equals("B")) {
					resultCode = "AD01F02";
					resultMsg = "[에러] 서버 응답이 유효하지 않습니다.";

					showAuthResult(resultCode, resultMsg);
					return;
				} else if (mBypass.equals("E")) {
					ActivityManager am = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
					am.killBackgroundProcesses(mContext.getPackageName());
					Intent intent = new Intent(Intent.ACTION_MAIN);
					intent.addCategory(Intent.CATEGORY_HOME);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					mContext.startActivity(intent);
					android.os.Process.killProcess(android.os.Process.myPid());
				} else {
					resultCode = "AD01F02";
					resultMsg = "[에러] 서버 응답이 유효하지 않습니다.";

					showAuthResult(resultCode, resultMsg);
					return;
				}
			}
		}		
	};
	
	/**
	 * Delegates detection to MasRoot and, when the device is rooted, also sends an AMM0319
	 * self-check; needs mContext to be set already.
	 */
	private boolean reqRootingCheck() {
		MasRoot rooting = new MasRoot(mContext);

		boolean is_rooted = rooting.isRooted();
		if (is_rooted) {
			reqSelfcheck(mContext, "AMM0319", "");
			return is_rooted;
		} else {
			return is_rooted;
		}
	}

	/**
	 * Returns 0 as soon as the request is handed to NetworkManager, not when the server answers;
	 * -1 means no site code was found. The site code must be a decimal integer, because it is
	 * parsed with Integer.parseInt.
	 */
	private int reqAuth() {
		int reqVal = -1;

		String siteCode = getSiteCode();
		if (siteCode != null && siteCode.length() > 0) {
			NetworkManager nm = new NetworkManager(mContext, Integer.parseInt(siteCode), mAuthListener);
			nm.reqAuth(mContext);
			return 0;
		}
		return reqVal;
	}
	
	/**
	 * Same shape as reqAuth, but routes the answer to mSvrpolicyListener; it is called only from
	 * the auth listener after AMM0100.
	 */
	private int reqSvrpolicy() {
		int reqVal = -1;

		String siteCode = getSiteCode();
		if (siteCode != null && siteCode.length() > 0) {
			NetworkManager nm = new NetworkManager(mContext, Integer.parseInt(siteCode), mSvrpolicyListener);
			nm.reqSvrpolicy(mContext);
			return 0;
		}
		return reqVal;
	}
	
	/**
	 * Reports a local finding to the server; with no site code nothing is sent.
	 */
	private void reqSelfcheck(Context context, String resultCode, String cause) {
		String siteCode = getSiteCode();

		MasLog.d("reqSelfcheck : "+siteCode);

		if (siteCode != null && siteCode.length() > 0) {
			NetworkManager nm = new NetworkManager(mContext, Integer.parseInt(siteCode), mSelfcheckListener);
			nm.reqSelfcheck(context, resultCode, cause);
		}
	}
	
	/**
	 * Sends the dex hash; its answer ends the chain in mDetectListener.
	 */
	private void reqDetect(Context context, String hash) {
		String siteCode = getSiteCode();

		if (siteCode != null && siteCode.length() > 0) {
			NetworkManager nm = new NetworkManager(mContext, Integer.parseInt(siteCode), mDetectListener);
			nm.reqDetect(context, hash);
		}
	}
	
	/**
	 * Returns null instead of throwing for malformed text, and callers treat null as an invalid
	 * response.
	 */
	private JSONObject toJSONObject(String json) {
		try {
			return new JSONObject(json);
		} catch (JSONException e) {
			return null;
		}
	}
	
	/**
	 * Reads an array two levels deep: for example, ("data", "blackApp") on
	 * {"data":{"blackApp":["x"]}} gives ["x"]. The result is null if either level is missing or
	 * holds another type.
	 */
	private JSONArray toJSONArray(JSONObject data, String key, String value) {
		JSONArray jsonArray = null;

		try {
			jsonArray = data.getJSONObject(key).getJSONArray(value);
		} catch (JSONException e) {
		}

		return jsonArray;
	}
	
	/**
	 * String counterpart of toJSONArray; returns null when either level is missing.
	 */
	private String toJSONString(JSONObject data, String key, String value) {
		String string = null;

		try {
			string = data.getJSONObject(key).getString(value);
		} catch (JSONException e) {
		}

		return string;
	}
	
	/**
	 * Returns null, never a partial list, if any element cannot be read as a string.
	 */
	private ArrayList<String> toArrayListString(JSONArray data) {
		ArrayList<String> list = new ArrayList<String>();
		try {
			for (int i = 0; i < data.length(); i++) {
				list.add(data.getString(i));
			}
			return list;
		} catch (JSONException e) {
		}
		return null;
	}
	
	/**
	 * Builds a classpath resource path from this class's package and reads the site code from it
	 * through ProjectProperty: for example, tokens [a, b] give "/a/b/project.properties". "1" is
	 * used if the lookup throws.
	 */
	private String getSiteCode() {
		String siteCode = "1";

		String pkgName = this.getClass().getPackage().getName();
		String pkgNames[] = DUtil.tokenString(pkgName, ".");

		StringBuilder pkgSB = new StringBuilder();
		pkgSB.append("/");

		for (int s = 0; s < pkgNames.length; s++) {
			pkgSB.append(pkgNames[s]);
			pkgSB.append("/");
		}
		pkgSB.append(PROPERTY_NAME);

		try {
			siteCode = ProjectProperty.getValue(MasAuth.class, pkgSB.toString());
		} catch (Exception e) {
			siteCode = "1";
		}

		return siteCode;
	}
	
	/**
	 * Returns "" for a missing key, so callers can compare the result with equals without a null
	 * check.
	 */
	private String fromJSON(JSONObject data, String key) {
		String value = "";

		try {
			value = data.getString(key);
		} catch (JSONException e) {
		}

		return value;
	}
	
	/**
	 * Sends {"resultCode", "resultMsg"} to the listener; if start received no listener, the result
	 * is dropped.
	 */
	private void showAuthResult(String resultCode, String resultMsg) {
		JSONObject json = null;
		
		try {
			json = new JSONObject();
			json.put("resultCode", resultCode);
			json.put("resultMsg", resultMsg);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		if(mListener != null) {
			mListener.onCoreMasResult(json);
		}
	}

	/**
	 * Produces lower-case hex with two digits per byte: & 0xFF turns a negative byte such as -1
	 * into 255 ("ff"), and a single digit such as 10 ("a") is padded to "0a".
	 */
	private String bytesToHexString(byte[] bytes ){
		StringBuffer sb = new StringBuffer();
		for(int i = 0; i < bytes.length; i ++){
			String hexStr = Integer.toString( bytes[ i ] & 0xFF, 16 );
			if( hexStr.length() == 1 ) sb.append('0');
			sb.append(hexStr);
		}
		return sb.toString();
	} 
}
