package kr.co.mivanex.gift.m.model.resVo;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

/**
 * Result code and message of a reply to the page. toString() is the JSON of the whole object,
 * subclass fields included, and is what the page's callback receives.
 */
public class BaseResponse {

    @SerializedName("code")
    private String code;

    @SerializedName("msg")
    private String msg;

    public BaseResponse() {
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    @Override
    public String toString() {
        return new Gson().toJson(this);
    }
}
