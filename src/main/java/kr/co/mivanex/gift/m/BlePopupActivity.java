/*
 * Popup that shows one coupon from the launching intent's extras and lets the user claim it. The
 * extras fill the store name, item name and image and set sCouponNo, which the download button and
 * the response handler both read. Download POSTs to a server URL built from the server mode, a
 * path resource, the stored gno and the coupon code through the inner GetCouponNoAsync; a "0000"
 * reply saves the code in the couponCode set and opens MainActivity with the issued coupon number,
 * and "0004" marks the coupon limit and returns to MainActivity. The other buttons only close the
 * popup, one also saving the close time.
 */
package kr.co.mivanex.gift.m;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.StrictMode;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.squareup.picasso.Picasso;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashSet;
import java.util.Set;

import kr.co.mivanex.gift.m.manager.GPPreferenceManager;
import kr.co.mivanex.gift.m.utils.Constants;
import kr.co.mivanex.gift.m.utils.PreferenceUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class BlePopupActivity extends Activity {
    private Button mBtnClose;
    private Button mButtonDownload;
    private TextView mCouponTitle;
    private TextView mCouponStoreName;
    private TextView mCouponItemName;
    private TextView mTextToday;
    private TextView mTextClose;
    private ImageView mImageViewCoupon;
    private String sCouponNo;
    private FirebaseAnalytics mFirebaseAnalytics;
    protected PreferenceUtil preference;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ble_popup);
        preference = PreferenceUtil.getInstance(BlePopupActivity.this);
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        initUI();
    }


    public void initUI() {
        // Taken once when the UI is built, so the "closeToday" value is the time the popup opened,
        // not the time of the click.
        final long currentTime = System.currentTimeMillis();
        Log.d("grs ble time", "" + currentTime);
        mCouponTitle = (TextView) findViewById(R.id.txt_coupon_title);
        mImageViewCoupon = (ImageView) findViewById(R.id.img_coupon);
        mBtnClose = (Button) findViewById(R.id.btn_coupon_close);
        mBtnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               finish();
            }
        });

        mCouponStoreName = (TextView) findViewById(R.id.text_coupon_store_name);
        mCouponItemName = (TextView) findViewById(R.id.text_coupon_item_name);
        mButtonDownload = (Button) findViewById(R.id.btn_download);
        mButtonDownload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String gno = preference.getString("gno", "");
                Log.d("grs blepop gno", gno);
                Log.d("grs blepop sCouponNo", sCouponNo);
                // Both the coupon code and gno must be non-empty to send the request; otherwise
                // MainActivity is opened with the no_gno extra and nothing is sent.
                if(!sCouponNo.equals("") && !gno.equals("")) {
                    // The URL is the server mode, the beacon path, then "/" + gno + "/" + coupon
                    // code; gno "7" and code "C1" end it with "/7/C1".
                    new GetCouponNoAsync(getApplicationContext(),
                            GPPreferenceManager.getInstance(getApplicationContext()).getServerMode() + getString(Constants.Common.GET_BEACON_URL) + "/" + gno + "/" + sCouponNo).execute();
                } else {
                    Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                    // CLEAR_TOP with SINGLE_TOP closes activities above an existing MainActivity
                    // and hands this intent to it instead of making a new one.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP
                            | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    intent.putExtra("no_gno", "no_gno");
                    startActivity(intent);
                }
            }
        });
        mTextToday = (TextView) findViewById(R.id.text_today);
        mTextToday.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Saved as the decimal text of the epoch milliseconds in currentTime.
                preference.put("closeToday", currentTime+"");
                Log.d("grs time today", preference.getString("closeToday"));
                finish();
            }
        });

        mTextClose = (TextView) findViewById(R.id.text_close);
        mTextClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        Bundle bundle = getIntent().getExtras();
        // Without extras the views keep their layout text and sCouponNo stays null.
        if (bundle != null) {
            String brandName = (String) bundle.get("brandName");
            String couponName = (String) bundle.get("couponName");
            String couponCode = (String) bundle.get("couponCode");
            String imgUrlPath = (String) bundle.get("imgUrlPath");
            Log.d("grs brandName", brandName);
            Log.d("grs couponName", couponName);
            Log.d("grs couponCode", couponCode);
            Log.d("grs imgUrlPath", imgUrlPath);

            mCouponStoreName.setText(brandName);
            mCouponItemName.setText(couponName);
            sCouponNo = couponCode;
            // An empty image path skips the load, leaving the layout's image in place.
            if(!imgUrlPath.equals("")) {
                Picasso.with(getApplicationContext()).load(imgUrlPath).into(mImageViewCoupon);
            }
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        Bundle params = new Bundle();
        params.putString(FirebaseAnalytics.Param.SCREEN_NAME, "APP-블루투스팝업화면");
        params.putString(FirebaseAnalytics.Param.SCREEN_CLASS, getClass().getSimpleName());
        // Each resume logs a screen view with a fixed screen name and this class's simple name.
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SCREEN_VIEW, params);
    }

    /**
     * Declared as an inner class so its callbacks can call finish and use preference and sCouponNo
     * of the popup.
     */
    private class GetCouponNoAsync extends AsyncTask<String, Object, String> {
        private Context mContext;
        private String mGetCouponUrl;

        public GetCouponNoAsync(Context context, String getCouponNoUrl) {
            this.mContext = context;
            this.mGetCouponUrl = getCouponNoUrl;
        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected void onProgressUpdate(Object... values) {

        }

        @Override
        protected String doInBackground(String... strings) {
            //실질적인 통신
            try {

                // The thread policy is set on the background thread that runs doInBackground and
                // allows every operation there.
                StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
                StrictMode.setThreadPolicy(policy);
                URL getCouponUrl = null;
                getCouponUrl = new URL(mGetCouponUrl);

                // The connection is wrapped by Firebase Performance so the request is measured.
                HttpURLConnection conn = (HttpURLConnection) FirebasePerfUrlConnection.instrument(getCouponUrl.openConnection());
                conn.setRequestMethod("POST");
                conn.setRequestProperty("Content-Type", "application/json;charset=UTF-8");
                conn.setRequestProperty("Accept", "*/*");
                conn.setRequestProperty("Connection", "Keep-Alive");
                // Output must be enabled before getOutputStream; the body sent is the empty JSON
                // object {}.
                conn.setDoOutput(true);

                JSONObject json = new JSONObject();
                String jsonString = json.toString();
                OutputStream os = conn.getOutputStream();
                os.write(jsonString.getBytes("UTF-8"));
                os.close();

                // For an HTTP error status getInputStream throws an IOException, so error replies
                // end in the catch below.
                BufferedReader br = new BufferedReader(
                        new InputStreamReader(conn.getInputStream()));

                StringBuffer strBuffer = new StringBuffer();
                String sLine = null;
                // Lines are joined without separators, which JSON parsing does not need.
                while ((sLine = br.readLine()) != null) {
                    strBuffer.append(sLine);
                }

                br.close();
                return strBuffer.toString();
            } catch (IOException e) {
                Log.d("grs get coupon", e.toString());
                // A null result tells onPostExecute the request failed, and the popup then closes.
                return null;
            }
        }

        @Override
        protected void onPostExecute(String strJson) {
            //서버 Response
            if (strJson == null) {
                //통신이 실패할때.
                finish();
            } else {
                try {
                    Log.d("grs coupon", strJson.toString());
                    Log.d("grs mGetCouponUrl", mGetCouponUrl);
                    // The reply must hold resultCode and resultMessage, and on "0000" a data field
                    // holding a JSON object with ResultMsg, seqNumber, list, publishCpnNo and
                    // ResultCode; any missing key throws JSONException, which is caught at the end
                    // and leaves the popup open.
                    JSONObject jsStr = new JSONObject(strJson.toString());
                    Log.d("grs coupon", jsStr.toString());
                    String resultCode = jsStr.getString("resultCode");
                    String resultMessage = jsStr.getString("resultMessage");
                    // Any resultCode besides "0000" and "0004" is ignored, leaving the popup open.
                    if (resultCode.equals("0000")) {
                        String data = jsStr.getString("data");
                        JSONObject dataObj = new JSONObject(data.toString());
                        String ResultMsg = dataObj.getString("ResultMsg");
                        String seqNumber = dataObj.getString("seqNumber");
                        String list = dataObj.getString("list");
                        String publishCpnNo = dataObj.getString("publishCpnNo");
                        String innerResultCode = dataObj.getString("ResultCode");

                        Log.d("grs resultMsg", ResultMsg);
                        Log.d("grs seqNumber", seqNumber);
                        Log.d("grs list", list);
                        Log.d("grs publishCpnNo", publishCpnNo);
                        Log.d("grs innerResultCode", innerResultCode);

                        //쿠폰 코드 저장
                        Set<String> sCouponCodeList = preference.getSetList("couponCode");
                        sCouponCodeList.contains(sCouponNo);
                        // The current coupon code is added to the saved set.
                        Set<String> couponCodeList = new HashSet<>(sCouponCodeList);
                        // The copy holds at most one of each code, so claiming a code already
                        // saved leaves the set unchanged before it is written back under
                        // couponCode.
                        couponCodeList.add(sCouponNo);

                        preference.saveSetList("couponCode", couponCodeList);
                        for(String savedCoupon : preference.getSetList("couponCode")){
                            Log.d("grs savedCoupon", savedCoupon);
                        }

                        Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP
                                | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        // MainActivity receives the coupon number the server issued.
                        intent.putExtra("publishCpnNo", publishCpnNo);
                        startActivity(intent);
                    } else if (resultCode.equals("0004")) {
                        // For "0004" the server's message is shown, isCouponMax is saved as true,
                        // and the popup closes.
                        Toast.makeText(mContext, resultMessage, Toast.LENGTH_SHORT).show();
                        preference.put("isCouponMax", true);
                        Log.d("grs max coupon",preference.getBooleanForDefault("isCouponMax", false)+"");
                        // finish only marks the popup to close, so the MainActivity start after it
                        // still runs.
                        finish();
                        Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP
                                | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        // Here the extra carries the literal text "publishCpnNo", not a server
                        // coupon number.
                        intent.putExtra("publishCpnNo", "publishCpnNo");
                        startActivity(intent);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
