package kr.co.mivanex.gift.m.model.vo;

import com.google.gson.annotations.SerializedName;

/**
 * {"enable": true} lets the screen turn with the device, false locks it.
 */
public class EnableOrientationVo {

    @SerializedName("enable")
    private boolean enable;

    public boolean isEnable() {
        return enable;
    }
}
