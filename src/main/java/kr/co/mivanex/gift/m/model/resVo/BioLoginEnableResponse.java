/*
 * Maps the boolean JSON key "bio_login" onto a BaseResponse subclass; Gson leaves the field false
 * when the key is absent.
 */
package kr.co.mivanex.gift.m.model.resVo;

import com.google.gson.annotations.SerializedName;

public class BioLoginEnableResponse extends BaseResponse {

    @SerializedName("bio_login")
    private boolean bio_login ;

    public BioLoginEnableResponse() {
    }

    public boolean isBio_login() {
        return bio_login;
    }

    public void setBio_login(boolean bio_login) {
        this.bio_login = bio_login;
    }
}
