package kr.co.mivanex.gift.m.model.vo;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

/**
 * Navigation bar settings from the page or the app version information: title, background
 * colour (#RRGGBB) and whether the back button shows.
 */
public class GnbInfoVo {

    @SerializedName("title")
    private String title;

    @SerializedName("bgColor")
    private String bgColor;

    @SerializedName("back")
    private boolean back;

    public String getTitle() {
        return title;
    }

    public String getBgColor() {
        return bgColor;
    }

    public boolean isBack() {
        return back;
    }

    @Override
    public String toString() {
        return new Gson().toJson(this);
    }
}
