/*
 * Carries one location reading that BaseResponse.toString() serializes, writing these fields under
 * their JSON keys next to code and msg.
 */
package kr.co.mivanex.gift.m.model.resVo;

import com.google.gson.annotations.SerializedName;

/**
 * One location fix: its source (GPS or NET), latitude, longitude and time.
 */
public class LocationResponse extends BaseResponse {

    /**
     * Values are kept as strings; the class has setters only, so the values set here are read out
     * only through that JSON.
     */
    @SerializedName("info_type")
    private String info_type;

    @SerializedName("lat")
    private String lat;

    @SerializedName("lon")
    private String lon;

    @SerializedName("timestamp")
    private String timestamp;

    public void setInfo_type(String info_type) {
        this.info_type = info_type;
    }

    public void setLat(String lat) {
        this.lat = lat;
    }

    public void setLon(String lon) {
        this.lon = lon;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }
}
