/*
 * Wraps the platform DevicePolicyManager for one admin component, which is built from the app
 * package and the class given to the constructor. Almost every call first checks isAdminActive.
 * Until the user grants admin rights through the screen opened by goDeviceAdmin, those calls do
 * nothing or return a fallback such as -1, false or PASSWORD_QUALITY_UNSPECIFIED. screenLock,
 * changePassword and clearPassword follow one sequence: set the quality and minimum-length policy,
 * call resetPassword, then optionally lockNow. getNewPwQuality derives the quality of a new
 * password from its characters.
 */
package com.eldelor.coreshield.corelib.util.control;

import android.app.Activity;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

/**
 * @Description   : CoreShield SDK DevicePolicyManager(MDM) Library Class
 */
public class CDProtect
{
    /**
     * A requestCode equal to this, or lower, makes goDeviceAdmin and goPasswordSetting use
     * startActivity; 0 and above ask for a result instead.
     */
    public static final int NOT_REQUESTCODE = -1;

    /**
     * screenLock and changePassword skip the password change when the password is shorter than
     * this, so a 3-character password leaves the policy untouched.
     */
    private final int PASSWORD_MIN_LENGTH = 4;

    private DevicePolicyManager m_oDPManager;
    private ComponentName       m_oComponentName;

    public CDProtect(Context context, Class<?> cName) {
        m_oDPManager    = (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
        // Every policy call below is made on behalf of this component, so cName must be the class
        // registered as the app's device admin.
        m_oComponentName= new ComponentName(context.getPackageName(), cName.getName());
    }

    //연결 상태 확인
    public boolean isAdminActive() {
        return m_oDPManager.isAdminActive(m_oComponentName);
    }

    public void wipeDevice() {
    	// Without active admin nothing happens; with it the device is reset, and the
    	// WIPE_EXTERNAL_STORAGE flag also erases external storage.
    	if(isAdminActive())
    		m_oDPManager.wipeData(DevicePolicyManager.WIPE_EXTERNAL_STORAGE);
	}

    public void screenLock(boolean bScreenLock, String strPassword)
    {
    	// The screen still locks when bScreenLock is false or the password is null or too short;
    	// only the password change is skipped.
    	if( bScreenLock && strPassword!=null && strPassword.length() >= PASSWORD_MIN_LENGTH )
    	{
			int quality = getNewPwQuality(strPassword);
			int length = strPassword.length();

			// Quality and minimum length are set to match the new password before resetPassword,
			// so the password meets the current policy and is not refused.
			setPasswordQuality(quality);
			setPasswordLength(length);

            resetPassword(strPassword);
    	}

    	lockNow();
    }

    public void changePassword(String strPassword, boolean bLock)
    {
		if( strPassword!=null && strPassword.length() >= PASSWORD_MIN_LENGTH )
		{
			int quality = getNewPwQuality(strPassword);
			int length = strPassword.length();

			setPasswordQuality(quality);
			setPasswordLength(length);

			boolean isSuccess = resetPassword(strPassword);
			// The result is only logged; changePassword returns nothing to its caller.
			Log.e("coremdm", isSuccess+"=changePassword");
		}

		if(bLock)
			lockNow();
	}

    public void clearPassword(boolean bLock)
    {
    	// The policy is relaxed to length 0 and unspecified quality first, so the empty password
    	// given to resetPassword satisfies it.
    	setPasswordLength(0);
    	setPasswordQuality(DevicePolicyManager.PASSWORD_QUALITY_UNSPECIFIED);

    	boolean isSuccess = resetPassword("");
    	Log.e("coremdm", isSuccess+"=clearPassword");

    	if(bLock)
    		lockNow();
    }

    /**
     * Returns false when admin is not active or a SecurityException is thrown;
     * RESET_PASSWORD_REQUIRE_ENTRY keeps other admins from changing the password again until the
     * user has entered it.
     */
    public boolean resetPassword(String strPassword)
    {
		if(isAdminActive()) {
			try {
				return m_oDPManager.resetPassword(strPassword, DevicePolicyManager.RESET_PASSWORD_REQUIRE_ENTRY);
			} catch (SecurityException e) {
				e.printStackTrace();
			}
		}
		return false;
    }

    //앱 설정(디바이스 관리자 등록)
    public void goDeviceAdmin(Context context, int requestCode)
	{
		Intent intent = new Intent(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN);
		intent.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN, m_oComponentName);
		intent.putExtra(DevicePolicyManager.EXTRA_ADD_EXPLANATION, "Additional text explaining why this needs to be added.");

		try {
			// An Activity context keeps the screen in its own task and, for requestCode 0 or
			// above, receives the result in onActivityResult; other contexts need
			// FLAG_ACTIVITY_NEW_TASK and ignore requestCode.
			if(context instanceof Activity)
			{
				intent.addFlags( Intent.FLAG_ACTIVITY_SINGLE_TOP |
						         Intent.FLAG_ACTIVITY_CLEAR_TOP |
						         Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS );

				if( requestCode > NOT_REQUESTCODE )
					((Activity)context).startActivityForResult(intent, requestCode);
				else
					context.startActivity(intent);
			}
			else
			{
				intent.addFlags( Intent.FLAG_ACTIVITY_SINGLE_TOP |
						         Intent.FLAG_ACTIVITY_CLEAR_TOP |
						         Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS |
						         Intent.FLAG_ACTIVITY_NEW_TASK );

				context.startActivity(intent);
			}
		} catch ( Exception e ) {
			e.printStackTrace();
		}
	}

    //디바이스 비밀번호 설정화면으로 이동
  	public void goPasswordSetting(Context context, int requestCode)
  	{
  		Intent intent = new Intent(DevicePolicyManager.ACTION_SET_NEW_PASSWORD);
  		try {
  			if(context instanceof Activity)
  			{
  				// Unlike goDeviceAdmin, NO_HISTORY is added so the password screen is dropped once
  				// the user leaves it.
  				intent.addFlags( Intent.FLAG_ACTIVITY_NO_HISTORY |
								 Intent.FLAG_ACTIVITY_SINGLE_TOP |
						         Intent.FLAG_ACTIVITY_CLEAR_TOP |
						         Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS );

				if( requestCode > NOT_REQUESTCODE )
					((Activity)context).startActivityForResult(intent, requestCode);
				else
					context.startActivity(intent);
  			}
  			else
  			{
  				intent.addFlags( Intent.FLAG_ACTIVITY_NO_HISTORY |
						         Intent.FLAG_ACTIVITY_SINGLE_TOP |
						         Intent.FLAG_ACTIVITY_CLEAR_TOP |
						         Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS |
						         Intent.FLAG_ACTIVITY_NEW_TASK );
  				
  				context.startActivity(intent);
  			}
  		} catch ( Exception e ) {
  			e.printStackTrace();
  		}
  	}
  	
  	//비밀번호 복잡도[영문,숫자보다 강함>문자와 숫자의 조합>숫자형태 PIN]
  	public int getPasswordQuality()
  	{
  		// UNSPECIFIED is returned when admin is inactive, so it cannot be told apart from an unset
  		// policy.
  		return	isAdminActive() ? m_oDPManager.getPasswordQuality(m_oComponentName) 
  				: DevicePolicyManager.PASSWORD_QUALITY_UNSPECIFIED;
  	}
  	
  	public void setPasswordQuality(int quality)
  	{
  		if(isAdminActive())
  		{
            // PASSWORD_QUALITY_COMPLEX does not exist before Honeycomb, so it is lowered to
            // ALPHANUMERIC there.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB && quality == DevicePolicyManager.PASSWORD_QUALITY_COMPLEX)
            {
            	quality = DevicePolicyManager.PASSWORD_QUALITY_ALPHANUMERIC;
            }

            m_oDPManager.setPasswordQuality( m_oComponentName, 
  									         quality );
  		}
  	}
  	
  	//패스워드 길이
	public int getPasswordLength()
	{
		// -1 marks inactive admin and cannot be confused with a real minimum length, which is 0 or
		// more.
		return	isAdminActive() ? m_oDPManager.getPasswordMinimumLength(m_oComponentName) : -1;
	}
	  	
	public void setPasswordLength(int length)
	{
		if(isAdminActive())
			m_oDPManager.setPasswordMinimumLength(m_oComponentName, length);
	}

  	//화면 잠금
  	public void lockNow()
  	{
  		if(isAdminActive())
  			m_oDPManager.lockNow();
  	}
  	
  	//단말 초기화를 위한 패스워드 입력 횟수 설정
  	public int getMaximumFailedPasswordsForWipe()
  	{
  		return	isAdminActive() ? m_oDPManager.getMaximumFailedPasswordsForWipe(m_oComponentName) : -1;
  	}
  	
  	public void setMaximumFailedPasswordsForWipe(int num)
  	{
  		if(isAdminActive())
  			m_oDPManager.setMaximumFailedPasswordsForWipe( m_oComponentName, 
  					                                       num );
  	}
	
	//현재 패스워드가 충분한지 점검
	public boolean isActivePasswordSufficient()
	{
		return (isAdminActive() ? m_oDPManager.isActivePasswordSufficient() : false);
	}
  	
	//현재 누적 패스워드 입력 실패 횟수
	public int getPassFailedCount()
	{
		// Gives the same value as getCurrentFailedPasswordAttempts, with -1 when admin is
		// inactive.
		return	isAdminActive() ? m_oDPManager.getCurrentFailedPasswordAttempts() : -1;
	}
	
	//설정된 만료 시간 후 디바이스 Lock
	//인수로 넘겨지는 값은 milliseconds 만큼 delay time으로 적용된다.
  	public void setMaximumTimeToLock(long timeMs)
  	{
  		// timeMs is the longest idle time in milliseconds before the device locks; nothing happens
  		// without active admin.
  		if ( isAdminActive() )
  			m_oDPManager.setMaximumTimeToLock(m_oComponentName, timeMs);
  	}
  	
	//현재 실패한 패스워드 시도 회수
	public int getCurrentFailedPasswordAttempts()
	{
		return	isAdminActive() ? m_oDPManager.getCurrentFailedPasswordAttempts() : -1;
	}
	  	
  	//숫자로만 이루어진 비밀번호는 NUMERIC, 숫자가 없으면 ALPHABETIC, 숫자와 그 외 문자가 섞이면 ALPHANUMERIC 복잡도를 반환한다.
  	private int getNewPwQuality(String password)
  	{
  		boolean bDigit = false;
  		boolean bOther = false;
  		if(password != null)
  		{
  			int nLen = password.length();
  			if(nLen > 0)
  			{
  				char c = 0;
  				for(int i = 0; i < nLen; i++)
  				{
  					c = password.charAt(i);
  					// Any character outside '0'..'9' sets bOther, so letters, spaces and symbols
  					// count alike: "ab!" gives ALPHABETIC, "ab12" ALPHANUMERIC.
  					if( c < '0' || c > '9' ) {
						bOther = true;
					} else {
						bDigit = true;
					}
  				}
  			}
  		}

		if(bOther)
			return bDigit ? DevicePolicyManager.PASSWORD_QUALITY_ALPHANUMERIC : DevicePolicyManager.PASSWORD_QUALITY_ALPHABETIC;

		// Reached for all-digit input such as "1234", and also for null or empty input, where
		// neither flag was set.
		return DevicePolicyManager.PASSWORD_QUALITY_NUMERIC;
  	}
}
