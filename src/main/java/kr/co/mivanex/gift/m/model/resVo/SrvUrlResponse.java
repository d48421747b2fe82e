/*
 * Holds the result of a server lookup: whether the user is logged in there, the server's name and
 * code, and its URL. Gson fills each field from the snake_case JSON key named in its annotation.
 */
package kr.co.mivanex.gift.m.model.resVo;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

public class SrvUrlResponse extends BaseResponse  {


    public SrvUrlResponse() {
        super();
    }

    /**
     * "srv_logined": boolean,
     * "srv_nm": "string",
     * "srv_cd": "string",
     * "srv_url": "string"
     * */

    @SerializedName("srv_logined")
    private boolean srv_logined;

    @SerializedName("srv_nm")
    private String srv_nm;

    @SerializedName("srv_cd")
    private String srv_cd;

    @SerializedName("srv_url")
    private String srv_url;

    public boolean isSrv_logined() {
        return srv_logined;
    }

    public void setSrv_logined(boolean srv_logined) {
        this.srv_logined = srv_logined;
    }

    public String getSrv_nm() {
        return srv_nm;
    }

    public void setSrv_nm(String srv_nm) {
        this.srv_nm = srv_nm;
    }

    public String getSrv_cd() {
        return srv_cd;
    }

    public void setSrv_cd(String srv_cd) {
        this.srv_cd = srv_cd;
    }

    public String getSrv_url() {
        return srv_url;
    }

    public void setSrv_url(String srv_url) {
        this.srv_url = srv_url;
    }

    @Override
    public String toString() {
        // Serializes the whole object back to JSON with Gson, so the text uses the annotated keys
        // and includes any fields Gson picks up from BaseResponse.
        Gson gson = new Gson();
        String jsonRequest = gson.toJson(this);
        return jsonRequest;
    }
}
