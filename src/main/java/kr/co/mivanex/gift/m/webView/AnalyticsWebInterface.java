package kr.co.mivanex.gift.m.webView;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.JavascriptInterface;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
 * @brief
 * @descripiton
 * - 웹앱단 ga4 처리
 * */
public class AnalyticsWebInterface {
    public static final String TAG = "AnalyticsWebInterface";
    private FirebaseAnalytics mAnalytics;

    /** 생성자. FirebaseAnalytics 인스턴스를 가져옵니다. */
    public AnalyticsWebInterface(Context context) {
        Log.d("grs ga4", "AnalyticsWebInterface");
        mAnalytics = FirebaseAnalytics.getInstance(context);
    }

    /*
     * @brief 파라미터에 따른 이벤트 발생
     * @desc js 단에서 파라미터값을 같게 갖게하여 이벤트 발생 처리 필요
     * @timing 파라미터에 따른 다름
     * @param String event 발생할 이벤트
     * @param String params 발생할 이벤트의 파라미터들
     * @return None
     * */
    /** (동적) 웹뷰에서 호출하는 이벤트를 기록합니다. */
    @JavascriptInterface
    public void logEvent(String event, String params) {
        Log.d("grs ga4", "logEvent:"+event);
        mAnalytics.logEvent(event, bundleFromJson(params));
    }

    /*
     * @brief 파라미터에 따른 속성 발생
     * @desc js 단에서 파라미터값과 속성값을 같게 갖게하여 속성 발생 처리 필요
     * @timing 파라미터에 따른 다름
     * @param String key 발생할 속성키
     * @param String value 발생할 속성의 값
     * @return None
     * */
    /** (동적) 웹뷰에서 호출하는 사용자 속성을 설정합니다. */
    @JavascriptInterface
    public void setUserProperty(String key, String value) {
        Log.d("grs ga4", "setUserProperty:"+key);
        if (key.equals("user_id")) {
            mAnalytics.setUserId(value);
        } else {
            mAnalytics.setUserProperty(key, value);
        }
    }

    /**
     * 웹뷰에서 호출한 이벤트를 분석하기 위해 JSON 파라미터를 번들로 변환합니다.
     */
    private Bundle bundleFromJson(String json) {
        if (TextUtils.isEmpty(json)) {
            return new Bundle();
        }
        Log.d("grs ga4", "json "+json);

        Bundle bundle = new Bundle();
        JSONObject jsonObject;
        try {
            jsonObject = new JSONObject(json);
            Iterator<String> iterator = jsonObject.keys();
            while (iterator.hasNext()) {
                String key = iterator.next();
                Object value = jsonObject.get(key);
                //screen_class가 100자가 넘어가면 100으로 잘라서 전송
                if (key.equals("screen_class")) {
                    if (value.toString().length()>100) {
                        bundle.putString(key, value.toString().substring(0, 100));
                    } else {
                        bundle.putString(key, value.toString());
                    }
                } else if (key.equals("items") && value instanceof JSONArray) {
                    Parcelable[] items = new Parcelable[((JSONArray) value).length()];
                    for (int i = 0; i < ((JSONArray) value).length(); i++) {
                        JSONObject itemObject = ((JSONArray) value).getJSONObject(i);
                        Bundle itemBundle = new Bundle();
                        Iterator<String> itemIterator = itemObject.keys();
                        while (itemIterator.hasNext()) {
                            String itemKey = itemIterator.next();
                            Object itemValue = itemObject.get(itemKey);
                            if (itemKey.equals("index") || itemKey.equals("quantity")) {
                                if (itemValue.toString().equals("")) {
                                    itemValue = 0;
                                }
                                itemBundle.putInt(itemKey, (int) Double.parseDouble(itemValue.toString().replace(",", "")));
                            } else if (itemKey.equals("price")) {
                                if(itemValue.toString().equals(""))
                                    itemValue=0;
                                itemBundle.putDouble(itemKey, Double.parseDouble(itemValue.toString().replace(",", "")));
                            } else {
                                itemBundle.putString(itemKey, itemValue.toString());
                            }

                        }
                        items[i] = itemBundle;
                    }
                    bundle.putParcelableArray("items", items);
                } else if(key.equals("value") || key.equals("tax") || key.equals("shipping") || key.equals("dc_amt")) {
                    if(value.toString().equals("")) { value = 0; }
                    bundle.putDouble(key, Double.parseDouble(value.toString().replace(",", "")));
                } else {
                    bundle.putString(key, value.toString());
                }
            }
        } catch (JSONException | NumberFormatException e) {
            Log.d("grs ga4", "Failed to parse JSON, returning empty Bundle.", e);
            return new Bundle();
        }
        return bundle;
    }

    private void LOGD(String message) {
    }
}
