/*
 * Checks that MasFileCrypt round-trips data through the app's storage: FLAG_FILE encrypts the
 * contents of the file at the given path, FLAG_TEXT encrypts the given string itself. Decrypting
 * with the same password returns the original bytes, and a different password yields null.
 */
package com.eldelor.coreshield.coremas;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class MasFileCryptTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final MasFileCrypt crypt = new MasFileCrypt();

    @Test
    public void fileEncryptsAndDecryptsBackButNotWithAWrongPassword() throws Exception {
        byte[] plain = "쿠폰 1234\n".getBytes("UTF-8");
        File in = new File(app.getFilesDir(), "plain.txt");
        try (FileOutputStream out = new FileOutputStream(in)) {
            out.write(plain);
        }

        // The source is a full path while the target is a bare name, and decrypt is later given
        // that same bare name.
        assertTrue(crypt.encrypt(app, in.getPath(), "plain.enc", "pass", MasFileCrypt.FLAG_FILE));

        assertArrayEquals(plain, crypt.decrypt(app, "plain.enc", "pass"));
        // A wrong password gives null rather than altered bytes or an exception.
        assertNull(crypt.decrypt(app, "plain.enc", "wrong"));
    }

    @Test
    public void typedTextIsEncryptedItself() throws Exception {
        // With FLAG_TEXT, "memo" is the plaintext itself, not a path to read.
        assertTrue(crypt.encrypt(app, "memo", "memo.enc", "pass", MasFileCrypt.FLAG_TEXT));

        assertArrayEquals("memo".getBytes("UTF-8"), crypt.decrypt(app, "memo.enc", "pass"));
    }
}
