/*
 * Checks that a two-button alert from GPAlertManager shows the given message and labels, and
 * closes when its negative button is pressed.
 */
package kr.co.mivanex.gift.m.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class GPAlertManagerTest {

    @Test
    public void alertWithTwoButtonsShowsItsMessageAndDismissesOnNegative() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The last two arguments end up as button texts; the test checks "취소" on the negative
        // button.
        GPAlertManager.getInstance().showAlert(activity, "메시지", "확인", "취소");

        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("메시지", org.robolectric.Shadows.shadowOf(dialog).getMessage().toString());
        assertEquals("취소", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // The dismissal is processed through the main looper, so queued tasks are run before
        // isShowing is checked.
        org.robolectric.Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
    }
}
