/*
 * Builds the self-check report body from the shared device and app identifiers and the result code
 * passed in, adding the detail text only for two specific codes. The header is empty and the path
 * is "moapi/com/selfcheck".
 */
package com.eldelor.coreshield.coremas.core.network.protocol;

import android.content.Context;

import com.eldelor.coreshield.coremas.MasComm;
import com.eldelor.coreshield.coremas.core.util.DUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class SelfcheckProtocol {

    private Context mContext;
    private String mDetectResult;
    private String mDetailInfo;

    public SelfcheckProtocol(Context context, String detectResult, String detailInfo) {
        mContext = context;
        mDetectResult = detectResult;
        mDetailInfo = detailInfo;
    }

    public String getReqPayload(int siteType) {

        JSONObject json = new JSONObject();

        try {

            json.put("udid", DUtil.getDeviceUuidFactory(mContext));
            json.put("os", DUtil.CoreOsType());
            json.put("appId", mContext.getPackageName());
            json.put("appVersion", DUtil.getAppVersionName(mContext));
            json.put("appModule", MasComm.APP_MODULE);
            json.put("appModuleVersion", DUtil.getLibraryVersion());
            json.put("appDetectResultCode", mDetectResult);
            // The single | evaluates both comparisons, and only the two listed codes carry the
            // detail; for any other code, put with null removes the key in Android's org.json, so
            // appDetectResultDetail is absent from the JSON rather than null.
            if (mDetectResult.equals("AMM0349") | mDetectResult.equals("AMM0359")) {
                json.put("appDetectResultDetail", mDetailInfo);
            } else {
                json.put("appDetectResultDetail", null);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return json.toString();
    }

    public String getReqHeader() {
        return "";
    }

    public String getReqMethod() {
        return "moapi/com/selfcheck";
    }
}
