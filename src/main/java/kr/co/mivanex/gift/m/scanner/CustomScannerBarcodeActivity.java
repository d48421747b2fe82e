/*
 * Runs an embedded barcode scanner screen and returns one scan to its caller. It keeps the host
 * and func extras from the launching intent. A CaptureManager bound to the DecoratedBarcodeView
 * decodes a code, and its result is sent into onActivityResult. That method returns the trimmed
 * text as scanString with the unchanged func and host under RESULT_OK. Lifecycle, state-saving and
 * permission callbacks are forwarded to that CaptureManager, and the close controls finish with
 * RESULT_CANCELED.
 */
package kr.co.mivanex.gift.m.scanner;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.CaptureManager;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;

import kr.co.mivanex.gift.m.R;
import kr.co.mivanex.gift.m.utils.Logger;
import kr.co.mivanex.gift.m.utils.PackageUtil;

public class CustomScannerBarcodeActivity extends Activity
        implements DecoratedBarcodeView.TorchListener,View.OnClickListener {
    private static final int REQUEST_CODE_CAMERA_PERMISSION = 1300;

    private String TAG = "CustomScannerActivity";

    private DecoratedBarcodeView barcodeView;

    /**
     * Drives the camera preview and decoding. It works only if the activity's lifecycle callbacks
     * below keep calling into it.
     */
    private CaptureManager capture;
    private CaptureManager manager;

    private TextView tv_guide;
    private TextView tv_button;

    /**
     * Values taken from the launching intent and passed back unchanged with the scan. They stay
     * null when the intent lacks those extras.
     */
    private String func;
    private String host;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.scanner_activity_custom_barcode);

        Intent intent = getIntent();

        if(intent != null){
            host=intent.getStringExtra("host");
            func=intent.getStringExtra("func");
        }

        Log.d("grs TAG " + TAG,"func : " + func);
        Log.d("grs TAG " + TAG,"host : " + host);

        // The view must be assigned before the CaptureManager below is built, because it is passed
        // to it. initView looks up the same id again.
        barcodeView = (DecoratedBarcodeView) findViewById(R.id.zxing_barcode_scanner);
        barcodeView.setTorchListener(this);

        initView();

        // The anonymous subclass changes only how a decoded result leaves the manager.
        capture = new CaptureManager(this, barcodeView) {
            // CaptureManager would set zxing's own result and finish; the code goes through this
            // activity's result path instead, which returns it with func and host.
            @Override
            protected void returnResult(BarcodeResult rawResult) {
                onActivityResult(IntentIntegrator.REQUEST_CODE, RESULT_OK, resultIntent(rawResult, null));
            }
        };
        // initializeFromIntent applies scan options from the launching intent and restores state
        // from savedInstanceState. decode() then starts a single decode whose result ends in
        // returnResult.
        capture.initializeFromIntent(getIntent(), savedInstanceState);
        // Stops the library from showing its own dialog when camera permission is missing.
        capture.setShowMissingCameraPermissionDialog(false);
        capture.decode();
    }

    /***
     * 초기 뷰 설정
     */
    private void initView(){
        findViewById(R.id.iv_close).setOnClickListener(this);
        findViewById(R.id.iv_back).setOnClickListener(this);
        findViewById(R.id.btn_close_input).setOnClickListener(this);

        tv_guide = (TextView)findViewById(R.id.tv_guide);
        tv_button = (TextView)findViewById(R.id.barcode_input);
        barcodeView = (DecoratedBarcodeView) findViewById(R.id.zxing_barcode_scanner);

        tv_guide.setText(R.string.barcode_scan_barcode);
        PackageUtil.setMargins(tv_guide, 0, 600, 0, 0);

        tv_button.setText(R.string.tv_barcode_button_text);
        manager = new CaptureManager(this, barcodeView);
    }

    @Override
    protected void onResume() {
        super.onResume();
        capture.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        capture.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        capture.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        capture.onSaveInstanceState(outState);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The scanner view gets each key first. Keys it does not consume fall through to the
        // activity's default handling, so back still works.
        return barcodeView.onKeyDown(keyCode, event) || super.onKeyDown(keyCode, event);
    }

    @Override
    public void onTorchOn() {
    }

    @Override
    public void onTorchOff() {
    }

    /**
     * Check if the device's camera has a Flashlight.
     *
     * @return true if there is Flashlight, otherwise false.
     */
    private boolean hasFlash() {
        return getApplicationContext().getPackageManager()
                .hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);
    }

    /**
     * Called by the framework and also directly from returnResult with
     * IntentIntegrator.REQUEST_CODE. Only that code is parsed here; any other request code goes to
     * the superclass.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data){
        Log.d("grs TAG 00","111111=== >>> QRCode requestCode: "+requestCode);
        if(requestCode == IntentIntegrator.REQUEST_CODE){
            IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
            // A null parse result ends the screen as cancelled, with no data for the caller.
            if(result == null){
                setResult(Activity.RESULT_CANCELED);
                finish();
            }else{
                Log.d("grs TAG","111111=== >>> QRCode"+result.getContents());
                // If the contents are null, no result is set and the activity stays open.
                if(result.getContents() != null){
                    // Surrounding whitespace is dropped, so a scan of " 8801234 " is returned as
                    // "8801234".
                    String scanString = result.getContents().trim();

                    Logger.d("TAG","2222  === >>> QRCode"+result.getContents());

                    Intent returnIntent = new Intent();
                    returnIntent.putExtra("func", func);
                    returnIntent.putExtra("host", host);
                    returnIntent.putExtra("scanString", scanString);
                    setResult(Activity.RESULT_OK, returnIntent);
                    finish();
                }
            }
        }else{
            super.onActivityResult(requestCode, resultCode, data);
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Passes permission results to the manager so it can react to the camera permission it
        // requested.
        capture.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onClick(View v) {
        // All three close controls finish with RESULT_CANCELED and no intent, so the caller gets
        // no func, host or scanString.
        switch (v.getId()) {
            case R.id.iv_close:
            case R.id.iv_back:
            case R.id.btn_close_input: {
                setResult(Activity.RESULT_CANCELED);
                finish();
                break;
            }

            default:
                break;
        }
    }
}
