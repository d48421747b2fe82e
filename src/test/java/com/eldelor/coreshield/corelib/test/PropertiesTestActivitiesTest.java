/*
 * Checks one screen that encrypts typed text and decrypts it back, and one config screen that
 * reads a value only after its file has been copied. The expected ciphertext is the value key of a
 * properties file on the test classpath, read by storedValue. The tests therefore compare against
 * a stored encryption rather than computing one, which only holds if the cipher output is the same
 * on every run. Buttons are clicked directly, and the main looper is idled only where a toast must
 * be seen.
 */
package com.eldelor.coreshield.corelib.test;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.util.Properties;

import kr.co.mivanex.gift.m.R;

@RunWith(RobolectricTestRunner.class)
public class PropertiesTestActivitiesTest {

    /**
     * Loads the properties resource at path and returns its value entry. A missing resource gives
     * load a null stream, which throws.
     */
    private static String storedValue(String path) throws Exception {
        Properties properties = new Properties();
        try (InputStream in = PropertiesTestActivitiesTest.class.getResourceAsStream(path)) {
            properties.load(in);
        }
        return properties.getProperty("value");
    }

    private static String text(Activity activity, int id) {
        return ((EditText) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void projectPropertiesScreenEncryptsAsStoredAndShowsTheDecryptedValue() throws Exception {
        Activity activity = Robolectric.buildActivity(ProjectPropertiesTestActivity.class).setup().get();

        // Clicking encrypt while META is empty only shows the prompt toast asking for a string.
        activity.findViewById(com.snaptag.R.id.SHOW_PATH).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("문자열을 입력 해주세요", ShadowToast.getTextOfLatestToast());

        ((EditText) activity.findViewById(R.id.META)).setText("corelib project properties");
        // Encrypting puts the ciphertext into NO_DEBUG and clears the input field.
        activity.findViewById(com.snaptag.R.id.SHOW_PATH).performClick();
        assertEquals(storedValue("/kr/co/dcsc/corelib/test/project.properties"), text(activity, com.snaptag.R.id.NO_DEBUG));
        assertEquals("", text(activity, R.id.META));

        // SHOW_PROGRESS decrypts the text in NO_DEBUG back into SHIFT, which gives the typed text
        // again.
        activity.findViewById(com.snaptag.R.id.SHOW_PROGRESS).performClick();
        assertEquals("corelib project properties", text(activity, R.id.SHIFT));
    }

    @Test
    public void configScreenReadsTheConfigOnlyOnceCopied() throws Exception {
        Activity activity = Robolectric.buildActivity(ConfigPropertiesTestActivity.class).setup().get();

        // Before SHOW_ALL copies the config file, a read shows the no-file message instead of the
        // address.
        activity.findViewById(com.snaptag.R.id.SHOW_PROGRESS).performClick();
        assertEquals("파일이 없음", text(activity, R.id.SHIFT));
        activity.findViewById(com.snaptag.R.id.SHOW_ALL).performClick();
        activity.findViewById(com.snaptag.R.id.SHOW_PROGRESS).performClick();
        assertEquals("https://mdm.example", text(activity, R.id.SHIFT));

        activity.findViewById(com.snaptag.R.id.SHOW_PATH).performClick(); // the prefilled address
        assertEquals(storedValue("/com/eldelor/coreshield/corelib/util/config.properties"),
                text(activity, com.snaptag.R.id.NO_DEBUG));
        // The first click used up and cleared the prefilled input, so a second click finds it
        // empty and only shows the prompt toast.
        activity.findViewById(com.snaptag.R.id.SHOW_PATH).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("문자열을 입력 해주세요", ShadowToast.getTextOfLatestToast());
    }
}
