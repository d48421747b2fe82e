/*
 * Wraps the app's preferences file named hcg through GPBasePreference, giving typed getters and
 * setters for server settings, the push token and consent flags, the advertising id and the UUID.
 * One instance is kept statically and holds the context from its first creation, which is also
 * used to read default server strings from resources. String lists are stored as JSON array text
 * under one key and read back into a fresh ArrayList.
 */
package kr.co.mivanex.gift.m.manager;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;

import kr.co.mivanex.gift.m.utils.Constants;
import kr.co.mivanex.gift.m.utils.GPBasePreference;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Shared Preference Definition
 */
public class GPPreferenceManager extends GPBasePreference {

    public static final String PREF_NAME = "hcg";
    public static volatile GPPreferenceManager instance = null;

    /**
     * Kept for the life of the singleton and used only to read string resources for the default
     * server list.
     */
    private Context mContext;

    private GPPreferenceManager(Context context) {
        super(PREF_NAME, context);
        this.mContext = context;
    }

    /**
     * Only the first call's context is used; later calls return the existing instance and ignore
     * their argument.
     */
    public static GPPreferenceManager getInstance(Context context) {
        if (instance == null) {
            instance = new GPPreferenceManager(context);
        }
        return instance;
    }


    public static final String PREF_KEY_SERVER_LIST = "server_list";
    public void setServerList(ArrayList<String> serverList){
        setStringArrayPref(PREF_KEY_SERVER_LIST, serverList);
    }
    /**
     * When nothing is stored, returns five default entries from resources, the last being the
     * debug address with the QR code suffix appended. The defaults are returned but not saved.
     */
    public ArrayList<String> getServerList() {
        ArrayList<String> serverList = getStringArrayPref(PREF_KEY_SERVER_LIST);
        if (serverList == null || serverList.size() <= 0) {
            serverList.add(mContext.getString(Constants.Common.DEBUG));
            serverList.add(mContext.getString(Constants.Common.RELEASE));
            serverList.add(mContext.getString(Constants.Common.STAGING));
            serverList.add(mContext.getString(Constants.Common.STAGINGAWS));
            serverList.add(mContext.getString(Constants.Common.DEBUG) + mContext.getString(Constants.Common.QRCODE));
        }
        return serverList;
    }


    public static final String PREF_KEY_SERVER_MODE = "server_mode";
    public void setServerMode(String serverMode) {
        Log.d("grs setServerMode", "serverMode : " + serverMode);
        put(PREF_KEY_SERVER_MODE, serverMode);
    }
    /**
     * Returns an empty string when no mode has been saved.
     */
    public String getServerMode() {
        Log.d("grs getServerMode", "getServerMode : " + get(PREF_KEY_SERVER_MODE, ""));
        return get(PREF_KEY_SERVER_MODE, "");
    }


    // 문자열 목록을 JSON 배열 문자열로 저장 (빈 목록이면 null 저장)
    public void setStringArrayPref(String key, ArrayList<String> values) {
        // Element order is kept, so for example a list of a then b is saved as the text ["a","b"].
        JSONArray a = new JSONArray();

        for (int i = 0; i < values.size(); i++) {
            a.put(values.get(i));
        }

        if (!values.isEmpty()) {
            put(key, a.toString());
        } else {
            put(key, null);
        }
    }

    /**
     * Never returns null: a missing key, or text that is not a JSON array, gives an empty list,
     * and the parse error is only printed.
     */
    public ArrayList<String> getStringArrayPref(String key) {
        String json = get(key, null);
        ArrayList<String> urls = new ArrayList<>();

        if (json != null) {
            try {
                JSONArray a = new JSONArray(json);
                for (int i = 0; i < a.length(); i++) {
                    String url = a.optString(i);
                    urls.add(url);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return urls;
    }


    // 서버 URL 저장
    public static final String PREF_KEY_SRV_URL = "srv_url";
    public void setSrvUrl(String mSrvUrl){
        put(PREF_KEY_SRV_URL, mSrvUrl);
    }
    public String getSrvUrl(){
        return get(PREF_KEY_SRV_URL, "");
    }


    //Push 토큰 저장
    public static final String PREF_KEY_PUSH_TOKEN = "push_token";
    public String getPushToken() {
        return get(PREF_KEY_PUSH_TOKEN, "");
    }
    public void setPushToken(String pToken) {
        put(PREF_KEY_PUSH_TOKEN, pToken);
    }

    //Push 동의 물었는지 여부
    public static final String PREF_KEY_ASK_PUSH_AGREE = "ask_push_agree";
    /**
     * False until setAskPushAgree has run; no setter here clears it again.
     */
    public boolean getAskPushAgree(){
        return get(PREF_KEY_ASK_PUSH_AGREE, false);
    }

    public void setAskPushAgree(){
        put(PREF_KEY_ASK_PUSH_AGREE, true);
    }

    //Push 약관 동의 여부 저장
    public static final String PREF_KEY_PUSH_AGREE_YN = "push_agree_yn";
    /**
     * Defaults to N when consent has never been saved.
     */
    public String getPushAgreeYn() {
        return get(PREF_KEY_PUSH_AGREE_YN, "N");
    }
    public void setPushAgreeYn(String pushAgreeYn) {
        put(PREF_KEY_PUSH_AGREE_YN, pushAgreeYn);
    }

    //구글 애드아이디 저장
    public static final String PREF_KEY_ADID = "adid";
    public void setADID(String mADID){
        put(PREF_KEY_ADID, mADID);
    }
    public String getADID(){
        return get(PREF_KEY_ADID, "");
    }

    //UUID 저장
    public static final String PREF_KEY_UUID = "uuid";
    public void setUUID(String mUUID){
        put(PREF_KEY_UUID, mUUID);
    }
    public String getUUID(){
        return get(PREF_KEY_UUID, "");
    }
}
