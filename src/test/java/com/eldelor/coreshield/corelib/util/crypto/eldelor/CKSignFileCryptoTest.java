package com.eldelor.coreshield.corelib.util.crypto.eldelor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class CKSignFileCryptoTest {
	private final Context context = RuntimeEnvironment.getApplication();
	private final CKSignFileCrypto crypto = new CKSignFileCrypto(context);

	private String path(String name) {
		return new File(context.getFilesDir(), name).getPath();
	}

	@Test
	public void fileRoundTripsAndDamageIsRefused() throws Exception {
		byte[] plain = "contract 2024\n\u00ff\u0000".getBytes("UTF-8");
		Files.write(new File(path("src.txt")).toPath(), plain);
		assertTrue(crypto.fileEncryption(CKSignFileCrypto.TYPE_01, "hash-key", path("src.txt"), path("enc.bin")));
		assertFalse(Files.readString(new File(path("enc.bin")).toPath(), java.nio.charset.StandardCharsets.ISO_8859_1).contains("contract"));
		assertArrayEquals(plain, crypto.fileDecryption(path("enc.bin"), path("out.txt")));
		assertArrayEquals(plain, Files.readAllBytes(new File(path("out.txt")).toPath()));

		byte[] sealed = Files.readAllBytes(new File(path("enc.bin")).toPath());
		sealed[sealed.length - 1] ^= 1;
		Files.write(new File(path("enc.bin")).toPath(), sealed);
		assertNull(crypto.fileDecryption(path("enc.bin"), null));
	}

	/** TYPE_01 needs a source file with content; TYPE_02 takes the text itself; other flags fail. */
	@Test
	public void flagsDecideWhatTheSourceIs() throws Exception {
		assertFalse(crypto.fileEncryption(CKSignFileCrypto.TYPE_01, "k", path("missing.txt"), path("a.bin")));
		new File(path("empty.txt")).createNewFile();
		assertFalse(crypto.fileEncryption(CKSignFileCrypto.TYPE_01, "k", path("empty.txt"), path("a.bin")));
		assertFalse(crypto.fileEncryption(2, "k", "text", path("a.bin")));
		assertFalse(new File(path("a.bin")).exists());

		assertTrue(crypto.fileEncryption(CKSignFileCrypto.TYPE_02, "k", "plain text", path("t.bin")));
		assertArrayEquals("plain text".getBytes("UTF-8"), crypto.fileDecryption(path("t.bin"), null));
	}
}
