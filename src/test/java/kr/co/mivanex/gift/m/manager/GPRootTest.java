/*
 * Puts a su file at system/bin/su under external storage and expects root detection to still
 * report the device as not rooted, so the check must not resolve its paths against user storage.
 */
package kr.co.mivanex.gift.m.manager;

import static org.junit.Assert.assertFalse;

import android.os.Environment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class GPRootTest {

    @Test
    public void rootFilesAreLookedUpAtTheirSystemPathsNotInTheUsersStorage() throws Exception {
        File inStorage = new File(Environment.getExternalStorageDirectory(), "system/bin/su");
        inStorage.getParentFile().mkdirs();
        inStorage.createNewFile();

        assertFalse(new GPRoot().isDeviceRooted(RuntimeEnvironment.getApplication()));
    }
}
