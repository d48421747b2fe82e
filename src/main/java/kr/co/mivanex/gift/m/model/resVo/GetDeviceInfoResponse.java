/*
 * Gathers this device's details into one object whose fields Gson writes under the upper-case keys
 * listed below. The constructor reads each value at creation time from Android system settings,
 * the Build constants and the stored preferences, so the object reflects the device state when it
 * was built. The setters let a caller overwrite any value afterwards.
 */
package kr.co.mivanex.gift.m.model.resVo;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import com.google.gson.annotations.SerializedName;

import kr.co.mivanex.gift.m.manager.GPPreferenceManager;

/**
 * 디바이스 정보 리퀘스트 처리에 사용
 */
public class GetDeviceInfoResponse extends BaseResponse {

    /**
     * "DEVICE_UUID": "string",
     * "DEVICE_TOKEN": "string",
     * "DEVICE_NM": "string",
     * "OS": "AOS",
     * "OSVER": "string",
     * "PUSH_AGREE_YN": "string",
     * "APP_VER": "string"
    */

    @SerializedName("DEVICE_UUID")
    private String DEVICE_UUID;

    @SerializedName("DEVICE_TOKEN")
    private String DEVICE_TOKEN;

    @SerializedName("DEVICE_NM")
    private String DEVICE_NM;

    @SerializedName("OS")
    private String OS;

    @SerializedName("OSVER")
    private String OSVER;

    @SerializedName("PUSH_AGREE_YN")
    private String PUSH_AGREE_YN;

    @SerializedName("APP_VER")
    private String APP_VER;

    public GetDeviceInfoResponse(Context context) {
        // ANDROID_ID comes from the secure settings, so it is tied to this device and app signing
        // key rather than generated here.
        this.DEVICE_UUID = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // The push token and the push agreement flag are both read from the shared preference
        // manager, so they are only as current as the last value stored there.
        this.DEVICE_TOKEN = GPPreferenceManager.getInstance(context).getPushToken();
        this.DEVICE_NM = Build.MODEL;
        // The OS value is a fixed code rather than a value read from the platform.
        this.OS = "AOS";
        // String.valueOf turns a null RELEASE value into the text "null" instead of leaving the
        // field null.
        this.OSVER = String.valueOf(Build.VERSION.RELEASE);
        this.PUSH_AGREE_YN = GPPreferenceManager.getInstance(context).getPushAgreeYn();
        // Stays at this value unless setAPP_VER is called.
        this.APP_VER = "";
    }

    public String getDEVICE_UUID() {
        return DEVICE_UUID;
    }

    public void setDEVICE_UUID(String DEVICE_UUID) {
        this.DEVICE_UUID = DEVICE_UUID;
    }

    public String getDEVICE_TOKEN() {
        return DEVICE_TOKEN;
    }

    public void setDEVICE_TOKEN(String DEVICE_TOKEN) {
        this.DEVICE_TOKEN = DEVICE_TOKEN;
    }

    public String getDEVICE_NM() {
        return DEVICE_NM;
    }

    public void setDEVICE_NM(String DEVICE_NM) {
        this.DEVICE_NM = DEVICE_NM;
    }

    public String getOS() {
        return OS;
    }

    public void setOS(String OS) {
        this.OS = OS;
    }

    public String getOSVER() {
        return OSVER;
    }

    public void setOSVER(String OSVER) {
        this.OSVER = OSVER;
    }

    public String getPUSH_AGREE_YN() {
        return PUSH_AGREE_YN;
    }

    public void setPUSH_AGREE_YN(String PUSH_AGREE_YN) {
        this.PUSH_AGREE_YN = PUSH_AGREE_YN;
    }

    public String getAPP_VER() {
        return APP_VER;
    }

    public void setAPP_VER(String APP_VER) {
        this.APP_VER = APP_VER;
    }
}
