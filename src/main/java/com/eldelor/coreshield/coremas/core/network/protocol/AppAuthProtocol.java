/*
 * Builds the app authentication request body as a JSON string. It holds device, OS, app and
 * library identifiers, the lowercased manufacturer and model, and the OS release, and goes with an
 * empty header and the relative path "moapi/mas/auth".
 */
package com.eldelor.coreshield.coremas.core.network.protocol;

import android.content.Context;
import android.os.Build;

import com.eldelor.coreshield.coremas.MasComm;
import com.eldelor.coreshield.coremas.core.util.DUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class AppAuthProtocol {

    private Context mContext;

    public AppAuthProtocol(Context context) {
        mContext = context;
    }

    /**
     * siteType does not change the content; a JSONException is only printed, and the JSON built up
     * to that point is returned.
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
            json.put("manufacturer", Build.MANUFACTURER.toLowerCase());
            json.put("model", Build.MODEL.toLowerCase());
            json.put("osVersion", Build.VERSION.RELEASE);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return json.toString();
    }

    public String getReqHeader() {
        return "";
    }

    public String getReqMethod() {
        return "moapi/mas/auth";
    }
}
