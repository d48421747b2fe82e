/*
 * Checks the page-driven scanners. A scheme link from the WebView starts a scanner screen for a
 * result, the decoded code comes back to MainActivity, and MainActivity calls the JavaScript
 * function named in the link's func parameter. decodes replaces the camera by invoking the decoder
 * callback the scanner registered, so the screen's own result handling runs unchanged.
 */
package kr.co.mivanex.gift.m.scanner;

import static kr.co.mivanex.gift.m.handler.GRSJavaScriptInterfaceTest.lastScript;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.gun0912.tedpermission.provider.TedPermissionProvider;
import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.BarcodeView;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import java.lang.reflect.Field;

import kr.co.mivanex.gift.m.AppStartTest;
import kr.co.mivanex.gift.m.MainActivity;
import kr.co.mivanex.gift.m.R;
import kr.co.mivanex.gift.m.utils.Constants;

@RunWith(RobolectricTestRunner.class)
public class CustomScannerActivitiesTest {

    /** Plays the camera's part: the scanner view's decoder reports the text it read. */
    public static void decodes(DecoratedBarcodeView view, String text) throws ReflectiveOperationException {
        // The callback field is private in BarcodeView, so reflection reads the one the activity
        // installed. The result passes a CODE_128 format and no raw bytes.
        Field callback = BarcodeView.class.getDeclaredField("callback");
        callback.setAccessible(true);
        ((BarcodeCallback) callback.get(view.getBarcodeView()))
                .barcodeResult(new BarcodeResult(new Result(text, null, null, BarcodeFormat.CODE_128), null));
        // The activity handles the result through the main looper, which must be drained before
        // finishing or the result intent can be checked.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void pageScanReturnsTheCodeToThePageCallbackAndCloseReturnsNothing() throws Exception {
        AppStartTest.freshAppState();
        // The permission library needs its provider created, as a device does at app start.
        Robolectric.setupContentProvider(TedPermissionProvider.class);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        WebView webView = main.findViewById(R.id.webview);
        WebViewClient client = shadowOf(webView).getWebViewClient();
        String app = Constants.URL_SCHEME.GRS_SCHEME + "://";

        // stampafter opens the barcode scanner, and the guide text confirms that the barcode
        // variant was chosen.
        client.shouldOverrideUrlLoading(webView, app + "stampafter?func=onStamp");
        IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        CustomScannerBarcodeActivity barcode = Robolectric.buildActivity(CustomScannerBarcodeActivity.class, started.intent).setup().get();
        assertEquals(main.getString(R.string.barcode_scan_barcode), ((TextView) barcode.findViewById(R.id.tv_guide)).getText().toString());
        // The padded code " 8801234 " reaches the page trimmed. The result also carries the link
        // host, so MainActivity knows which request it answers.
        decodes(barcode.findViewById(R.id.zxing_barcode_scanner), " 8801234 ");
        assertTrue(barcode.isFinishing());
        assertEquals("stampafter", shadowOf(barcode).getResultIntent().getStringExtra("host"));
        shadowOf(main).receiveResult(started.intent, shadowOf(barcode).getResultCode(), shadowOf(barcode).getResultIntent());
        assertEquals("onStamp('8801234');", lastScript(webView));

        // tableorder opens the QR scanner. Closing it returns RESULT_CANCELED with no intent, and
        // the page gets no new script, so the last script is still the earlier onStamp call.
        client.shouldOverrideUrlLoading(webView, app + "tableorder?func=onTable");
        started = shadowOf(main).getNextStartedActivityForResult();
        CustomScannerQrActivity qr = Robolectric.buildActivity(CustomScannerQrActivity.class, started.intent).setup().get();
        qr.findViewById(R.id.iv_close).performClick();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(qr).getResultCode());
        assertNull(shadowOf(qr).getResultIntent());
        shadowOf(main).receiveResult(started.intent, Activity.RESULT_CANCELED, null);
        assertEquals("onStamp('8801234');", lastScript(webView));
    }
}
