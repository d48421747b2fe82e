/*
 * Declares the Retrofit endpoints the app uses to register a device and to ask for the current app
 * version. Each method only builds a Call, and nothing reaches the server until the caller runs
 * execute or enqueue on it. Both are form-encoded POSTs whose bodies carry a signature, timestamp
 * and api_username beside the endpoint's own fields, and each reply is parsed into a ResponseModel
 * wrapping that endpoint's result type.
 */
package kr.co.mivanex.gift.m.api;

import kr.co.mivanex.gift.m.model.resVo.APIResponse;
import kr.co.mivanex.gift.m.model.resVo.ResponseModel;
import kr.co.mivanex.gift.m.model.resVo.VersionResponseVo;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface APIInterface {

    /**
     * Interface fields are implicitly public static final, so these strings are compile-time
     * constants that the annotations below can join into their paths.
     */
    String API_OS = "AOS";
    String API_REG_DEV = "/confirmDevice";
    String API_SEL_APP_VERSION = "/selectAppVersion";

    @FormUrlEncoded
    @POST("/api/" + API_REG_DEV)
    Call<ResponseModel<APIResponse>> registerDevice(@Field("signature") String signature,
                                                    @Field("timestamp") String timestamp,
                                                    @Field("api_username") String api_username,
                                                    @Field("OS") String os,
                                                    @Field("OSVER") String osver,
                                                    @Field("APP_VER") String app_ver,
                                                    @Field("APP_ID") String app_id,
                                                    @Field("DEVICE_UUID") String device_uuid,
                                                    @Field("DEVICE_NM") String device_nm,
                                                    @Field("PUSH_AGREE_YN") String push_agree_yn,
                                                    @Field("DEVICE_TOKEN") String device_token);

    //android version check
    @FormUrlEncoded
    @POST("/api/" + API_SEL_APP_VERSION)
    Call<ResponseModel<VersionResponseVo>> selectAppVersion(@Field("signature") String signature,
                                                            @Field("timestamp") String timestamp,
                                                            @Field("api_username") String api_username,
                                                            @Field("OS") String os,
                                                            @Field("APP_VER") String app_ver,
                                                            @Field("APP_ID") String app_id,
                                                            @Field("HASH") String hash);

}
