/*
 * Builds the detect request body from the same device and app identifiers as the other protocol
 * classes, plus the auth token held by MasComm and the file hash given to the constructor. The
 * header is empty and the path is "moapi/mas/detect".
 */
package com.eldelor.coreshield.coremas.core.network.protocol;

import android.content.Context;

import com.eldelor.coreshield.coremas.MasComm;
import com.eldelor.coreshield.coremas.core.util.DUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class DetectProtocol {

    private Context mContext;
    private String mHash;

    public DetectProtocol(Context context, String hash) {
        mContext = context;
        mHash = hash;
    }

    /**
     * The token is read from MasComm when the payload is built, not when the object is made; a
     * JSONException stops filling the object, and what was added so far is returned.
     */
    public String getReqPayload(int siteType) {

        JSONObject json = new JSONObject();

        try {

            json.put("udid", DUtil.getDeviceUuidFactory(mContext));
            json.put("os", DUtil.CoreOsType());
            json.put("appId", mContext.getPackageName());
            json.put("appVersion", DUtil.getAppVersionName(mContext));
            json.put("appModule", MasComm.APP_MODULE);
            json.put("appModuleVersion", DUtil.getLibraryVersion());
            json.put("appAuthToken", MasComm.getInst().getAuthToken());
            json.put("appFileHash", mHash);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return json.toString();
    }

    public String getReqHeader() {
        return "";
    }

    public String getReqMethod() {
        return "moapi/mas/detect";
    }
}
