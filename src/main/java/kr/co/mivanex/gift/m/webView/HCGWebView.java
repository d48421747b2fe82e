/*
 * A WebView whose constructors all apply the same settings: JavaScript, DOM storage and
 * geolocation, cookies including third-party cookies, an extended User-Agent, and content
 * debugging in debug builds. onScrollChanged turns raw scroll offsets into direction and
 * top-of-page events for a registered HCGWebViewScrollCallback. The loadCallBack and
 * loadJavascript helpers run script on the page, using evaluateJavascript on KitKat and later and
 * a URL-encoded javascript: URL on older versions.
 */
package kr.co.mivanex.gift.m.webView;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.webkit.CookieManager;
import android.webkit.ValueCallback;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import kr.co.mivanex.gift.m.BuildConfig;
import kr.co.mivanex.gift.m.utils.Constants;
import kr.co.mivanex.gift.m.utils.Logger;

public class HCGWebView extends WebView {
    /*
     * @brief
     * @descripiton
     * - HCG 웹뷰 관리
     * */
    public WebView mWebView;
    /**
     * Scroll tracking in onScrollChanged runs only while a callback is set.
     */
    public HCGWebViewScrollCallback webViewScrollCallback;

    public HCGWebView(Context context) {
        super(context);
        webSetting();
    }

    public HCGWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        webSetting();
    }

    public HCGWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        webSetting();
    }

    // 웹뷰 설정값
    public void webSetting() {
        // mWebView refers to this view itself, so its settings and this view's settings are the
        // same object.
        mWebView = this;
        // The later call on the same settings object replaces this mode, so the effective cache
        // mode is LOAD_NO_CACHE.
        getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);    // 캐시 먼저 참조하도록

        WebSettings s = getSettings();
        s.setJavaScriptEnabled(true);               //Js 사용가능
        s.setAllowContentAccess(true);               // contentUrl로 로딩된 컨텐츠 액세스 허용여부
        // Pages loaded from file URLs are not given access to other file URLs or to other origins.
        s.setAllowFileAccessFromFileURLs(false);     //load file location what to do
        s.setAllowUniversalAccessFromFileURLs(false);
        s.setDatabaseEnabled(true);                  //DataBase 사용여부
        s.setDomStorageEnabled(true);               //Html5 LocalStorage 사용여부
        s.setGeolocationEnabled(true);              //Geolocation 사용여부(위치정보)
        s.setLoadsImagesAutomatically(true);         //웹뷰가 자동으로 이미지를 로드하는지 여부
        s.setJavaScriptCanOpenWindowsAutomatically(true);  // JavaScript window.open() 사용여부 - 팝업관련 설정
        s.setUseWideViewPort(true);                  //"<meta name="viewport".." 처리(반응형웹)
        s.setCacheMode(WebSettings.LOAD_NO_CACHE);

        // The default User-Agent gets a bracketed suffix with the app version name and the device
        // and mobile codes from Constants, which the page can read.
        s.setUserAgentString(mWebView.getSettings().getUserAgentString()+" [lotteGRSApp, version="+BuildConfig.VERSION_NAME+", deviceCd="+Constants.URL_SCHEME.DEVICE_CD+", mobileCd="+Constants.URL_SCHEME.MOBILE_CD+"]");
        Log.d("grs BuildConfig.VERSION_NAME", BuildConfig.VERSION_NAME);
        Log.d("grs deviceCd", Constants.URL_SCHEME.DEVICE_CD);
        Log.d("grs mobileCd", Constants.URL_SCHEME.MOBILE_CD);

        // 쿠키 저장 설정
        CookieManager cookieManager = CookieManager.getInstance();
        // From Lollipop, mixed HTTP/HTTPS content uses compatibility mode and cookies are
        // accepted, including third-party cookies for this view.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
            cookieManager.setAcceptCookie(true);
            cookieManager.setAcceptThirdPartyCookies(mWebView, true);
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            // On older versions, session cookies are removed each time a view is set up.
            cookieManager.removeSessionCookie();
            Log.d("grs CookieManager", "## 롤리팝 미만 버전의 removeSessionCookie() 호출 후");
        }

        // A fixed 100 percent text zoom stops the system font-size setting from scaling page text.
        s.setTextZoom(100);                           // defaultFixedFontSize 설정처럼 적당한 크기로 조절

        // debugmode
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            if(Constants.Common.isDebug) {
                // This debugging switch is static in WebView and applies to every WebView in the
                // process.
                this.setWebContentsDebuggingEnabled(true);
            }
        }
    }

    public void setWebViewScrollCallback(HCGWebViewScrollCallback webViewScrollCallback) {
        this.webViewScrollCallback = webViewScrollCallback;
    }

    /**
     * Holds the vertical deltas of the current scroll burst in one direction, at most 10 of them.
     */
    private ArrayList<Integer> arr;
    /**
     * Used to detect a pause: a gap of more than 100 ms starts a new burst.
     */
    private long lastTime;
    /**
     * The average delta must be greater than this value, or less than its negative, to count as a
     * direction.
     */
    private int strength = 1;
    private boolean isPlus = false;

    public static final int SCROLL_STATE_NORMAL = 0;
    public static final int SCROLL_STATE_UP = 1;
    public static final int SCROLL_STATE_DOWN = 2;


    /**
     * The last reported direction, so each up or down event fires once per change of direction
     * rather than on every scroll step.
     */
    private int state;
    int index = 0;

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (webViewScrollCallback != null) {
            if (arr == null) {
                arr = new ArrayList<>();
            }
            if (System.currentTimeMillis() - lastTime > 100) {
                arr.clear();
            }
            lastTime = System.currentTimeMillis();
            // A reversal of direction empties the history, so the average reflects only movement
            // in the new direction.
            if (isPlus) {
                // 연속된 스크롤 움직임이 튕김이 있거나 움직임 변경시 기존 데이터 초기화
                if (t - oldt < 0) {
                    isPlus = false;
                    arr.clear();
                }
            } else {
                if (t - oldt > 0) {
                    isPlus = true;
                    arr.clear();
                }
            }

            arr.add(t - oldt);

            if (arr.size() > 10) {
                arr.remove(0);
            }
            int tot = 0;
            for (Integer each : arr) {
                tot += each;
            }
            // Integer division of the averaged deltas; for example deltas 3, 5 and 4 give 12 / 3 =
            // 4 > 1, so the scroll counts as down, while 1 and 2 give 3 / 2 = 1, which is no
            // direction.
            int comp = tot / arr.size();

            if (comp > strength) {
                if (state != SCROLL_STATE_DOWN) {
                    // A down event is reported only after the page has moved more than 88 dp from
                    // the top; at density 2 that is 176 px.
                    if (t > 88 * getResources().getDisplayMetrics().density) {
                        webViewScrollCallback.onScrollDownEvent(index); // 디테일과 같이 상단에 프레임이 없는 경우 스크롤 다운 반응x
                        state = SCROLL_STATE_DOWN;
                    }
                }
            } else if (comp < -strength) {
                if (state != SCROLL_STATE_UP) {
                    webViewScrollCallback.onScrollUpEvent(index);
                    state = SCROLL_STATE_UP;
                }
            }

            // At density 2, offsets up to 100 px report onScrollTop and larger offsets report
            // onScrollTopBelow, on every scroll change.
            if (t <= 50 * getResources().getDisplayMetrics().density) {
                webViewScrollCallback.onScrollTop();
            } else {
                webViewScrollCallback.onScrollTopBelow();
            }

        }
    }

    /**
     * Calls the page function named by callback with a JSON string; the work is posted so it runs
     * on this view's UI thread.
     */
    public void loadCallBack(final String callback, final String jsonString) {
        Log.d("grs loadCallback", "loadCallback:"+callback+" "+jsonString);
        post(new Runnable()
        {
            public void run()
            {
                // KITKAT 미만 버전은 loadUrl로 처리
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
                {
                    Log.d("grs eval js", callback+" "+jsonString);
                    try {
                        // The JSON is escaped by quoted and wrapped in single quotes, so the page
                        // receives it as one string argument.
                        HCGWebView.this.evaluateJavascript("javascript:"+callback+"('"+quoted(jsonString)+"')", result -> Log.d("grs onRecieveValue", result));
                    }catch (Exception e){
                        FirebaseCrashlytics.getInstance().log("exception_callback"+callback);
                        FirebaseCrashlytics.getInstance().log("exception_jsonString"+jsonString);
                        FirebaseCrashlytics.getInstance().recordException(e);
                        e.printStackTrace();
                    };
                }
                else
                {
                    try {
                        Log.d("grs loadUrl js", callback+" "+jsonString);
                        // On the older path the URL-encoded JSON is passed without quotes.
                        HCGWebView.this.loadUrl("javascript:"+callback+"("+ URLEncoder.encode(jsonString, "UTF-8")+")");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /** The text escaped for a script string in '...', so the page receives it unchanged. */
    public static String quoted(String text) {
        // Backslashes are doubled first so the escapes added afterwards are not doubled; for
        // example it's becomes it\'s, and null stays null.
        return text == null ? null : text.replace("\\", "\\\\").replace("'", "\\'").replace("\n", "\\n").replace("\r", "\\r");
    }

    /**
     * Passes latitude and longitude to the page function as two single-quoted string arguments,
     * posted to the UI thread.
     */
    public void loadCallBack(final String callback, final String latitude, final String longitude) {
        Log.d("grs loadCallback", "loadCallback:"+callback+" "+latitude+" "+longitude);
        post(new Runnable()
        {
            public void run()
            {
                // KITKAT 미만 버전은 loadUrl로 처리
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
                {
                    Log.d("grs eval js", callback+" "+latitude+" "+longitude);
                    try {
                        // The coordinates are inserted without escaping, inside single quotes.
                        HCGWebView.this.evaluateJavascript("javascript:"+callback+"('"+latitude+"', '"+longitude+"')", result -> Log.d("grs onRecieveValue", result));
                    }catch (Exception e){
                        FirebaseCrashlytics.getInstance().log("exception_callback"+callback);
                        FirebaseCrashlytics.getInstance().log("exception_latitude"+latitude);
                        FirebaseCrashlytics.getInstance().log("exception_longitude"+longitude);
                        FirebaseCrashlytics.getInstance().recordException(e);
                        e.printStackTrace();
                    };
                }
                else
                {
                    try {
                        Log.d("grs loadUrl js", callback+" "+latitude+" "+longitude);
                        // On the older path each coordinate is URL-encoded before it is put inside
                        // its quotes.
                        HCGWebView.this.loadUrl("javascript:"+callback+"('"+URLEncoder.encode(latitude, "UTF-8")+"', '"+URLEncoder.encode(longitude, "UTF-8")+"')");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Wraps the script in parentheses and runs it; on KitKat and later the result is received but
     * not used.
     */
    public void loadJavascript(String str) {
        Logger.i("loadJavascript str : " + str);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {

            this.evaluateJavascript("javascript:("+str+")", new ValueCallback<String>() {

                @Override
                public void onReceiveValue(String s) {

                }

            });

        } else {
            try {
                // Below KitKat the script is URL-encoded into a javascript: URL.
                this.loadUrl("javascript:(" + URLEncoder.encode(str, "UTF-8") + ")");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

        }
    }

}
