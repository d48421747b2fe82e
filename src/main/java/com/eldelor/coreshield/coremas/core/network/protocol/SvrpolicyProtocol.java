/*
 * Builds the server policy request body from the six shared device and app identifiers alone, with
 * an empty header and the relative path "moapi/com/svrpolicy", which NetworkManager appends to the
 * base URL path.
 */
package com.eldelor.coreshield.coremas.core.network.protocol;

import android.content.Context;

import com.eldelor.coreshield.coremas.MasComm;
import com.eldelor.coreshield.coremas.core.util.DUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class SvrpolicyProtocol {

    private Context mContext;

    public SvrpolicyProtocol(Context context) {
        mContext = context;
    }

    /**
     * siteType is not used in the content; on a JSONException the fields put before it are
     * returned.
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

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return json.toString();
    }

    public String getReqHeader() {
        return "";
    }

    public String getReqMethod() {
        return "moapi/com/svrpolicy";
    }
}
