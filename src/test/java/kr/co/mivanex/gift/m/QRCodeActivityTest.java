/*
 * Checks that the QR screen chooses its scanner view from the host extra, waits for the camera
 * grant and returns the decoded text together with the caller's func name. The table-order test
 * builds the screen and checks which of the two scanner views is visible and the button label. It
 * then delivers a camera grant under request code 1300, feeds a decode through
 * CustomScannerActivitiesTest.decodes and reads the result intent. The second test leaves host out
 * and still gets its code from the QR view.
 */
package kr.co.mivanex.gift.m;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.TextView;

import com.google.zxing.client.android.Intents;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import kr.co.mivanex.gift.m.scanner.CustomScannerActivitiesTest;

@RunWith(RobolectricTestRunner.class)
public class QRCodeActivityTest {

    @Test
    public void tableOrderShowsTheQrViewAndReturnsTheCodeWithItsFunctionOnceCameraIsGranted() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), QRCodeActivity.class)
                .putExtra("host", "tableorder").putExtra("func", "onTable")
                .putExtra(Intents.Scan.BEEP_ENABLED, false); // as the app's scan links start scanners
        QRCodeActivity screen = Robolectric.buildActivity(QRCodeActivity.class, intent).setup().get();
        DecoratedBarcodeView qrView = screen.findViewById(R.id.zxing_qr_scanner);
        // With host tableorder, the QR view is shown and the barcode view is hidden.
        assertEquals(View.VISIBLE, qrView.getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.zxing_barcode_scanner).getVisibility());
        assertEquals(screen.getString(R.string.tv_qr_button_text), ((TextView) screen.findViewById(R.id.barcode_input)).getText().toString());

        // The result is delivered by hand, because Robolectric never shows a permission dialog;
        // 1300 is the code the screen's camera request uses, the same one SnapTagActivityTest
        // sees.
        screen.onRequestPermissionsResult(1300, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_GRANTED});
        // The decoded text ends in a space, and the result carries it trimmed.
        CustomScannerActivitiesTest.decodes(qrView, "TABLE-7 ");
        // A successful decode sets RESULT_OK on the screen.
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        // The func extra comes back unchanged in the result.
        assertEquals("onTable", shadowOf(screen).getResultIntent().getStringExtra("func"));
        assertEquals("TABLE-7", shadowOf(screen).getResultIntent().getStringExtra("scanString"));
    }

    @Test
    public void missingHostScansWithTheQrView() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), QRCodeActivity.class)
                .putExtra("func", "onScan").putExtra(Intents.Scan.BEEP_ENABLED, false);
        QRCodeActivity screen = Robolectric.buildActivity(QRCodeActivity.class, intent).setup().get();
        screen.onRequestPermissionsResult(1300, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_GRANTED});
        // The QR view is the one decoded, which shows it is active in this case too.
        CustomScannerActivitiesTest.decodes(screen.findViewById(R.id.zxing_qr_scanner), "CODE-1");
        assertEquals("CODE-1", shadowOf(screen).getResultIntent().getStringExtra("scanString"));
    }
}
