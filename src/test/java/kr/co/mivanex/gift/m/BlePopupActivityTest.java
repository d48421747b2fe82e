/*
 * Drives the coupon popup's download button through three states. With no member number stored, it
 * opens a screen flagged no_gno. With one stored, it posts the coupon to the server, opens the
 * issued coupon and adds its code to the stored set. On a repeat download for the same code it
 * shows a toast, sets isCouponMax, finishes and opens MainActivity.
 */
package kr.co.mivanex.gift.m;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Set;

import kr.co.mivanex.gift.m.manager.GPPreferenceManager;
import kr.co.mivanex.gift.m.stub.WebServerStandIn;
import kr.co.mivanex.gift.m.utils.PreferenceUtil;

@RunWith(RobolectricTestRunner.class)
public class BlePopupActivityTest {

    @Test
    public void downloadSendsGuestsToLoginIssuesTheCouponToAMemberOnceThenSaysItIsTaken() throws Exception {
        AppStartTest.freshAppState();
        Application app = RuntimeEnvironment.getApplication();
        WebServerStandIn server = WebServerStandIn.start(app.getString(R.string.API_USER), app.getString(R.string.API_KEY));
        // Sets the server mode to the release URL, the address AppStartTest shows being served by
        // the started server.
        GPPreferenceManager.getInstance(app).setServerMode(app.getString(R.string.RELEASE));
        PreferenceUtil preference = PreferenceUtil.getInstance(app);
        Intent intent = new Intent(app, BlePopupActivity.class).putExtra("brandName", "매장")
                .putExtra("couponName", "매장 쿠폰").putExtra("couponCode", "C1").putExtra("imgUrlPath", "");
        BlePopupActivity popup = Robolectric.buildActivity(BlePopupActivity.class, intent).setup().get();

        popup.findViewById(R.id.btn_download).performClick();
        // No gno is stored yet, so the click opens a screen marked with the no_gno extra.
        assertTrue(shadowOf(app).getNextStartedActivity().hasExtra("no_gno"));

        // A fresh member number for each run, so the request path checked below cannot be one left
        // over from another run.
        String gno = "M" + System.nanoTime();
        preference.put("gno", gno);
        // C0 seeds the set, so the test shows that C1 is added to it rather than replacing it.
        preference.saveSetList("couponCode", Set.of("C0"));
        popup.findViewById(R.id.btn_download).performClick();
        // The coupon request runs off the main thread, so wait until the activity it starts is
        // queued.
        AppStartTest.await(() -> shadowOf(app).peekNextStartedActivity() != null);
        assertTrue(server.requests().contains("POST /beacon/coupon/" + gno + "/C1"));
        // The issued coupon number is P followed by digits.
        assertTrue(shadowOf(app).getNextStartedActivity().getStringExtra("publishCpnNo").matches("P\\d+"));
        assertEquals(Set.of("C0", "C1"), preference.getSetList("couponCode"));
        assertFalse(preference.getBooleanForDefault("isCouponMax", false));

        // A third click with the same member and the same coupon code C1, which is now in the
        // stored set.
        popup.findViewById(R.id.btn_download).performClick();
        // The popup finishes after this click, and the wait covers the background request.
        AppStartTest.await(popup::isFinishing);
        assertEquals("이미 받은 쿠폰입니다.", ShadowToast.getTextOfLatestToast());
        assertTrue(preference.getBooleanForDefault("isCouponMax", false));
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }
}
