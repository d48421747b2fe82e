/*
 * Scans one QR code or barcode with the zxing-android-embedded scanner and returns the trimmed
 * text to the caller together with the "func" extra it was started with. onCreate reads the "host"
 * and "func" extras, and initView uses host to pick the barcode or QR scanner view and build the
 * CaptureManager for it. That manager must exist before onCreate, the lifecycle methods and the
 * permission callback use it. A decoded code is passed to onActivityResult, which packs it into
 * the result intent and finishes. The close buttons and a denied camera permission finish with no
 * scan result.
 */
package kr.co.mivanex.gift.m;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.CaptureManager;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;

import kr.co.mivanex.gift.m.utils.Logger;
import kr.co.mivanex.gift.m.utils.PackageUtil;
import kr.co.mivanex.gift.m.utils.PermissionUtil;

public class QRCodeActivity extends AppCompatActivity implements View.OnClickListener {
    private String TAG = "QRCodeActivity";
    private String host;
    private String func;
    private TextView tv_guide, tv_button;
    private static final int REQUEST_CODE_CAMERA_PERMISSION = 1300;

    private CaptureManager manager;
    private DecoratedBarcodeView qrView;
    private DecoratedBarcodeView barcodeView;

    private FirebaseAnalytics mFirebaseAnalytics;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan_qr);
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        // The extras stay null if the caller did not set them, which sends initView to its
        // fallback branch.
        Intent intent = getIntent();
        if(intent != null){
            host = intent.getStringExtra("host");
            func = intent.getStringExtra("func");
        }

        Log.d("grs TAG " + TAG, "func : " + func);
        Log.d("grs TAG " + TAG, "host : " + host);

        // Must run before initializeFromIntent below, because initView is what assigns manager.
        initView();

        manager.initializeFromIntent(getIntent(), savedInstanceState);

        // Decoding starts here only when the camera is already granted; otherwise it starts from
        // onRequestPermissionsResult.
        if(PermissionUtil.checkSelfPermission(this, Manifest.permission.CAMERA)){
            decodeCamera();
        }else{
            PermissionUtil.requestActivityPermission(this, new String[]{Manifest.permission.CAMERA}, REQUEST_CODE_CAMERA_PERMISSION);
        }

    }

    private void decodeCamera(){
        manager.decode();
    }

    /**
     * Host matching ignores case. "stampafter" and "papergiftcard" use the barcode view with the
     * guide 600 down, and "tableorder" uses the QR view with the guide 400 down. Any other host
     * clears the guide text and uses the QR view.
     */
    private void initView() {
        findViewById(R.id.iv_close).setOnClickListener(this);
        findViewById(R.id.iv_back).setOnClickListener(this);
        findViewById(R.id.btn_close_input).setOnClickListener(this);

        tv_guide = findViewById(R.id.tv_guide);
        tv_button = findViewById(R.id.barcode_input);

        qrView = findViewById(R.id.zxing_qr_scanner);
        barcodeView = findViewById(R.id.zxing_barcode_scanner);

        // Barcode(label) 버튼 작업 설정
        if("stampafter".equalsIgnoreCase(host)){
            tv_guide.setText(R.string.barcode_scan_barcode);
            PackageUtil.setMargins(tv_guide, 0,600, 0,0);
            tv_button.setText(R.string.tv_barcode_button_text);

            qrView.setVisibility(View.GONE);
            barcodeView.setVisibility(View.VISIBLE);

            manager = captureManager(barcodeView);
        }else if("tableorder".equalsIgnoreCase(host)){
            tv_guide.setText(R.string.barcode_scan_qr);
            PackageUtil.setMargins(tv_guide, 0,400, 0,0);
            tv_button.setText(R.string.tv_qr_button_text);
            tv_button.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_qr_btn, 0,0,0);
            tv_button.setCompoundDrawablePadding(15);

            qrView.setVisibility(View.VISIBLE);
            barcodeView.setVisibility(View.GONE);

            manager = captureManager(qrView);
        }else if("papergiftcard".equalsIgnoreCase(host)){
            tv_guide.setText(R.string.barcode_scan_barcode);
            PackageUtil.setMargins(tv_guide, 0, 600,0,0);
            tv_button.setText(R.string.tv_barcode_button_text);

            qrView.setVisibility(View.GONE);
            barcodeView.setVisibility(View.VISIBLE);

            manager = captureManager(barcodeView);
        }else{
            // Any other host scans with the QR view, so the screen still has a scanner.
            tv_guide.setText("");
            barcodeView.setVisibility(View.GONE);
            manager = captureManager(qrView);
        }

    }

    /**
     * CaptureManager would set zxing's own result and finish; its decoded code goes through this
     * activity's result path instead, which returns it with func.
     */
    private CaptureManager captureManager(DecoratedBarcodeView view) {
        return new CaptureManager(this, view) {
            @Override
            protected void returnResult(BarcodeResult rawResult) {
                // REQUEST_CODE and RESULT_OK let the result take the IntentIntegrator branch of
                // onActivityResult. The intent built by resultIntent carries the scan extras that
                // parseActivityResult reads back.
                onActivityResult(IntentIntegrator.REQUEST_CODE, RESULT_OK, resultIntent(rawResult, null));
            }
        };
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Resumes the scanner's camera preview along with the activity.
        manager.onResume();

        // Logs a screen_view event with a fixed screen name and this class's simple name on every
        // resume, not only the first.
        Bundle params = new Bundle();
        params.putString(FirebaseAnalytics.Param.SCREEN_NAME, "APP-큐알코드화면");
        params.putString(FirebaseAnalytics.Param.SCREEN_CLASS, this.getClass().getSimpleName());

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SCREEN_VIEW, params);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The manager's onPause, onDestroy and onSaveInstanceState calls mirror the activity
        // lifecycle so the camera is released and scanner state is saved.
        manager.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        manager.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        manager.onSaveInstanceState(outState);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data){
        String scanString;
        Log.d("grs TAG", "111111=== >>> QRCode requestCode: " + requestCode);
        // Only the scanner's own request code is handled here, and any other code goes to the
        // superclass.
        if (requestCode == IntentIntegrator.REQUEST_CODE) {
            IntentResult scanResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
            if (scanResult == null) {
                setResult(RESULT_CANCELED);
                finish();
            } else {
                Log.d("grs TAG", "111111=== >>> QRCode" + scanResult.getContents());
                // When the contents are null nothing is set or finished, so the scanner screen
                // stays open.
                if(scanResult.getContents() != null) {
                    //qrcode 결과가 있으면
                    scanString = scanResult.getContents().trim();
                    Logger.d("TAG", "2222  === >>> QRCode" + scanResult.getContents());
                    Intent intent = new Intent();
                    // func is echoed back unchanged so the caller can tell which request this
                    // result answers.
                    intent.putExtra("func", func);
                    intent.putExtra("scanString", scanString);
                    setResult(RESULT_OK, intent);
                    finish();
                }
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only the camera permission is requested, so the loop normally runs once. A grant starts
        // decoding, and a denial finishes with no result set, which the caller sees as
        // RESULT_CANCELED.
        if(requestCode == REQUEST_CODE_CAMERA_PERMISSION){
            for (int i = 0; i < permissions.length; i++) {
                if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                    decodeCamera();
                } else {
                   finish();
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        // All three close controls do the same thing, an explicit cancel and finish.
        switch (v.getId()){
            case R.id.iv_close:
            case R.id.iv_back:
            case R.id.btn_close_input:
                setResult(RESULT_CANCELED);
                finish();
                break;
        }
    }
}
