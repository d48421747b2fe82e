/*
 * Collects network details through setters and turns them into JSON in toString(); fields that
 * were never set are left out, because a default Gson skips null values.
 */
package kr.co.mivanex.gift.m.model.vo;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

/**
 * Network state (wifi or mobile), Wi-Fi name and addresses, sent to the page as JSON.
 */
public class NetworkVo {

    @SerializedName("network_state")
    private String network_state;

    @SerializedName("ssid")
    private String ssid;

    @SerializedName("ipAddress")
    private String ipAddress;

    @SerializedName("macAddress")
    private String macAddress;

    public void setNetwork_state(String network_state) {
        this.network_state = network_state;
    }

    public void setSsid(String ssid) {
        this.ssid = ssid;
    }

    public void setIpAddress(String ipAddress) {
        this.ipAddress = ipAddress;
    }

    public void setMacAddress(String macAddress) {
        this.macAddress = macAddress;
    }

    @Override
    public String toString() {
        // Fields are written under their @SerializedName keys, so setting only the state and the
        // ssid gives {"network_state":…,"ssid":…}.
        return new Gson().toJson(this);
    }
}
