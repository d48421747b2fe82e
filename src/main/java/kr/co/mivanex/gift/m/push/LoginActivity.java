/*
 * Drives a push-service test screen. A login form registers the user with PushManager. A local
 * BroadcastReceiver, registered only between onResume and onPause, reads the RESULT JSON and
 * BUNDLE tag of each completion broadcast and shows a toast. On a "200" registration result it
 * switches to the send panel. setLayout toggles between the login panel and the send panel plus
 * list button, and setSendTest wires the send, unregister, re-register and badge buttons only
 * after a registration succeeds. Every network action first checks PushUtils.checkNetwork and then
 * posts its PushManager call to a Handler.
 */
package kr.co.mivanex.gift.m.push;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import kr.co.mivanex.gift.m.R;

import m.client.push.library.PushManager;
import m.client.push.library.common.Logger;
import m.client.push.library.common.PushLog;
import m.client.push.library.utils.PushUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends Activity {

	/**
	 * Read by the login JSON, the re-register call and sendPushMessage, so the text present at
	 * click time is what gets sent.
	 */
	private EditText mLoginIdEdit;
    private EditText mPasswordEdit;
    private Button mLoginBtn;
    
    private BroadcastReceiver mLoginBroadcastReceiver;
    
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.push_activity_login);
		
		mLoginIdEdit = (EditText)findViewById(R.id.edit_id);
		mPasswordEdit = (EditText)findViewById(R.id.edit_pw);
		
		// test
        mLoginIdEdit.setText("10000000008");
        mPasswordEdit.setText("홍길동");

		mLoginBtn = (Button)findViewById(R.id.button_login);
		mLoginBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// An empty ID stops here with a toast, and no request is made.
				if(mLoginIdEdit == null || mLoginIdEdit.getText().toString().length() == 0) {
					Toast.makeText(LoginActivity.this, "아이디를 입력하세요.", Toast.LENGTH_SHORT).show();
					return;
				}
				
				if(mPasswordEdit == null || mPasswordEdit.getText().toString().length() == 0) {
					Toast.makeText(LoginActivity.this, "비밀번호를 입력하세요.", Toast.LENGTH_SHORT).show();
					return;
				}
				
				// CUID, CNAME
				JSONObject params = new JSONObject();
				try {
					params.put("CUID", mLoginIdEdit.getText().toString());
					params.put("CNAME", mPasswordEdit.getText().toString());
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				// 푸시 사용자 및 서비스 등록(로그인)
				if(PushUtils.checkNetwork(LoginActivity.this)){
					
					// 푸시 사용자 및 서비스 등록(로그인)
					new Handler().post(new Runnable() { 
	                    @Override 
	                    public void run() {
	                    	PushManager.getInstance().registerServiceAndUser(LoginActivity.this, params);
	                    }
	                });
				}else{
					PushLog.e("MainActivity", "network is not connected.");
					Toast.makeText(LoginActivity.this, "[MainActivity] network is not connected.", Toast.LENGTH_SHORT).show();
				}
			}
		});
		
		// 로그아웃
		Button logout_btn =  (Button)findViewById(R.id.button_loginout);
		logout_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The ID check only gates this button; unregisterPushService receives just the
				// application context, and its result reaches the .UNREG_PUSHSERVICE branch.
				if(mLoginIdEdit == null || mLoginIdEdit.getText().toString().length() == 0) {
					Toast.makeText(LoginActivity.this, "아이디를 입력하세요.", Toast.LENGTH_SHORT).show();
					return;
				}
			
				// 푸시 서비스 해제
				if(PushUtils.checkNetwork(LoginActivity.this)){
					
					// 푸시 서비스 해제
					new Handler().post(new Runnable() { 
	                    @Override 
	                    public void run() {
	                    	PushManager.getInstance().unregisterPushService(getApplicationContext());
	                    }
	                });
				}else{
					PushLog.e("MainActivity", "network is not connected.");
					Toast.makeText(LoginActivity.this, "[MainActivity] network is not connected.", Toast.LENGTH_SHORT).show();
				}
				
			}
		});
		
		// Starts with the login panel visible and the send panel and list button hidden.
		setLogin();
	}
	
    /**
     * Activity life-cycle: onResume
     */
	@Override
	protected void onResume() {
		super.onResume();
		
        // Because registration happens in onResume and removal in onPause, results broadcast while
        // this screen is paused are not handled here.
        registerReceiver();
	}
	
    /**
     * Activity life-cycle: onPause
     */
	@Override
	protected void onPause() {
		super.onPause();
		
        unregisterReceiver();
	}
	
    /**
     * Activity life-cycle: onBackPressed
     */
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		
		// finishAffinity also finishes the activities below this one in the task that share its
		// affinity, so back leaves the task instead of returning to an earlier screen.
		finishAffinity();
	}
	
    /**
     * RECEIVER 등록
     */
	public void registerReceiver() {
		
		// Prevents a second registration. unregisterReceiver resets the field to null so the next
		// onResume can register again.
		if(mLoginBroadcastReceiver != null) {
			return;
		}
		
		IntentFilter intentFilter = new IntentFilter();
		// The action is prefixed with the package name, so only broadcasts built with this app's
		// package name match.
		intentFilter.addAction(getPackageName()+".ACTION_COMPLETED");
			
		mLoginBroadcastReceiver = new BroadcastReceiver() {
			
			@Override
			public void onReceive(Context context, Intent intent) {
				// PushUtils.checkValidationOfCompleted decides whether the intent is processed;
				// when it returns false, nothing is shown.
				if(!PushUtils.checkValidationOfCompleted(intent, context)){
					return;
				}
					
				String resultData 	= intent.getExtras().getString("RESULT");
				String bundleData = intent.getExtras().getString("BUNDLE");
				
				// Both stay empty if RESULT is not valid JSON or lacks these keys. In that case no
				// branch sees "200", and the error toast shows an empty code.
				String errCode = "";
				String errMsg = "";
				
				
				JSONObject obj = null;
                try {
					obj = new JSONObject(resultData);
					errCode = obj.getString("RESULT_CODE");
					errMsg = obj.getString("RESULT_MSG");
                } catch (JSONException e) {
					e.printStackTrace();
                }
                
                // BUNDLE names the request that completed; a value matched by no branch is ignored
                // without any toast.
                if(bundleData.equals(".REG_USER")){
                	
                	// Both registration results behave the same: on "200" the send panel replaces
                	// the login panel and its buttons are wired.
                	if(errCode.equals("200")) {
                		Toast.makeText(context, "로그인 성공!", Toast.LENGTH_SHORT).show();
                		
                		setSendTest();
                	} else {
            			Toast.makeText(context, "[LoginActivity] error code: "+errCode+" msg: "+errMsg, Toast.LENGTH_SHORT).show();
            		}
                	
                } else if(bundleData.equals(".REG_SERVICE_AND_USER")) {
                	
                	if(errCode.equals("200")) {
                		Toast.makeText(context, "로그인 성공!", Toast.LENGTH_SHORT).show();
                		
                		setSendTest();
                	} else {
            			Toast.makeText(context, "[LoginActivity] error code: "+errCode+" msg: "+errMsg, Toast.LENGTH_SHORT).show();
            		}
                	
                } else if(bundleData.equals(".UNREG_PUSHSERVICE")) {
                	
                	if(errCode.equals("200")) {
                		Toast.makeText(context, "해제 성공!", Toast.LENGTH_SHORT).show();
                	} else {
            			Toast.makeText(context, "[LoginActivity] error code: "+errCode+" msg: "+errMsg, Toast.LENGTH_SHORT).show();
    				}
                	
                } else if(bundleData.equals(".REG_GROUP")) {
                	
                	if(errCode.equals("200")) {
                		Toast.makeText(context, "그룹 등록 성공!", Toast.LENGTH_SHORT).show();
                	} else {
            			Toast.makeText(context, "[LoginActivity] error code: "+errCode+" msg: "+errMsg, Toast.LENGTH_SHORT).show();
    				}
                	
                } else if(bundleData.equals(".UNREG_GROUP")) {
                	
                	if(errCode.equals("200")) {
                		Toast.makeText(context, "그룹 해제 성공!", Toast.LENGTH_SHORT).show();
                	} else {
            			Toast.makeText(context, "[LoginActivity] error code: "+errCode+" msg: "+errMsg, Toast.LENGTH_SHORT).show();
    				}
                	
                } else if(bundleData.equals(".INITBADGENO")) {
                	
                	// After a successful reset on the server side, the device launcher badge is
                	// also set to "0" locally.
                	if(errCode.equals("200")) {
                		Toast.makeText(context, "Badge Number 초기화 성공 !", Toast.LENGTH_SHORT).show();
                		
                		// 디바이스  Badge Count 설정
     					PushManager.getInstance().setDeviceBadgeCount(getApplicationContext(), "0");
                	} else {
            			Toast.makeText(context, "[LoginActivity] error code: "+errCode+" msg: "+errMsg, Toast.LENGTH_SHORT).show();
    				}
                	
                } else if(bundleData.equals(".IS_REGISTERED_SERVICE")) {
                	
					// Any ISREGISTER value other than "C" or "N", including the empty string left
					// when the key is missing, counts as a normal registration and is only logged.
					String strStatus = "";
					
					try {
						strStatus = obj.getString("ISREGISTER");
					} catch (JSONException e) {
						e.printStackTrace();
					}
					if(strStatus.equals("C")){
						// 사용자 재등록 필요한 상태
						Toast.makeText(context, "CHECK ON [ 사용자 재등록 필요 !! ]", Toast.LENGTH_LONG).show();
					}else if(strStatus.equals("N")){
						// 서비스 재등록 필요한 상태
						Toast.makeText(context, "CHECK ON [ 서비스 재등록 필요 !! ]", Toast.LENGTH_LONG).show();
					}else{
						Logger.i("서비스 정상 등록 상태 ");
						// 서비스 정상 등록한 상태
					}
					
                }
			}
		};
		
		// LocalBroadcastManager delivers only broadcasts sent within this process, so system-wide
		// intents with this action never reach the receiver.
		LocalBroadcastManager.getInstance(this).registerReceiver(mLoginBroadcastReceiver, intentFilter);
		
	}
	
    /**
     * RECEIVER 해제
     */
	public void unregisterReceiver() {
		// Does nothing when no receiver is registered, so repeated onPause calls have no effect.
		if(mLoginBroadcastReceiver != null) {
			LocalBroadcastManager.getInstance(this).unregisterReceiver(mLoginBroadcastReceiver);
			mLoginBroadcastReceiver = null;
		}
	}
	
	/**
	 * isLogin true shows only the login panel; false hides it and shows the send panel and list
	 * button. The list button listener is reassigned on every call, replacing the earlier one.
	 */
	private void setLayout(boolean isLogin) {
		
		LinearLayout login_layout =  (LinearLayout)findViewById(R.id.layout_login);
		LinearLayout send_layout =  (LinearLayout)findViewById(R.id.layout_send);
		Button list_btn =  (Button)findViewById(R.id.button_list);
		
		if(isLogin) {
			login_layout.setVisibility(View.VISIBLE);
			send_layout.setVisibility(View.GONE);
			list_btn.setVisibility(View.GONE);
		} else {
			login_layout.setVisibility(View.GONE);
			send_layout.setVisibility(View.VISIBLE);
			list_btn.setVisibility(View.VISIBLE);
		}
		
		list_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(LoginActivity.this, PushListActivity.class);
				startActivity(intent);
			}
		});
	}
	
	private void setLogin() {
		
		setLayout(true);
		
		// clearComposingText removes only input-method composing spans; the prefilled text stays
		// in both fields.
		mLoginIdEdit.clearComposingText();
		mPasswordEdit.clearComposingText();
	}
	
	/**
	 * Called from the receiver on each successful registration result, so a repeated login rewires
	 * the same buttons with fresh listeners.
	 */
	private void setSendTest() {
		
		setLayout(false);
		
		Button send_btn1 =  (Button)findViewById(R.id.button_send1);
		Button send_btn2 =  (Button)findViewById(R.id.button_send2);
		Button send_btn3 =  (Button)findViewById(R.id.button_send3);
		Button send_btn4 =  (Button)findViewById(R.id.button_send4);
		Button send_btn5 =  (Button)findViewById(R.id.button_send5);
		
		// Each tag is the message type passed to sendPushMessage; the boxed Integer is unboxed by
		// the cast in mSendButtonClickListener.
		send_btn1.setTag(1);
		send_btn2.setTag(2);
		send_btn3.setTag(3);
		send_btn4.setTag(4);
		send_btn5.setTag(5);
		
		send_btn1.setOnClickListener(mSendButtonClickListener);
		send_btn2.setOnClickListener(mSendButtonClickListener);
		send_btn3.setOnClickListener(mSendButtonClickListener);
		send_btn4.setOnClickListener(mSendButtonClickListener);
		send_btn5.setOnClickListener(mSendButtonClickListener);
		
		// Hiding the fifth button leaves only types 1 to 4 reachable from the screen.
		send_btn5.setVisibility(View.GONE);
		
		// 푸시 서비스 해제
		Button del_btn = (Button)findViewById(R.id.button_del);
		del_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (PushUtils.checkNetwork(LoginActivity.this)) {
					new Handler().post(new Runnable() {
						@Override
						public void run() {
							PushManager.getInstance().unregisterPushService(LoginActivity.this);
						}
					});
				} else {
					PushLog.e("MainActivity", "network is not connected.");
					Toast.makeText(LoginActivity.this, "network is not connected.", Toast.LENGTH_SHORT).show();
				}
			}
		});
		
		// 푸시 서비스 재 등록
		Button regist_btn =  (Button)findViewById(R.id.button_regist);
		regist_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (PushUtils.checkNetwork(LoginActivity.this)) {
					new Handler().post(new Runnable() {
						@Override
						public void run() {
							// This overload takes the ID and the second field's text as separate
							// strings, unlike the JSON object the login button sends.
							PushManager.getInstance().registerServiceAndUser(
									LoginActivity.this,
									mLoginIdEdit.getText().toString(),
									mPasswordEdit.getText().toString());
						}
					});
				} else {
					PushLog.e("MainActivity", "network is not connected.");
					Toast.makeText(LoginActivity.this, "network is not connected.", Toast.LENGTH_SHORT).show();
				}
			}
		});
		
		// Badge Count 초기화
		Button badgecount_init_btn = (Button)findViewById(R.id.button_initBadgeNo);
		badgecount_init_btn.setOnClickListener(new View.OnClickListener() {
					
			@Override
			public void onClick(View v) {
				if (PushUtils.checkNetwork(LoginActivity.this)) {
					new Handler().post(new Runnable() {
						@Override
						public void run() {
							// The "10" string is passed to initBadgeNo unchanged, and the
							// receiver's .INITBADGENO branch handles the result.
							PushManager.getInstance().initBadgeNo(getApplicationContext(),"10");
						}
					});
				} else {
					PushLog.e("MainActivity", "network is not connected.");
					Toast.makeText(LoginActivity.this, "network is not connected.", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
	
	/*************************
	 * TEST  샘플 메시지 발송
	 ************************/
	private void sendPushMessage(int type) {
		// Defaults, used for type 1 and any unlisted type. ext is '|'-separated: type ("0" plain), label,
		// image URL and, for types 2 and 3, a link. The list screen splits stored ext values on
		// the same character.
		String ext = "0|메세지 테스트";
		// Sent unchanged if building the JSON throws; otherwise it is replaced by the JSON string
		// below.
		String message = "일반알림";

		try {
			JSONObject obj = new JSONObject();
			obj.put("title", "일반 알림");
			obj.put("body", "메시지 테스트");

			// Example: type 3 keeps the body, replaces the title and sets ext to four fields,
			// "3|label|image|link", so message becomes a JSON string with title and body keys.
			// Type 1 or 5 keeps the default title and the "0|..." ext.
			if (type == 2) {
				obj.put("title", "Web 알림");
				ext = "2|웹페이지|http://sample-host.example/push/sample/image|http://sample-host.example/push/sample/webpage";
			} else if (type == 3) {
				obj.put("title", "동영상 알림");
				ext = "3|동영상|http://sample-host.example/push/sample/image|https://youtu.be/IIu0VMdOe10";
			} else if (type == 4) {
				obj.put("title", "이미지 알림");
				ext = "4|이미지|http://sample-host.example/push/sample/image";
			}

			message = obj.toString();
		} catch(JSONException e) {

		}
		
		Log.d("TEST", "login_btn >> sendPushMessage PushManager.getInstance().sendPushMessage");
		if (PushUtils.checkNetwork(this)) {
			// Final copies are needed because message and ext are reassigned above, so the
			// anonymous Runnable cannot capture them directly.
			final String finalMessage = message;
			final String finalExt = ext;
			new Handler().post(new Runnable() {
				@Override
				public void run() {
					// The recipient is the ID field text read when the Runnable runs, and "PUBLIC"
					// is passed unchanged as the last argument.
					PushManager.getInstance().sendPushMessage(getApplicationContext(), finalMessage, finalExt, mLoginIdEdit.getText().toString(), "PUBLIC");
				}
			});
		} else {
			PushLog.e("MainActivity", "network is not connected.");
			Toast.makeText(LoginActivity.this, "network is not connected.", Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Initialized as a field when the instance is constructed, so it is non-null by the time
	 * setSendTest attaches it to the send buttons.
	 */
	private View.OnClickListener mSendButtonClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			int id = (int) v.getTag();
			sendPushMessage(id);
		}
	};
}
