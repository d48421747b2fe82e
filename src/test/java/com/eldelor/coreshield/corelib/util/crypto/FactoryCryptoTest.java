package com.eldelor.coreshield.corelib.util.crypto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

import android.util.Base64;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class FactoryCryptoTest {
	private static final byte[] IV = "0123456789abcdef".getBytes();

	/**
	 * Encrypting then decrypting gives the text back; the wrong key, or a changed byte that spoils
	 * the padding of the last block, gives null.
	 */
	private static void roundTrip(int type, byte[] key, String text) {
		CryptoBase crypto = FactoryCrypto.create(type, key, IV);
		String encrypted = crypto.encryption(text);
		assertNotEquals(text, encrypted);
		assertEquals(text, crypto.decryption(encrypted));

		byte[] wrong = Arrays.copyOf(key, key.length);
		wrong[0] ^= 1;
		assertNull(FactoryCrypto.create(type, wrong, IV).decryption(encrypted));
		byte[] damaged = Base64.decode(encrypted, Base64.DEFAULT);
		damaged[damaged.length - 17] ^= (byte) 0x80;
		assertNull(crypto.decryption(Base64.encodeToString(damaged, Base64.DEFAULT)));
	}

	@Test
	public void aes256RoundTrips() {
		roundTrip(FactoryCrypto.TYPE_01, "0123456789abcdef0123456789abcdef".getBytes(), "{\"id\":\"사용자\"}");
	}

	/** 280 bytes of text: SEED works through it in 128-byte pieces and 288 bytes of ciphertext. */
	@Test
	public void seedCbcRoundTripsAndUnknownTypeIsNull() {
		StringBuilder text = new StringBuilder();
		while (text.length() < 280) {
			text.append("seed-cbc ");
		}
		roundTrip(FactoryCrypto.TYPE_02, "fedcba9876543210".getBytes(), text.substring(0, 280));
		assertNull(FactoryCrypto.create(3, IV, IV));
	}
}
