package kr.co.mivanex.gift.m.model.resVo;

import com.google.gson.annotations.SerializedName;

/**
 * Envelope of an API answer: the payload sits under "response".
 */
public class ResponseModel<T> {

    @SerializedName("response")
    private T response;

    public T getResponse() {
        return response;
    }
}
