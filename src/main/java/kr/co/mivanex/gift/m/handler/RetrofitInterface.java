/*
 * Declares the HTTP calls Retrofit turns into Call objects: push and marketing consent updates,
 * device log upload as a JSON body or as form fields, a QR commute request and a repo listing.
 * Paths that start with "/" resolve against the host root of the base URL, dropping any path it
 * has.
 */
package kr.co.mivanex.gift.m.handler;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface RetrofitInterface {

    @GET("users/{user}/repos") // GET 형식 요청
    Call<List<Void>> listRepos(
            @Path("user") String user
    );

    @FormUrlEncoded
    @POST("/noti/pushRecvYn")
    Call<Void> pushRecvYn(@Field("onlCno") String onlCno, @Field("pushRecvYn") String pushRecvYn);

    @FormUrlEncoded
    @POST("/noti/marktRecvYn")
    Call<Void> pushMarktRev(@Field("onlCno") String onlCno, @Field("marktRecvYn") String marktRecvYn);

    @POST("/api/grs/device/log")
    Call<GRSLog> sendLog(@Body GRSLog log);

    @FormUrlEncoded
    @POST("/api/grs/device/log")
    Call<Void> sendLog(@Field("uid") String uid,
                       @Field("model") String model,
                       @Field("os") String os,
                       @Field("ver") String ver,
                       @Field("msg") String msg);

    /**
     * qrCode travels as a URL query parameter, and the JSON reply is parsed into Response with
     * code, message and result.
     */
    @Headers("Content-Type:application/x-www-form-urlencoded")
    @POST("/commute/generate")              //출퇴근 QR코드 인증정보
    Call<Response> commuteGenerate(@Query("qrCode") String qrCode);
}
