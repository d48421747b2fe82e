/*
 * Adapts WebView browser-chrome events to the hosting Activity: full-screen custom views are laid
 * over the window's decor view in a black holder, JavaScript alert and confirm become native
 * dialogs, geolocation prompts go through TedPermission, file chooser requests go to an
 * UploadHandler, and one console message triggers a back press. The geolocation prompt stores the
 * origin and callback in fields that the permission listener later reads. Each file chooser
 * request replaces mUploadHandler, which getUploadHandler exposes. setWebView must be called
 * before any file chooser or console-message callback, because both read the WebView's context.
 */
package kr.co.mivanex.gift.m.webView;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ConsoleMessage;
import android.webkit.GeolocationPermissions;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.gun0912.tedpermission.PermissionListener;
import com.gun0912.tedpermission.normal.TedPermission;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import kr.co.mivanex.gift.m.handler.UploadController;
import kr.co.mivanex.gift.m.handler.UploadHandler;

/*
 * @brief
 * @descripiton
 * - HCG 웹킷 관리
 * */
public class HCGWebChromeClient extends WebChromeClient {
    /**
     * Supplies the decor view for full-screen content and the requested orientation that is saved
     * and restored around it.
     */
    private Activity mActivity;
    private WebView webView;

    /**
     * Needed by openFileChooser and onConsoleMessage, which cast this view's context to an
     * Activity.
     */
    public void setWebView(WebView webView) {
        this.webView = webView;
    }
    /**
     * A non-null value marks that a full-screen custom view is showing; it is cleared again in
     * onHideCustomView.
     */
    private View mCustomView;
    private WebChromeClient.CustomViewCallback mCustomViewCollback;
    private FullscreenHolder mFullscreenContainer;
    /**
     * The orientation read when full screen starts, reapplied when it ends.
     */
    private int mOriginalOrientation;

    public ValueCallback<Uri[]> filePathCallbackLollipop;
    public ValueCallback<Uri> mWebUploadFile;
    public Uri mWebCameraFileUri;
    /**
     * Chooses the "IMG_"/".jpg" or "VID_"/".mp4" name in getOutputMediaFile; any other value
     * yields null.
     */
    public static final int MEDIA_TYPE_IMAGE = 1;
    public static final int MEDIA_TYPE_VIDEO = 2;
    /**
     * Saved by onGeolocationPermissionsShowPrompt together with the callback, so the listener can
     * answer for the right origin.
     */
    private String origin;

    //grant permissoion when android 6.0 or above(권한 위임)
    private GeolocationPermissions.Callback callback;

    public HCGWebChromeClient(Activity activity){
        mActivity = activity;
    }

    //HTML5 Locationn(위치)
    PermissionListener locationPermissionListener = new PermissionListener() {
        @Override
        public void onPermissionGranted() {
            // The third argument false means WebView does not retain the decision, so the page is
            // asked again on its next request.
            callback.invoke(origin,true,false);
        }

        @Override
        public void onPermissionDenied(List<String> deniedPermissions) {
            // Denial of either location permission reports the origin as not allowed.
            callback.invoke(origin,false,false);
        }
    };

    @Override
    public void onShowCustomView(View view, CustomViewCallback callback) {
        // if a view already exists then immediately terminate the new one
        if (mCustomView != null) {
            // Only one custom view can be shown at a time, so a second request is dismissed at
            // once and the existing one stays.
            callback.onCustomViewHidden();
            return;
        }
        // 1. Stash the current state
        mOriginalOrientation = mActivity.getRequestedOrientation();
        // The window's decor view is used as a FrameLayout so the holder can cover the whole
        // window, including the WebView.
        FrameLayout decor = (FrameLayout) mActivity.getWindow().getDecorView();

        // 2. Add the custom view to the view hierarchy
        mFullscreenContainer = new FullscreenHolder(mActivity);
        // This two-argument addView takes an int as the child index; MATCH_PARENT is -1, which
        // appends the child at the end.
        mFullscreenContainer.addView(view, ViewGroup.LayoutParams.MATCH_PARENT);
        decor.addView(mFullscreenContainer, ViewGroup.LayoutParams.MATCH_PARENT);

        // 3. Stash the custom view and its callback
        mCustomView = view;
        // Kept so onHideCustomView can tell WebView that full screen has ended.
        mCustomViewCollback = callback;



        // 4. Change the state of the window
        mActivity.setRequestedOrientation(mOriginalOrientation);

    }

    // STEP 2. onHideCustomView()
    @Override
    public void onHideCustomView() {

        // Nothing is showing, so there is no holder to remove and no callback to notify.
        if (mCustomView == null) {
            return;
        }
        FrameLayout decor = (FrameLayout) mActivity.getWindow().getDecorView();
        // Removing the holder also detaches the custom view it contains.
        decor.removeView(mFullscreenContainer);
        mFullscreenContainer = null;
        mCustomView =null;
        // Fields are cleared first, so a nested onShowCustomView triggered by this notification is
        // not rejected as a duplicate.
        mCustomViewCollback.onCustomViewHidden();


        mActivity.setRequestedOrientation(mOriginalOrientation);

    }

    // 전체화면 커스텀 뷰를 담는 검은 배경 컨테이너 (터치 이벤트 소비)
    static class FullscreenHolder extends LinearLayout {

        public FullscreenHolder(Context ctx) {
            super(ctx);
            // A black background fills the area around video content that does not cover the whole
            // screen.
            setBackgroundColor(Color.parseColor("#000000"));
        }


        @Override
        public boolean onTouchEvent(MotionEvent evt) {
            // Consuming every touch stops taps from reaching the page underneath while full screen
            // is showing.
            return true;
        }

    }

    // STEP 3. onJsAlert
    @Override
    public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
        /**
         * finishing 상태가 아닐 때만 Alert 팝업을 띄우고, OK 클릭 시 result.confirm() 처리
        */
        if(!((Activity) view.getContext()).isFinishing()) {
            // The dialog cannot be cancelled, so it closes only through OK, which confirms the
            // JsResult that the page's alert() is waiting on.
            new AlertDialog.Builder(view.getContext())
                    .setMessage(message)
                    .setPositiveButton("OK",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                                    int id) {
                                    result.confirm();
                                }
                            }).setCancelable(false).create().show();
        }
        // Returning true tells WebView the app handles the alert and will settle the JsResult
        // itself.
        return true;
    }

    // STEP 4. onJsConfirm
    @Override
    public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
        // OK makes the page's confirm() return true and Cancel makes it return false; with no
        // cancel-by-back, one of the two always settles the result.
        new AlertDialog.Builder(view.getContext())
                .setMessage(message)
                .setPositiveButton("OK",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int id) {
                                result.confirm();
                            }
                        })

                .setNegativeButton("Cancel",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int id) {
                                result.cancel();
                            }
                        }).setCancelable(false).create().show();
        return true;
    }
    /*(위치)
        onGeolocationPermissionsShowPrompt(String origin, Callback callback) 메서드는 자바스크립트의 Geolocation API를 사용할 때 호출됩니다.
        TedPermission 라이브러리를 사용하여 위치 권한을 요청합니다.
     */
    @Override
    public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
        super.onGeolocationPermissionsShowPrompt(origin, callback);
        // The callback and origin must be stored before the check starts, because the listener may
        // run after this method returns.
        this.callback=callback;
        this.origin=origin;
        // TedPermission asks for coarse and fine location and reports to
        // locationPermissionListener; granting the request requires both permissions.
        TedPermission.create()
                .setPermissionListener(locationPermissionListener)
                .setPermissions(android.Manifest.permission.ACCESS_COARSE_LOCATION,android.Manifest.permission.ACCESS_FINE_LOCATION)
                .check();
    }
    @Override
    public void onGeolocationPermissionsHidePrompt() {
        super.onGeolocationPermissionsHidePrompt();
    }

    //카메라 or 카메라 앱 실행시 URI지정하여 전달
    private static Uri getOutputMediaFileUri(int type) {
        // Returns null when no file could be planned, either because the directory could not be
        // created or because the type is unknown.
        File mediaFile = getOutputMediaFile(type);
        if (mediaFile == null) {
            return null;
        }
        return Uri.fromFile(mediaFile);
    }

    /*파일 생성 함수*/
    private static File getOutputMediaFile(int type) {
        // Locate the Pictures directory at the root of the storage and
        // create it if necessary.
        File mediaStorageDir = new File(Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES), "XWalkEmbed");

        // This location works best if we want the created images to be shared
        // between applications and persist after our app is uninstalled.

        // Create the storage directory if it does not exist
        if (!mediaStorageDir.exists()) {
            // If the public Pictures subfolder is missing and cannot be created, no file path is
            // returned.
            if (!mediaStorageDir.mkdirs()) {
                return null;
            }
        }

        // Create a media file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss")
                .format(new Date());
        File mediaFile;
        // The file name is the prefix, a timestamp formatted as yyyyMMdd_HHmmss, and the
        // extension.
        if (type == MEDIA_TYPE_IMAGE) {
            mediaFile = new File(mediaStorageDir.getPath() + File.separator
                    + "IMG_" + timeStamp + ".jpg");
        } else if (type == MEDIA_TYPE_VIDEO) {
            mediaFile = new File(mediaStorageDir.getPath() + File.separator
                    + "VID_" + timeStamp + ".mp4");
        } else {
            return null;
        }
        return mediaFile;
    }


    public void openFileChooser(ValueCallback<Uri> uploadMsgs) {

        // Defaults to an empty accept type, then continues through the two-argument form.
        openFileChooser(uploadMsgs, "");

    }


    public void openFileChooser(ValueCallback<Uri> uploadMsgs,
                                String acceptType) {

        // Defaults capture to "filesystem" before the request reaches the UploadHandler.
        openFileChooser(uploadMsgs, acceptType, "filesystem");

    }

    /**
     * Replaced on every chooser request, so getUploadHandler returns the handler for the most
     * recent one.
     */
    UploadHandler mUploadHandler;

    public UploadHandler getUploadHandler() {
        return mUploadHandler;
    }

    // 업로드 핸들러를 새로 만들어 파일 선택 실행
    public void openFileChooser(ValueCallback<Uri> uploadMsgs, String acceptType,
                                String capture) {
        // The UploadController is built from the Activity behind webView, which is why setWebView
        // must run first.
        mUploadHandler = new UploadHandler(new UploadController((Activity)webView.getContext()));
        mUploadHandler.openFileChooser(uploadMsgs, acceptType, capture);

    } // end of openFileChooser()

    // For Android 5.0+
    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
        String accept_type = "";

        for(int i=0;i<fileChooserParams.getAcceptTypes().length;i++){
            if(fileChooserParams.getAcceptTypes()[i]!=null && fileChooserParams.getAcceptTypes()[i].length()!=0) {
                accept_type += fileChooserParams.getAcceptTypes()[i] + ";";
            }
        }

        // When the page gives no usable type, any file type is offered.
        if(accept_type.length()==0){
            accept_type = "*/*"; // all types allowed
        }

        final ValueCallback<Uri[]> finalFilePathCallback = filePathCallback;
        // Adapts the single-Uri upload path to the Uri[] callback that onShowFileChooser must
        // answer.
        ValueCallback<Uri> vc = new ValueCallback<Uri>() {
            @Override
            public void onReceiveValue(Uri uri) {

                // A null selection is passed on as a null array, which WebView treats as a
                // cancelled chooser.
                Uri[] result = uri != null ? new Uri[]{uri} : null;
                finalFilePathCallback.onReceiveValue(result);

            } // end of onReceiveValue()
        }; // end of callback
        openFileChooser(vc, accept_type, "filesystem");

        // Returning true means the app has taken over the request and will call filePathCallback
        // later.
        return true;
    }

    // 스크립트의 창 닫기 시도 메시지를 받으면 뒤로가기 처리
    @Override
    public boolean onConsoleMessage(final ConsoleMessage consoleMessage) {
        Log.d("grs console msg", "onConsoleMessage: "+consoleMessage.message());
        // When the console reports that a script tried to close a window it did not open, the
        // Activity's back handling runs instead.
        if (consoleMessage.message().contains("Scripts may close only the windows")) {
            Log.d("grs console msg", "close window");
            ((Activity)webView.getContext()).onBackPressed();
        }

        // Returning true marks every console message as handled here.
        return true;
    }
}
