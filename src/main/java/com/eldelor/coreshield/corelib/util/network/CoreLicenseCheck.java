/*
 * Checks a license on Samsung devices as a chain of states run through mHandler; other devices get
 * E_NONE at once. check stores the key and listener and posts the ELM start. tryELMCheck registers
 * a status receiver and activates the license. Each broadcast passes its error code and result
 * type to checkResult, which picks a result code or retries. showResult unregisters the receiver
 * and notifies the listener. Every step is queued as a message, so steps run one at a time on the
 * handler's thread.
 */
package com.eldelor.coreshield.corelib.util.network;

import android.app.ProgressDialog;
import android.app.enterprise.license.EnterpriseLicenseManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.Message;

import com.eldelor.coreshield.corelib.util.CLog;
import com.sec.enterprise.knox.license.KnoxEnterpriseLicenseManager;

public class CoreLicenseCheck {

	/**
	 * Codes the listener receives through onLicenseCheckResult; checkResult shows which inputs
	 * lead to each.
	 */
	public static final int E_NONE		  = 0;
	public static final int E_LICENSE	  = 1;
	public static final int E_CHECK_LICENSE = 2;
	public static final int E_AGREE_LICENSE = 3;
	public static final int E_ETC			= 4;

	/**
	 * Message codes for mHandler, one per state step.
	 */
	private final int HANDLER_CHECK_ELM_START = 1;
	private final int HANDLER_CHECK_KLM_START = 2;
	private final int HANDLER_CHECK_RESULT	  = 3;
	private final int HANDLER_SHOW_RESULT	  = 4;

	private Context mContext = null;
	private BroadcastReceiver mCheckReceiver = null;
	/**
	 * A Handler built with no Looper binds to the constructing thread's Looper, so this class must
	 * be constructed on a thread that has one.
	 */
	private Handler mTimeOutHandler = new Handler();

	private ICoreLicenseListener mListener = null;
	/**
	 * Kept so checkResult can retry activation with the same key.
	 */
	private String mLicenseKey 			   = "";
	/**
	 * Counts retries after error 301; check and exhausted retries both reset it to 0.
	 */
	private int mFailCount 				   = 0;
	private ProgressDialog mPrgDlg		   = null;

	public CoreLicenseCheck(Context a_oContext)
	{
		mContext = a_oContext;
	}

	public void check(String a_sLicenseKey, ICoreLicenseListener a_oListener)
	{
		mFailCount = 0;
		mLicenseKey = a_sLicenseKey;
		mListener = a_oListener;

		// Lower-casing lets "Samsung" or "SAMSUNG" match as well.
		if( Build.MANUFACTURER.toLowerCase().equals("samsung") )
		{
			// Queued rather than called directly, so tryELMCheck runs later on mHandler's thread
			// even when check is already on it.
			nextState(HANDLER_CHECK_ELM_START, a_sLicenseKey);
		}
		else
		{
			nextState(HANDLER_SHOW_RESULT, E_NONE);
		}
	}

	/**
	 * true replaces any existing receiver so only one is registered; false unregisters it if
	 * present. The null checks prevent unregistering a receiver twice.
	 */
	private void setCheckReceiver(boolean a_bIsSet)
	{
		CLog.d("CoreLicenseCheck::setCheckReceiver - is_set : " + a_bIsSet);

		if( a_bIsSet )
		{
			if( mCheckReceiver != null )
			{
				mContext.unregisterReceiver(mCheckReceiver);
				mCheckReceiver = null;
			}

			IntentFilter filter = new IntentFilter();
			filter.addAction("edm.intent.action.license.status");
			filter.addAction("edm.intent.action.knox_license.status");

			mCheckReceiver = new BroadcastReceiver(){
				@Override
				public void onReceive(Context a_context, Intent a_intent)
				{
					String action = "";

					if( a_intent != null )
						action = a_intent.getAction();

					CLog.d("CoreLicenseCheck::setCheckReceiver::mCheckReceiver::onReceiver - action : " + action);

					// A null intent or an empty action is ignored.
					if( action != null && action.length() > 0 )
					{
						if (action.equals("edm.intent.action.license.status"))
						{
							mTimeOutHandler.removeCallbacks(mTimeOutRunnable);

							String status = a_intent.getStringExtra("edm.intent.extra.license.status");
							// Missing extras default to 0, which checkResult treats as error-free:
							// with no extras at all, error 0 and type 0 give E_LICENSE.
							int result = a_intent.getIntExtra("edm.intent.extra.license.errorcode", 0);
							int result_type = a_intent.getIntExtra("edm.intent.extra.license.result_type", 0);

							CLog.d("elm status : " + status + ", result : " + result + ", type : " + result_type);

							nextState(HANDLER_CHECK_RESULT, result, result_type);
						}
						else if (action.equals("edm.intent.action.knox_license.status"))
						{
							mTimeOutHandler.removeCallbacks(mTimeOutRunnable);

							String status = a_intent.getStringExtra("edm.intent.extra.knox_license.status");
							int result = a_intent.getIntExtra("edm.intent.extra.knox_license.errorcode", 0);
							int result_type = a_intent.getIntExtra("edm.intent.extra.knox_license.result_type", 0);

							CLog.d("klm status : " + status + ", result : " + result + ", type : " + result_type);

							nextState(HANDLER_CHECK_RESULT, result, result_type);
						}
					}
				}
			};

			mContext.registerReceiver(mCheckReceiver, filter);
		}
		else
		{
			if( mCheckReceiver != null )
			{
				mContext.unregisterReceiver(mCheckReceiver);
				mCheckReceiver = null;
			}
		}
	}

	private void tryELMCheck(String a_sKey)
	{
		// Registered before activation so the status broadcast that activation triggers can reach
		// the receiver.
		setCheckReceiver(true);

		EnterpriseLicenseManager elm = EnterpriseLicenseManager.getInstance(mContext);
		if( elm == null )
		{
			// If elm is null, showResult still unregisters the receiver; showResult reads only
			// arg1, so the listener gets E_CHECK_LICENSE and E_ETC is not passed on.
			nextState(HANDLER_SHOW_RESULT, E_CHECK_LICENSE, E_ETC);
			return;
		}

		// The outcome arrives later as a status broadcast handled by mCheckReceiver.
		elm.activateLicense(a_sKey, mContext.getPackageName());
	}

	private void tryKLMCheck()
	{
		KnoxEnterpriseLicenseManager klm = KnoxEnterpriseLicenseManager.getInstance(mContext);
		if( klm == null )
		{
			nextState(HANDLER_SHOW_RESULT, E_CHECK_LICENSE, E_ETC);
			return;
		}

		klm.activateLicense("YOUR_KLM_LICENSE_KEY", mContext.getPackageName());

		// After 30 seconds mTimeOutRunnable reports a failure unless a status broadcast removes it
		// first.
		mTimeOutHandler.postDelayed(mTimeOutRunnable, 1000 * 30);
	}

	/**
	 * Error 0 with type 800 gives E_NONE, 0 with any other type E_LICENSE, 601 E_AGREE_LICENSE,
	 * 301 a retry, and anything else E_CHECK_LICENSE.
	 */
	private void checkResult(int a_nErrorCode, int a_nResultType)
	{
		CLog.d("checkResult ::: " + a_nErrorCode + "  // " + a_nResultType);

		if (a_nErrorCode == 0) {
			if( a_nResultType == 800 )
				nextState(HANDLER_SHOW_RESULT, E_NONE);
			else
				nextState(HANDLER_SHOW_RESULT, E_LICENSE);
		}
		else if (a_nErrorCode == 601)
			nextState(HANDLER_SHOW_RESULT, E_AGREE_LICENSE);
		else if (a_nErrorCode == 301)
		{
			// retry activation up to three times
			if( mFailCount >= 3 )
			{
				// Traced from 0: the first three 301 replies raise the count to 1, 2 and 3 and
				// each re-activates; a fourth 301 lands here and reports E_CHECK_LICENSE.
				mFailCount = 0;
				nextState(HANDLER_SHOW_RESULT, E_CHECK_LICENSE);
				return;
			}

			mFailCount++;

			// The receiver stays registered, so the next status broadcast comes back to
			// checkResult.
			EnterpriseLicenseManager elm = EnterpriseLicenseManager.getInstance(mContext);
			elm.activateLicense(mLicenseKey, mContext.getPackageName());
		}

		else nextState(HANDLER_SHOW_RESULT, E_CHECK_LICENSE);
	}

	/**
	 * Every path ends here, which unregisters the receiver; a null listener just gets nothing.
	 */
	private void showResult(int a_nErrCode) {

		setCheckReceiver(false);

		if( mListener != null )
			mListener.onLicenseCheckResult(a_nErrCode);
	}

	//----------------------------------------------------------
	// ## core function
	//----------------------------------------------------------

	private final int TIME_OUT 			   = 1000 * 30;
	/**
	 * Clears the receiver and reports E_CHECK_LICENSE; the E_ETC in arg2 is not read by
	 * showResult.
	 */
	private Runnable mTimeOutRunnable = new Runnable()
	{
		@Override
		public void run()
		{
			setCheckReceiver(false);

			nextState(HANDLER_SHOW_RESULT, E_CHECK_LICENSE, E_ETC);
		}
	};

	/**
	 * Also bound to the constructing thread's Looper; messages are handled in arrival order, and
	 * unknown codes are ignored.
	 */
	private Handler mHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			switch( msg.what )
			{
			case HANDLER_CHECK_ELM_START:
				tryELMCheck((String)msg.obj);
				break;

			case HANDLER_CHECK_KLM_START:
				tryKLMCheck();
				break;

			case HANDLER_CHECK_RESULT:
				checkResult(msg.arg1, msg.arg2);
				break;

			case HANDLER_SHOW_RESULT:
				showResult(msg.arg1);
				break;

			default:
				break;
			}
		}
	};

	/**
	 * Each overload fills only the fields its state reads: obj for the key in
	 * HANDLER_CHECK_ELM_START, arg1 and arg2 for error code and result type in
	 * HANDLER_CHECK_RESULT, arg1 for the result code in HANDLER_SHOW_RESULT.
	 */
	private void nextState(int a_nStatus)
	{
		Message msg = new Message();
		msg.what = a_nStatus;
		mHandler.sendMessage(msg);
	}

	private void nextState(int a_nStatus, int a_nArg1)
	{
		Message msg = new Message();
		msg.what = a_nStatus;
		msg.arg1 = a_nArg1;
		mHandler.sendMessage(msg);
	}

	private void nextState(int a_nStatus, String a_sArg)
	{
		Message msg = new Message();
		msg.what = a_nStatus;
		msg.obj = a_sArg;
		mHandler.sendMessage(msg);
	}

	private void nextState(int a_nStatus, int a_nArg1, int a_nArg2)
	{
		Message msg = new Message();
		msg.what = a_nStatus;
		msg.arg1 = a_nArg1;
		msg.arg2 = a_nArg2;
		mHandler.sendMessage(msg);
	}
}
