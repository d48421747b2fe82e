package kr.co.mivanex.gift.m.model.vo;

import com.google.gson.annotations.SerializedName;

/**
 * {"visible": true} shows the navigation bar, false hides it.
 */
public class SetGnbVisibleVo {

    @SerializedName("visible")
    private boolean visible;

    public boolean isVisible() {
        return visible;
    }
}
