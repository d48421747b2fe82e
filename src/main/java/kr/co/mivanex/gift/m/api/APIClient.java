/*
 * Lazily builds one Gson-backed Retrofit, with its base URL read from a string resource through
 * the first caller's Context.
 */
package kr.co.mivanex.gift.m.api;

import android.content.Context;

import kr.co.mivanex.gift.m.utils.Constants;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Retrofit for APIInterface, on the app's RELEASE server.
 */
public class APIClient {
    /**
     * Kept for the life of the process; once it is set, later calls return it and ignore their
     * Context.
     */
    private static Retrofit retrofit;

    public static Retrofit getClient(Context context) {
        if (retrofit == null) {
            retrofit = new Retrofit.Builder()
                    .baseUrl(context.getString(Constants.Common.RELEASE))
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();
        }
        return retrofit;
    }
}
