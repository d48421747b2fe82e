/*
 * Bridges JavaScript in an HCGWebView to native Android features. The page calls call with a
 * method name, a JSON argument and a callback name, and call dispatches to a handler. Each handler
 * answers by passing a JSON string to mWebView.loadCallBack, with code 0000 on its success paths
 * and 1111 on its error paths. Location, download and biometric requests finish later in
 * TedPermission, BiometricPrompt or DownloadManager listeners, so their callback names are carried
 * in fields or singletons until then. Gnb and page-move requests go to the ScriptHandlerCallback
 * set by setScriptHandlerCallback. Many handlers cast the WebView context to Activity,
 * FragmentActivity or MainActivity, so the WebView must be hosted by such an activity.
 */
package kr.co.mivanex.gift.m.handler;

import android.Manifest;
import android.app.Activity;
import android.app.DownloadManager;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.location.LocationManager;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.biometric.BiometricPrompt;
import androidx.core.location.LocationManagerCompat;
import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.gms.location.SettingsClient;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.gson.Gson;
import com.gun0912.tedpermission.PermissionListener;
import com.gun0912.tedpermission.normal.TedPermission;

import java.util.Date;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import kr.co.mivanex.gift.m.MainActivity;
import kr.co.mivanex.gift.m.manager.GPDownloadManager;
import kr.co.mivanex.gift.m.manager.GPLocationManager;
import kr.co.mivanex.gift.m.manager.GPNetworkManager;
import kr.co.mivanex.gift.m.manager.GPPreferenceManager;
import kr.co.mivanex.gift.m.model.resVo.BaseResponse;
import kr.co.mivanex.gift.m.model.resVo.BioLoginEnableResponse;
import kr.co.mivanex.gift.m.model.resVo.GetDeviceInfoResponse;
import kr.co.mivanex.gift.m.model.resVo.NetworkResponse;
import kr.co.mivanex.gift.m.model.resVo.SrvUrlResponse;
import kr.co.mivanex.gift.m.model.vo.DownloadFileVo;
import kr.co.mivanex.gift.m.model.vo.EnableOrientationVo;
import kr.co.mivanex.gift.m.model.vo.NetworkVo;
import kr.co.mivanex.gift.m.model.vo.SetGnbVisibleVo;
import kr.co.mivanex.gift.m.utils.Constants;
import kr.co.mivanex.gift.m.utils.GPDateUtil;
import kr.co.mivanex.gift.m.utils.Logger;
import kr.co.mivanex.gift.m.utils.PreferenceUtil;
import kr.co.mivanex.gift.m.webView.HCGWebView;

public class ScriptHandler {
    /**
     * Used by info and to obtain the PreferenceUtil; the other handlers use mWebView.getContext()
     * instead.
     */
    private Context mContext;
    private HCGWebView mWebView;
    /**
     * Callback name of the latest downloadFile request. It is kept here because the permission
     * listeners and mCompleteReceiver run later without arguments, and a newer download request
     * overwrites it.
     */
    String downLoadCallback;
    /**
     * Rebuilt each time location permission is granted.
     */
    private LocationRequest locationRequest;
    /**
     * Optional host hooks, null until setScriptHandlerCallback runs. While it is null, initGnb,
     * setGnbStyle, enableGnbButton and movePage answer 1111.
     */
    ScriptHandlerCallback scriptHandlerCallback;
    /**
     * Stores the Y/N flags setLocationPermit and setBluetoothPermit written by the permission
     * listeners.
     */
    protected PreferenceUtil preference;

    /**
     * Parsed argument of the latest downloadFile request, read by the storage permission listener
     * once permission is granted.
     */
    DownloadFileVo downloadFileVo;

    public ScriptHandler(Context context, HCGWebView webView) {
        this.mContext = context;
        this.mWebView = webView;
        this.preference = PreferenceUtil.getInstance(mContext);
    }

    public void setScriptHandlerCallback(ScriptHandlerCallback scriptHandlerCallback) {
        this.scriptHandlerCallback = scriptHandlerCallback;
    }

    /**
     * Exposed to JavaScript. Reports the network state and SSID, plus the IP and MAC addresses
     * cached on the GPNetworkManager singleton, to the named callback.
     */
    @JavascriptInterface
    public void info(String callback) {
        boolean isWifi = GPNetworkManager.isWIFIConnected(mContext);
        boolean isMobile = GPNetworkManager.isMOBILEConnected(mContext);
        String ssid = GPNetworkManager.getInstance().getNetworkSSID(mContext);

        NetworkVo networkVo = new NetworkVo();
        // Wi-Fi takes precedence when both report connected; if neither does, network_state is
        // left unset.
        if(isWifi){
            networkVo.setNetwork_state("wifi");
        }else if(isMobile){
            networkVo.setNetwork_state("mobile");
        }

        networkVo.setSsid(ssid);
        networkVo.setIpAddress(GPNetworkManager.getInstance().ipAddress);
        networkVo.setMacAddress(GPNetworkManager.getInstance().macAddress);

        mWebView.loadCallBack(callback, networkVo.toString());
    }

    /**
     * Single JavaScript entry point. An unknown method name matches no case, so nothing is sent
     * back and the page's callback never fires.
     */
    @JavascriptInterface
    public void call(String method, String json, String callback) {
        Logger.i("scriptHandler method : " + method + ", json : " + json + ", callback : " + callback);
        try {
            switch (method) {
                case "getSrvUrl":
                    getSrvUrl(callback);
                    break;

                case "setSrvUrl":
                    setSrvUrl(json, callback);
                    break;

                case "getBioLoginEnable":
                    getBioLoginEnable(callback);
                    break;

                case "bioLogin":
                    bioLogin(json, callback);
                    break;

                case "getLocation":
                    getLocation(callback);
                    break;

                case "getNetwork":
                    getNetwork(callback);
                    break;

                case "downloadFile":
                    downloadFile(json, callback);
                    break;

                case "enableOrientation":
                    enableOrientation(json, callback);
                    break;

                case "initGnb":
                    initGnb(json, callback);
                    break;

                case "setGnbVisible":
                    setGnbVisible(json, callback);
                    break;

                case "setGnbStyle":
                    setGnbStyle(json, callback);
                    break;

                case "enableGnbButton":
                    enableGnbButton(json, callback);
                    break;
                case "getDeviceInfo":
                    getDeviceInfo(callback);
                    break;

                case "movePage":
                    movePage(callback);
                    break;
            }
        } catch (Exception e) {
            // Exceptions thrown synchronously by a handler reach the same callback with code 1111
            // and the exception message. Failures inside listeners that run later are not caught
            // here.
            BaseResponse baseResponse = new BaseResponse();
            baseResponse.setCode("1111");
            baseResponse.setMsg(e.getMessage());
            mWebView.loadCallBack(callback, baseResponse.toString());
        }
    }

    // 서버 URL 가져오기
    public void getSrvUrl(String callback) {
        Gson gson = new Gson();
        // Reads the JSON string saved by setSrvUrl. Gson returns null for a null input, so when
        // nothing is stored the page gets an empty response instead of an exception.
        SrvUrlResponse srvUrlResponse = gson.fromJson(GPPreferenceManager.getInstance(mWebView.getContext()).getSrvUrl(), SrvUrlResponse.class);
        if (srvUrlResponse == null) {
            srvUrlResponse = new SrvUrlResponse();
        }
        // Set after parsing, so any code inside the stored JSON is overwritten.
        srvUrlResponse.setCode("0000");
        mWebView.loadCallBack(callback, srvUrlResponse.toString());
        Log.d("grs getSrvUrl", srvUrlResponse.toString());
    }

    // 서버 URL 설정
    public void setSrvUrl(String json, String callback) {
        BaseResponse baseResponse = new BaseResponse();
        try {
            Gson gson = new Gson();
            SrvUrlResponse srvUrlResponse = gson.fromJson(json, SrvUrlResponse.class);

            // Saves only when srv_url is non-empty. An empty one keeps the earlier stored value
            // and still answers 0000.
            if(!TextUtils.isEmpty(srvUrlResponse.getSrv_url())){
                GPPreferenceManager.getInstance(mWebView.getContext()).setSrvUrl(srvUrlResponse.toString());
            }
        } catch (Exception e) {
            baseResponse.setMsg(e.getMessage());
        }

        // The code depends only on whether the catch block recorded a message, not on whether
        // anything was saved.
        if(TextUtils.isEmpty(baseResponse.getMsg())){
            baseResponse.setCode("0000");
        }else{
            baseResponse.setCode("1111");
        }

        Log.d("Grs Scripthandler", baseResponse.toString());
        mWebView.loadCallBack(callback, baseResponse.toString());
    }

    // 생체인증 지원여부 판단
    public void getBioLoginEnable(String callback) {
        BioLoginEnableResponse bioLoginEnableResponse = new BioLoginEnableResponse();
        try {
            bioLoginEnableResponse.setCode("0000");
            // If the check throws, the page gets 1111 with bio_login false.
            bioLoginEnableResponse.setBio_login(checkFingerPrintAvailable());
        } catch(Exception e) {
            bioLoginEnableResponse.setCode("1111");
            bioLoginEnableResponse.setMsg(e.getMessage());
            bioLoginEnableResponse.setBio_login(false);
        }

        Log.d("Grs bio", bioLoginEnableResponse.toString());
        mWebView.loadCallBack(callback, bioLoginEnableResponse.toString());
    }

    /**
     * Reports only whether the device declares the fingerprint system feature; enrolled
     * fingerprints and other biometric types are not checked.
     */
    private boolean checkFingerPrintAvailable() {
        boolean ableBio = false;

        if(mWebView.getContext().getPackageManager().hasSystemFeature(PackageManager.FEATURE_FINGERPRINT)){
            ableBio = true;
        }

        return ableBio;
    }

    /**
     * The json argument is not read. Results arrive later on the single-thread executor: an error
     * sends 1111 with the error text, and success sends 0000. Both of those paths shut the
     * executor down.
     */
    public void bioLogin(String json, String callback) {
        BiometricPrompt.PromptInfo promptInfo = new BiometricPrompt.PromptInfo.Builder()
                .setTitle("Title text goes here")
                .setSubtitle("Subtitle goes here")
                .setDescription("This is the description")
                .setNegativeButtonText("Cancel")
                .build();

        ExecutorService executor = Executors.newSingleThreadExecutor();
        BaseResponse baseResponse = new BaseResponse();
        // The prompt is bound to the WebView's context. If that context is not a FragmentActivity,
        // this cast throws and call reports 1111.
        BiometricPrompt biometricPrompt = new BiometricPrompt(((FragmentActivity)mWebView.getContext()), executor, new BiometricPrompt.AuthenticationCallback() {
            @Override
            public void onAuthenticationError(int errorCode, CharSequence errString) {
                super.onAuthenticationError(errorCode, errString);
                Logger.d("errorCode : " + errorCode + ", errString : " + errString);

                baseResponse.setCode("1111");
                baseResponse.setMsg(errString.toString());
                mWebView.loadCallBack(callback, baseResponse.toString());
                executor.shutdown();
            }

            @Override
            public void onAuthenticationSucceeded(BiometricPrompt.AuthenticationResult result) {
                super.onAuthenticationSucceeded(result);
                Logger.d("grs onAuthenticationSucceeded", "onAuthenticationSucceeded : " + result.toString());

                baseResponse.setCode("0000");
                mWebView.loadCallBack(callback, baseResponse.toString());
                executor.shutdown();
            }

            @Override
            public void onAuthenticationFailed() {
                super.onAuthenticationFailed();
                Logger.d("grs onAuthenticationFailed", "onAuthenticationFailed");

                baseResponse.setCode("1111");
                baseResponse.setMsg("onAuthenticationFailed");
                mWebView.loadCallBack(callback, baseResponse.toString());
            }
        });

        // call() runs on the WebView's bridge thread; the prompt must be shown from the UI thread.
        ((Activity) mWebView.getContext()).runOnUiThread(() -> biometricPrompt.authenticate(promptInfo));
    }

    // 위치 정보 얻기
    public void getLocation(String locationCallback) {
        Log.d("grs getlocation scripthandler", "getlocation script handler");
        // The callback name and WebView are parked on the GPLocationManager singleton, which sends
        // the location result later. A second request replaces the pending callback.
        GPLocationManager.getInstance().locationCallback = locationCallback;
        GPLocationManager.getInstance().mWebView = mWebView;

        // Asynchronous; the outcome arrives in locationPermissionListener.
        TedPermission.create()
                .setPermissionListener(locationPermissionListener)
                .setPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION)
                .check();

        // Starts right after the location check, without waiting for its result.
        bluetoothPermission();

    }


    /**
     * Stores Y only when permission is granted and the adapter is switched on. Denial stores N and
     * calls MainActivity.setStopBeacon.
     */
    PermissionListener bluetoothPermissionListner = new PermissionListener() {
        @Override
        public void onPermissionGranted() {
            Log.d("grs bluetooth grand Y", "onPermissionGranted");
            BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            boolean bActive = bluetoothAdapter.isEnabled();

            if(bActive) {
                preference.put("setBluetoothPermit", "Y");
            }
        }

        @Override
        public void onPermissionDenied(List<String> deniedPermissions) {
            Log.d("grs bluetooth grand N", "onPermissionDenied");
            preference.put("setBluetoothPermit", "N");
            ((MainActivity)mWebView.getContext()).setStopBeacon();
        }
    };


    /**
     * Handles the location permission result for getLocation.
     */
    PermissionListener locationPermissionListener = new PermissionListener() {
        @Override
        public void onPermissionGranted() {
            Log.d("grs locationPermissionListener", "locationPermissionListener onPermissionGranted");
            // High accuracy, with updates about every 10 seconds and none faster than every 2
            // seconds.
            locationRequest = LocationRequest.create();
            locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
            locationRequest.setInterval(10000);
            locationRequest.setFastestInterval(2000);

            LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder().addLocationRequest(locationRequest);
            // Lets Google Play services show the enable-location dialog when settings fall short.
            builder.setAlwaysShow(true);

            SettingsClient client = LocationServices.getSettingsClient(mWebView.getContext());
            Task<LocationSettingsResponse> task = client.checkLocationSettings(builder.build());
            task.addOnCompleteListener(new OnCompleteListener<LocationSettingsResponse>() {
                @Override
                public void onComplete(@NonNull Task<LocationSettingsResponse> task) {
                    Log.d("grs location", "setLocationPermit grant");
                    // Written as soon as the settings check completes, whatever its outcome,
                    // because the permission itself was granted.
                    preference.put("setLocationPermit", "Y");
                    try {
                        LocationSettingsResponse response = task.getResult(ApiException.class);
                        // Settings already satisfy the request, so updates start and
                        // GPLocationManager answers the parked callback.
                        GPLocationManager.getInstance().requestLocationUpdate();
                    } catch (ApiException exception) {
                        switch (exception.getStatusCode()) {
                            // Shows the system settings dialog. Its answer returns to the activity
                            // under REQUEST_CODE_LOCATION_SETTING. The cast fails unless the
                            // context is an Activity.
                            case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                                try {
                                    ResolvableApiException resolvableApiException = (ResolvableApiException) exception;
                                    resolvableApiException.startResolutionForResult((Activity)mWebView.getContext(), Constants.Common.REQUEST_CODE_LOCATION_SETTING);
                                } catch (IntentSender.SendIntentException ex) {
                                    callbackLocationFail(ex.getMessage());
                                } catch (ClassCastException ex) {
                                    callbackLocationFail(ex.getMessage());
                                }
                                break;
                            // Any other status code falls through with no action.
                            case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                                callbackLocationFail("Location settings are inadequate, and cannot be fixed here. Fix in Settings.");
                                break;
                        }
                    }
                }
            });
        }

        @Override
        public void onPermissionDenied(List<String> deniedPermissions) {
            Log.d("grs location", "setLocationPermit deny");
            preference.put("setLocationPermit", "N");
            ((MainActivity)mWebView.getContext()).setStopBeacon();
        }
    };

    /**
     * Checks the system-wide location switch through LocationManagerCompat.
     */
    private boolean isLocationEnabled(Context context) {
        LocationManager locationManager =
                (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return LocationManagerCompat.isLocationEnabled(locationManager);
    }

    /**
     * 위치 권한 확인 콜백
     */
    public void getLocationPermission(String callback, String data) {
        // Passes data to the named callback unchanged.
        Log.d("grs getLocationPermission", "callback : " + callback + " value : " + data);
        mWebView.loadCallBack(callback, data);
    }

    /**
     * 블루투스 권한 요청
     */
    public void bluetoothPermission() {
        // Logs the last stored flag, which is empty if never set, and leaves the request itself to
        // MainActivity.blePermissionRequesst.
        Log.d("grs bluetoothPermission", preference.getString("setBluetoothPermit", ""));
        ((MainActivity)mWebView.getContext()).blePermissionRequesst();
    }

    /**
     * 위치 권한 확인 콜백
     */
    public void setLocationPermit(String callback) {
        // Replies with the raw stored Y or N flag, not a JSON response.
        mWebView.loadCallBack(callback, preference.getString("setLocationPermit"));
    }

    private void callbackLocationFail(String msg) {
        // Only logs; the message is not sent to the page.
        Log.d("grs location callback", "fail");
    }

    // 네트워크 정보
    public void getNetwork(String callback) {

        // Uses the same Wi-Fi-first precedence as info, but a device with neither connection is
        // reported as NONE.
        boolean isWifi = GPNetworkManager.isWIFIConnected(mWebView.getContext());
        boolean isMobile = GPNetworkManager.isMOBILEConnected(mWebView.getContext());

        NetworkResponse networkResponse = new NetworkResponse();
        if(isWifi) {
            networkResponse.setNet_type("WIFI");
            // SSID is filled only for Wi-Fi.
            networkResponse.setSid(GPNetworkManager.getInstance().getNetworkSSID(mWebView.getContext()));
        } else if(isMobile) {
            networkResponse.setNet_type("MOBILE");
        } else {
            networkResponse.setNet_type("NONE");
        }

        // Local time as 14 digits, from year down to second.
        networkResponse.setTimestamp(GPDateUtil.formatDate(new Date(), "yyyyMMddHHmmss"));
        mWebView.loadCallBack(callback, networkResponse.toString());
    }

    // 파일 다운로드
    public void downloadFile(String json, String callback) {
        // Kept in a field for the permission listener and mCompleteReceiver.
        downLoadCallback = callback;
        try {
            Gson gson = new Gson();
            downloadFileVo = gson.fromJson(json, DownloadFileVo.class);
            // Asynchronous; downloadExternalStorageListener then starts or refuses the download.
            TedPermission.create()
                    .setPermissionListener(downloadExternalStorageListener)
                    .setPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    .check();
        } catch(Exception e) {
            // Catches JSON parse errors and failures while starting the permission check. A denial
            // is reported by the listener instead.
            BaseResponse baseResponse = new BaseResponse();
            baseResponse.setCode("1111");
            baseResponse.setMsg(e.getMessage());
            mWebView.loadCallBack(callback, baseResponse.toString());

        }
    }

    // 스플래시 다운로드
    public void downloadSplashImage(){
        Log.d("grs splashdown", "permission");
    }

    /**
     * On grant, the GPDownloadManager singleton downloads using the saved argument and callback.
     * On denial, the page gets 1111.
     */
    PermissionListener downloadExternalStorageListener = new PermissionListener() {
        @Override
        public void onPermissionGranted() {
            GPDownloadManager.sharedManager().download(mWebView.getContext(), downloadFileVo, mWebView, downLoadCallback);
        }

        @Override
        public void onPermissionDenied(List<String> deniedPermissions) {
            BaseResponse baseResponse = new BaseResponse();
            baseResponse.setCode("1111");
            baseResponse.setMsg("Download Storage Permission Denied");
            mWebView.loadCallBack(downLoadCallback, baseResponse.toString());

        }
    };

    /**
     * Behaves the same as downloadExternalStorageListener.
     */
    PermissionListener downloadimageExternalStorageListener = new PermissionListener() {
        @Override
        public void onPermissionGranted() {
            GPDownloadManager.sharedManager().download(mWebView.getContext(), downloadFileVo, mWebView, downLoadCallback);
        }

        @Override
        public void onPermissionDenied(List<String> deniedPermissions) {
            BaseResponse baseResponse = new BaseResponse();
            baseResponse.setCode("1111");
            baseResponse.setMsg("Download Storage Permission Denied");
            mWebView.loadCallBack(downLoadCallback, baseResponse.toString());

        }
    };

    // 다운로드 완료 수신
    public BroadcastReceiver mCompleteReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Handles system download broadcasts and reports the result to the latest download
            // callback.
            String action = intent.getAction();
            // Defaults to -1 when the extra is absent, which matches no real download id.
            long downloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);

            BaseResponse baseResponse = new BaseResponse();
            if(action.equals(DownloadManager.ACTION_DOWNLOAD_COMPLETE)) {
                // Reacts only to the download GPDownloadManager queued most recently.
                if(GPDownloadManager.sharedManager().mDownloadQueueId == downloadId) {
                    DownloadManager.Query query = new DownloadManager.Query();
                    query.setFilterById(downloadId);

                    Cursor c = GPDownloadManager.sharedManager().mDownloadManager.query(query);
                    // An empty cursor means the download entry no longer exists, which is reported
                    // as a failure.
                    if(c.moveToFirst()) {
                        int columnIndex = c.getColumnIndex(DownloadManager.COLUMN_STATUS);
                        int status = c.getInt(columnIndex);
                        if(status == DownloadManager.STATUS_SUCCESSFUL) {
                            baseResponse.setCode("0000");
                            baseResponse.setMsg("Download Complete");
                            // Toasts show the result to the user in addition to the page callback.
                            Toast.makeText(context, "Download succeeded", Toast.LENGTH_SHORT).show();
                        } else if(status == DownloadManager.STATUS_FAILED) {
                            baseResponse.setCode("1111");
                            baseResponse.setMsg("Download Fail");
                            Toast.makeText(context, "Download failed", Toast.LENGTH_SHORT).show();
                        }

                    } else {
                        baseResponse.setCode("1111");
                        baseResponse.setMsg("Download Fail");
                    }
                    c.close();
                }
            } else {
                baseResponse.setCode("1111");
                baseResponse.setMsg("Download Fail");
            }

            // Sent for every broadcast that reaches this receiver, using the callback saved by
            // downloadFile.
            mWebView.loadCallBack(downLoadCallback, baseResponse.toString());
        }
    };

    // gnb 관련 함수들
    public void setGnbVisible(String json, String callback) {
        BaseResponse baseResponse = new BaseResponse();
        try {
            Gson gson = new Gson();
            SetGnbVisibleVo setGnbVisibleVo = gson.fromJson(json, SetGnbVisibleVo.class);
            // Without a host callback the request is dropped but still answers 0000.
            if(scriptHandlerCallback != null) {
                scriptHandlerCallback.setGnbVisible(setGnbVisibleVo.isVisible());
            }
            baseResponse.setCode("0000");
        } catch (Exception e) {
            baseResponse.setCode("1111");
            baseResponse.setMsg(e.getMessage());
        }

        mWebView.loadCallBack(callback, baseResponse.toString());
    }


    public void enableOrientation(String json, String callback) {
        BaseResponse baseResponse = new BaseResponse();
        try {
            Gson gson = new Gson();
            EnableOrientationVo enableOrientationVo = gson.fromJson(json, EnableOrientationVo.class);

            // SENSOR lets rotation follow the device; LOCKED holds the current orientation.
            if(enableOrientationVo.isEnable()) {
                ((Activity)mWebView.getContext()).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
            } else {
                ((Activity)mWebView.getContext()).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);
            }
            baseResponse.setCode("0000");
        } catch (Exception e) {
            baseResponse.setCode("1111");
            baseResponse.setMsg(e.getMessage());
        }

        mWebView.loadCallBack(callback, baseResponse.toString());
    }

    public void initGnb(String json, String callback) {
        BaseResponse baseResponse = new BaseResponse();
        // The raw JSON goes to the host unparsed, so 1111 here only means no host callback is
        // registered.
        if(scriptHandlerCallback != null) {
            scriptHandlerCallback.initGnb(json);
            baseResponse.setCode("0000");
        } else {
            baseResponse.setCode("1111");
        }
        mWebView.loadCallBack(callback, baseResponse.toString());
    }

    public void setGnbStyle(String json, String callback) {
        BaseResponse baseResponse = new BaseResponse();
        if(scriptHandlerCallback != null) {
            scriptHandlerCallback.setGnbStyle(json);
            baseResponse.setCode("0000");
        } else {
            baseResponse.setCode("1111");
        }
        mWebView.loadCallBack(callback, baseResponse.toString());
    }

    public void enableGnbButton(String json, String callback) {
        BaseResponse baseResponse = new BaseResponse();
        if(scriptHandlerCallback != null) {
            scriptHandlerCallback.enableGnbButton(json);
            baseResponse.setCode("0000");
        } else {
            baseResponse.setCode("1111");
        }
        mWebView.loadCallBack(callback, baseResponse.toString());
    }

    // device info
    public void getDeviceInfo(String callback) {
        // GetDeviceInfoResponse fills the device fields from the context.
        GetDeviceInfoResponse getDeviceInfoResponse = new GetDeviceInfoResponse(mWebView.getContext());
        getDeviceInfoResponse.setCode("0000");
        mWebView.loadCallBack(callback, getDeviceInfoResponse.toString());
    }

    public void movePage(String callback) {
        BaseResponse baseResponse = new BaseResponse();
        // Calls setBackAndForwardButton on the host. The response reports only whether a host
        // callback was present.
        if(scriptHandlerCallback != null) {
            scriptHandlerCallback.setBackAndForwardButton();
            baseResponse.setCode("0000");
        }else{
            baseResponse.setCode("1111");
        }

        mWebView.loadCallBack(callback, baseResponse.toString());
    }
}
