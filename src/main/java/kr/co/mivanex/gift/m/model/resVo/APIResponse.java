/*
 * Wraps an API reply in a single "error" object of type BaseResponse, which Gson fills from the
 * JSON key "error".
 */
package kr.co.mivanex.gift.m.model.resVo;

import com.google.gson.annotations.SerializedName;

/**
 * API response wrapper holding the "error" object
 */
public class APIResponse {

    @SerializedName("error")
    private BaseResponse error;

    public BaseResponse getError() {
        return error;
    }

    public void setError(BaseResponse error) {
        this.error = error;
    }

    @Override
    public String toString() {
        // Uses the error object's own toString, so a null error prints as "null".
        return "APIResponse{" +
                "error=" + error +
                '}';
    }
}
