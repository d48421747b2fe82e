/*
 * Keeps the signed-in member's session in static fields shared by every caller. initialize loads
 * device facts once, loginWithCache or login fill the member data from ApiComm, and the getters
 * read it back. Both login paths call initialize before buildAuthString, so model, country and
 * version code are set before the auth string is built. When the returned member status is "C",
 * the platform, USN, partner and member serials and app info are written to the "mypref"
 * SharedPreferences, which the *Local getters read back. Nothing here is synchronized, so all
 * threads share one unguarded session.
 */
package com.renlavel.android.catchloc.libs;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

import java.util.Date;
import java.util.Locale;

class Auth {
    private static String secretKey = "";
    private static String signKey = "";
    private static String deviceId = "";
    private static int partnerSn = 0;
    private static int memberUsn = 0;
    private static int memberSn = 0;
    private static String memberName = "";
    private static String memberStatus = "";
    private static String pinCode = "";
    private static boolean isPremium = false;
    private static String countryCode = "";
    private static String deviceModel = "";
    private static int versionCode = 0;
    private static String appInfo = "DEFAULT";
    private static SharedPreferences prefs = null;
    private static boolean isLoggedIn = false;
    private static boolean isSpecialMember = false;
    private static boolean isMasterMember = false;
    private static boolean isAuthenticated = false;
    private static boolean reserved = false;
    private static boolean isInitialized = false;
    /**
     * Null until a login succeeds, so getMemberInfo can return null before then.
     */
    private static MemberInfo memberInfo = null;
    private static CatchLocMember catchLocMember = null;
    /**
     * Null until a login or getAuthInfo builds it; the time inside it is fixed when it is built.
     */
    private static String authInfo = null;
    private static String platform = "";

    Auth() {
    }

    /**
     * The body runs once per process: later calls return at once, even with another Context.
     */
    static void initialize(Context context) {
        if (isInitialized) {
            return;
        }
        // Mode 0 is Context.MODE_PRIVATE.
        prefs = context.getSharedPreferences("mypref", 0);
        appInfo = prefs.getString("SETTING_APP_INFO", "DEFAULT");
        secretKey = "SECRET_KEY_PLACEHOLDER";
        signKey = "SECRET_KEY_PLACEHOLDER";
        deviceId = "";
        deviceModel = CommonUtil.getDeviceModel();
        if (deviceModel == null) {
            deviceModel = "";
        }
        countryCode = Locale.getDefault().getCountry();
        if (countryCode == null || countryCode.equals("")) {
            countryCode = "";
        }
        versionCode = 0;
        try {
            // A lookup failure is only printed and leaves versionCode at 0.
            versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        isInitialized = true;
    }

    /**
     * Any exception is caught and printed, leaving the fields set up to that point; isLoggedIn
     * becomes true only when every step before it succeeds.
     */
    static void loginWithCache(Context context, boolean auto) {
        try {
            initialize(context);
            authInfo = buildAuthString(context);
            // Without a licence the login still runs, with an empty licence key, so that its own failure is seen.
            LicenseInfo licenseInfo = CatchlocLibs.getLicenseInfo(context);
            // The member key comes from CatchlocLibs and the country from initialize; loginData
            // must carry a non-null member and catchLocMember, or the catch block ends the login.
            LoginProcessData loginData = ApiComm.loginProcess(context, auto, licenseInfo == null ? "" : licenseInfo.licenseKey, CatchlocLibs.getMemberKey(context), countryCode);
            memberInfo = loginData.member;
            memberUsn = memberInfo.Usn;
            catchLocMember = loginData.catchLocMember;
            partnerSn = memberInfo.PartnerSn;
            memberSn = catchLocMember.MemberSn;
            platform = memberInfo.Platform;
            // A negative USN skips the member details and leaves isAuthenticated as it was; USN 0
            // clears name and status but still authenticates.
            if (memberUsn >= 0) {
                if (memberUsn == 0) {
                    memberName = "";
                    memberStatus = "";
                } else {
                    memberName = memberInfo.Name;
                    memberStatus = memberInfo.Status;
                    pinCode = memberInfo.PinCode;
                    // Example: PremiumRemain 3 gives isPremium true; 0 or a negative value gives
                    // false.
                    if (memberInfo.PremiumRemain > 0) {
                        isPremium = true;
                    } else {
                        isPremium = false;
                    }
                }
                // Only status "C" persists the session; Status must be non-null here, also for USN
                // 0, or the catch block ends the login.
                if (memberInfo.Status.equals("C")) {
                    catchLocMember = loginData.catchLocMember;
                    appInfo = memberInfo.AppInfo;
                    prefs = context.getSharedPreferences("mypref", 0);
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putString("PLATFORM", platform);
                    editor.putInt("MEMBER_USN", memberUsn);
                    editor.putInt("PARTNER_SN", partnerSn);
                    editor.putInt("MEMBER_SN", memberSn);
                    editor.putString("SETTING_APP_INFO", memberInfo.AppInfo);
                    // commit writes synchronously, so the values are stored before the method goes
                    // on.
                    editor.commit();
                }
                isAuthenticated = true;
            }
            // Four fixed USNs set the special flag; the first of them also sets the master flag.
            if (memberUsn == 10000001 || memberUsn == 10000008 || memberUsn == 10000010 || memberUsn == 10277576) {
                isSpecialMember = true;
            }
            if (memberUsn == 10000001) {
                isMasterMember = true;
            }
            isLoggedIn = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    static boolean isInitializedFlag(Context context) {
        return reserved;
    }

    /**
     * Same flow as loginWithCache but through ApiComm.memberVerify with the given mode; it does
     * not reassign catchLocMember or appInfo, nor set isLoggedIn or the special flags.
     */
    static void login(Context context, String mode) {
        try {
            initialize(context);
            authInfo = buildAuthString(context);
            memberInfo = ApiComm.memberVerify(context, CatchlocLibs.getLicenseInfo(context).licenseKey, CatchlocLibs.getMemberKey(context), countryCode, mode);
            memberUsn = memberInfo.Usn;
            partnerSn = memberInfo.PartnerSn;
            // This path returns no CatchLocMember, so memberSn is read from the one kept by an
            // earlier loginWithCache.
            memberSn = catchLocMember.MemberSn;
            platform = memberInfo.Platform;
            if (memberUsn >= 0) {
                if (memberUsn == 0) {
                    memberName = "";
                    memberStatus = "";
                } else {
                    memberName = memberInfo.Name;
                    memberStatus = memberInfo.Status;
                    pinCode = memberInfo.PinCode;
                    if (memberInfo.PremiumRemain > 0) {
                        isPremium = true;
                    } else {
                        isPremium = false;
                    }
                }
                if (memberInfo.Status.equals("C")) {
                    prefs = context.getSharedPreferences("mypref", 0);
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putString("PLATFORM", platform);
                    editor.putInt("MEMBER_USN", memberUsn);
                    editor.putInt("PARTNER_SN", partnerSn);
                    editor.putInt("MEMBER_SN", memberSn);
                    editor.putString("SETTING_APP_INFO", memberInfo.AppInfo);
                    editor.commit();
                }
                isAuthenticated = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    static boolean isAuthenticated(Context context) {
        return isAuthenticated;
    }

    public static int getPartnerSn(Context context) {
        return partnerSn;
    }

    /**
     * Also copies the stored value into the static field, so later getPartnerSn calls return it; 0
     * when nothing was stored.
     */
    public static int getPartnerSnLocal(Context context) {
        prefs = context.getSharedPreferences("mypref", 0);
        partnerSn = prefs.getInt("PARTNER_SN", 0);
        return partnerSn;
    }

    /**
     * Gives "CATCHLOC" when nothing was stored, and overwrites the in-memory platform.
     */
    public static String getPlatformLocal(Context context) {
        prefs = context.getSharedPreferences("mypref", 0);
        platform = prefs.getString("PLATFORM", "CATCHLOC");
        return platform;
    }

    public static int getUsn(Context context) {
        return memberUsn;
    }

    /**
     * Gives -1 when nothing was stored, which differs from the 0 a server login can return.
     */
    public static int getUsnLocal(Context context) {
        prefs = context.getSharedPreferences("mypref", 0);
        memberUsn = prefs.getInt("MEMBER_USN", -1);
        return memberUsn;
    }

    static boolean isSpecialMember(Context context) {
        return isSpecialMember;
    }

    static boolean isMasterMember(Context context) {
        return isMasterMember;
    }

    static boolean isLoggedIn(Context context) {
        return isLoggedIn;
    }

    static String getDeviceModel(Context context) {
        return deviceModel;
    }

    static String getCountryCode(Context context) {
        return countryCode;
    }

    static CatchLocMember getCatchLocMember(Context context) {
        return catchLocMember;
    }

    /**
     * Calls CommonUtil.checkStatus with 2 first, so reading the member also runs that check.
     */
    static MemberInfo getMemberInfo(Context context) {
        CommonUtil.checkStatus(context, 2);
        return memberInfo;
    }

    static String getMemberName(Context context) {
        return memberName;
    }

    static String getKey(Context context) {
        return secretKey;
    }

    static String getSignKey(Context context) {
        return signKey;
    }

    static String getDeviceId(Context context) {
        return deviceId;
    }

    static String getPinCode(Context context) {
        return pinCode;
    }

    /**
     * Only a 9-character pin code is returned; null or any other length gives "", e.g. "12345"
     * yields "".
     */
    static String getValidPinCode() {
        return (pinCode == null || pinCode.length() != 9) ? "" : pinCode;
    }

    /**
     * An empty or null field falls back to the stored value, and from there to "CATCHLOC" when
     * nothing is stored.
     */
    static String getPlatform(Context context) {
        if (platform == null || platform.equals("")) {
            platform = getPlatformLocal(context);
        }
        return platform;
    }

    static boolean isPremium(Context context) {
        return isPremium;
    }

    /**
     * Built lazily once; later calls reuse the same string and its time until a login rebuilds it.
     */
    static String getAuthInfo(Context context) {
        if (authInfo == null) {
            authInfo = buildAuthString(context);
        }
        return authInfo;
    }

    /**
     * Updates memory and SharedPreferences together, so getPlatform and getPlatformLocal agree.
     */
    public static void setPlatform(Context context, String newPlatform) {
        platform = newPlatform;
        prefs = context.getSharedPreferences("mypref", 0);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("PLATFORM", platform);
        editor.commit();
    }

    static String getMemberStatus(Context context) {
        return memberStatus;
    }

    static int getVersionCode(Context context) {
        return versionCode;
    }

    /**
     * Also refreshes the static appInfo; "DEFAULT" when nothing was stored, as in initialize.
     */
    static String loadAppInfo(Context context) {
        prefs = context.getSharedPreferences("mypref", 0);
        appInfo = prefs.getString("SETTING_APP_INFO", "DEFAULT");
        return appInfo;
    }

    // Pipe-separated client info, ending with a hash over time, device id, salt and key.
    static String buildAuthString(Context context) {
        // The same millisecond time goes both into the plain fields and into the hash input.
        long time = new Date().getTime();
        String hashInput = time + "|" + deviceId + "|HASH_SALT_PLACEHOLDER|" + secretKey;
        // Eight fields in order: platform, country, model, version code, time, device id, key and
        // hash; getPlatform may read SharedPreferences here, and getBytes uses the platform's
        // default charset.
        return getPlatform(context) + "|" + countryCode + "|" + deviceModel + "|" + versionCode + "|" + time + "|" + deviceId + "|" + secretKey + "|" + CommonUtil.makeHash(hashInput.getBytes());
    }
}
