/*
 * Covers the debug-only host settings. In a debug build, a shake on MainActivity shows a menu that
 * leads to the host list or the push console. The host list screen adds, deletes and selects
 * server URLs kept by GPPreferenceManager, and picking a host saves it as the server mode and
 * exits the app.
 */
package kr.co.mivanex.gift.m.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;

import java.util.List;

import kr.co.mivanex.gift.m.AppStartTest;
import kr.co.mivanex.gift.m.MainActivity;
import kr.co.mivanex.gift.m.R;
import kr.co.mivanex.gift.m.SplashActivityTest;
import kr.co.mivanex.gift.m.manager.GPPreferenceManager;
import kr.co.mivanex.gift.m.push.LoginActivity;

@RunWith(RobolectricTestRunner.class)
public class AppSettingActivityTest {

    @Test
    public void inADebugBuildAShakeOpensTheMenuOfTheHostSwitcherAndThePushConsole() throws Exception {
        AppStartTest.freshAppState();
        Application app = RuntimeEnvironment.getApplication();
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        // Robolectric has no sensors by default, so an accelerometer is added for the shake
        // listener to register against.
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sensors).addSensor(accelerometer);
        // isDebug is a static flag, so it is reset in finally; leaving it true would change later
        // tests.
        Constants.Common.isDebug = true;
        try {
            Robolectric.buildActivity(MainActivity.class).setup();
            // Drops the activities started during MainActivity setup, so the next started activity
            // is the one the menu item opens.
            shadowOf(app).clearNextStartedActivities();
            String[] screens = {AppSettingActivity.class.getName(), LoginActivity.class.getName()};
            for (int item = 0; item < screens.length; item++) {
                // Rest, a sharp jolt on two axes, then rest again make one shake. The shake is
                // repeated for each item so every check starts from a freshly shown menu.
                for (float[] values : new float[][]{{0, 9.8f, 0}, {10, 0, 10}, {0, 9.8f, 0}}) {
                    shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, values).build());
                }
                android.app.AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
                assertTrue(menu.isShowing());
                shadowOf(menu).clickOnItem(item);
                assertEquals(screens[item], shadowOf(app).getNextStartedActivity().getComponent().getClassName());
            }
        } finally {
            Constants.Common.isDebug = false;
        }
    }

    @Test
    public void hostsAreAddedAndDeletedExceptTheFirstTwoAndPickingOneSavesItAndEndsTheApp() throws Exception {
        AppStartTest.freshAppState();
        AppSettingActivity screen = Robolectric.buildActivity(AppSettingActivity.class).setup().get();
        GPPreferenceManager preferences = GPPreferenceManager.getInstance(screen);
        ListView list = screen.findViewById(R.id.appSettingList);
        // A fresh state starts with five hosts.
        assertEquals(5, list.getAdapter().getCount());

        screen.findViewById(R.id.appSettingAdd).performClick();
        AlertDialog add = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) ((ViewGroup) add.findViewById(androidx.appcompat.R.id.custom)).getChildAt(0)).setText(" http://127.0.0.1:18080/qa/ ");
        add.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        List<String> hosts = preferences.getServerList();
        assertEquals(6, hosts.size());
        assertEquals("http://127.0.0.1:18080/qa/", hosts.get(5));
        assertEquals(6, list.getAdapter().getCount());

        // Deleting index 1 is refused with a message. The added host at index 5 can be removed,
        // which brings the list back to the original five.
        list.getAdapter().getView(1, null, list).findViewById(R.id.adpater_delete).performClick();
        assertEquals("기본 설정은 삭제할 수 없습니다.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        list.getAdapter().getView(5, null, list).findViewById(R.id.adpater_delete).performClick();
        assertEquals(hosts.subList(0, 5), preferences.getServerList());

        // Clicking index 1 saves that host as the server mode, finishes the screen and ends the
        // process, which expectExit absorbs. The checkboxes then mark index 1 instead of 0.
        SplashActivityTest.expectExit(() -> list.performItemClick(null, 1, 1));
        assertEquals(hosts.get(1), preferences.getServerMode());
        assertTrue(screen.isFinishing());
        assertFalse(((CheckBox) list.getAdapter().getView(0, null, list).findViewById(R.id.adapter_check)).isChecked());
        assertTrue(((CheckBox) list.getAdapter().getView(1, null, list).findViewById(R.id.adapter_check)).isChecked());
    }
}
