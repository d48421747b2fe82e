/*
 * Presses buttons on CDialogTestActivity and checks the dialog each one opens, by message, button
 * label, item count or class.
 */
package com.eldelor.coreshield.corelib.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import kr.co.mivanex.gift.m.R;

@RunWith(RobolectricTestRunner.class)
public class CDialogTestActivityTest {

    /**
     * The cast means each button must open an AlertDialog or a subclass; the latest shown dialog
     * is taken, so it is one click per check.
     */
    private AlertDialog click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    @Test
    public void eachButtonShowsItsDialog() {
        Activity activity = Robolectric.buildActivity(CDialogTestActivity.class).setup().get();

        ShadowAlertDialog none = shadowOf(click(activity, R.id.SYM));
        assertEquals("NoButtonDialog Message", none.getMessage().toString());
        // Button texts tell the dialogs apart: one has a positive button, and the two-button
        // dialogs differ by their negative label.
        assertEquals("OneButtonDialog",
                click(activity, com.snaptag.R.id.TOP_END).getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        assertEquals("TwoButtonDialog2",
                click(activity, com.snaptag.R.id.TOP_START).getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        assertEquals("TwoButtonDialog3",
                click(activity, R.id.aboutDescription).getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        // A list dialog's items come back as a 4-element array.
        assertEquals(4, shadowOf(click(activity, R.id.aboutDivider)).getItems().length);
        // ProgressDialog extends AlertDialog, so the helper's cast also holds here.
        assertTrue(click(activity, R.id.aboutIcon) instanceof ProgressDialog);
    }
}
