/*
 * Sends a device registration request to the API server through a Retrofit interface that is
 * created on first use. registerDevice posts the work to the main thread, gets a timestamped
 * signature from GPCryptManager, and enqueues the request with device details read from the
 * platform. It then logs the parsed response or the failure message. GPCryptManager.initCrypto
 * must have run first, or no request is sent and only a stack trace is printed.
 */
package kr.co.mivanex.gift.m.manager;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;

import java.security.SignatureException;

import kr.co.mivanex.gift.m.api.APIClient;
import kr.co.mivanex.gift.m.api.APIInterface;
import kr.co.mivanex.gift.m.exception.NotInitializedException;
import kr.co.mivanex.gift.m.model.resVo.APIResponse;
import kr.co.mivanex.gift.m.model.resVo.ResponseModel;
import kr.co.mivanex.gift.m.model.vo.CryptSignature;
import kr.co.mivanex.gift.m.utils.Constants;
import kr.co.mivanex.gift.m.utils.Logger;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class GPApiManager {

    /**
     * Built from the first context passed to registerDevice and reused afterwards; later contexts
     * never rebuild it.
     */
    private APIInterface apiInterface;

    public static GPApiManager getInstance() {
        return GPApiManager.SingletonHloder.instance;
    }

    /**
     * pushYn and deviceToken are passed through unchanged as the last two request fields. The
     * method returns at once and the request runs later, so the caller gets no result.
     */
    public void registerDevice(Context context, String pushYn, String deviceToken) {
        // ++ api 설정
        if (apiInterface == null) {
            apiInterface = APIClient.getClient(context).create(APIInterface.class);
        }

        // ++ 전송
        Handler handler = new Handler(context.getMainLooper());
        // Posting to a Handler on the main looper moves signing and enqueueing onto the main
        // thread's message queue, so they run after registerDevice returns even when it is called
        // from the main thread.
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    // ++ 1. CryptSignature 정보를 가져온다.
                    // ++ 2. Parameter 에 담아서 보낸다.
                    // ++ 3. 현재는 비동기 (enqueue)
                    CryptSignature cryptSignature = GPCryptManager.getInstance().getSingature(APIInterface.API_REG_DEV);

                    // The arguments must stay in the parameter order of
                    // APIInterface.registerDevice. The signature and the timestamp come from the
                    // same getSingature call, so they describe the same request; the device id is
                    // Settings.Secure.ANDROID_ID and the OS version is Build.VERSION.RELEASE.
                    apiInterface.registerDevice(
                            cryptSignature.getSignature(),
                            cryptSignature.getTimestamp(),
                            context.getString(Constants.Common.API_USER),
                            APIInterface.API_OS,
                            String.valueOf(android.os.Build.VERSION.RELEASE),
                            "",
                            "androidx.multidex",
                            Settings.Secure.getString(context.getContentResolver(),
                                    Settings.Secure.ANDROID_ID),
                            android.os.Build.MODEL,
                            pushYn,
                            deviceToken
                    ).enqueue(new Callback<ResponseModel<APIResponse>>() {
                        @Override
                        public void onResponse(Call<ResponseModel<APIResponse>> call, Response<ResponseModel<APIResponse>> response) {
                            // A non-success status or a bodiless answer has no body to read.
                            if (response.body() == null) {
                                return;
                            }
                            // Unwraps the inner APIResponse from the ResponseModel envelope for
                            // logging.
                            APIResponse apiResponse = response.body().getResponse();
                            apiResponse.getError();

                            Log.d("grs RESPONSE", "RESPONSE::" + apiResponse);
                        }

                        @Override
                        public void onFailure(Call<ResponseModel<APIResponse>> call, Throwable t) {
                            // Network and conversion errors arrive here; only the message is
                            // logged and nothing is retried.
                            Logger.e(t.getMessage());
                        }
                    });
                } catch (NotInitializedException e) {
                    // Thrown when GPCryptManager.initCrypto has not been called, and the request
                    // is then skipped.
                    e.printStackTrace();
                } catch (SignatureException e) {
                    // Thrown when signing fails, and the request is then skipped.
                    e.printStackTrace();
                }
            }
        });
    }

    private static class SingletonHloder {
        /**
         * Created once, the first time getInstance causes this holder class to be initialized.
         */
        private static final GPApiManager instance = new GPApiManager();
    }

}
