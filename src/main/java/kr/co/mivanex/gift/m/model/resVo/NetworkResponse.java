package kr.co.mivanex.gift.m.model.resVo;

import com.google.gson.annotations.SerializedName;

/**
 * Network type (WIFI, MOBILE or NONE), the Wi-Fi name and the time of the reading.
 */
public class NetworkResponse extends BaseResponse {

    @SerializedName("net_type")
    private String net_type;

    @SerializedName("sid")
    private String sid;

    @SerializedName("timestamp")
    private String timestamp;

    public void setNet_type(String net_type) {
        this.net_type = net_type;
    }

    public void setSid(String sid) {
        this.sid = sid;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }
}
