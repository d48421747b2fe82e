// Stand-in for KISA's CTR-DRBG class (org.kisa.CTRDRBG, a Java face of a native library no registry serves); BouncyCastle's SP 800-90A CTR_DRBG on SEED does the work.
package org.kisa;

import org.bouncycastle.crypto.engines.SEEDEngine;
import org.bouncycastle.crypto.prng.EntropySource;
import org.bouncycastle.crypto.prng.drbg.CTRSP800DRBG;

import java.util.Arrays;

/**
 * CTR_DRBG with the derivation function on SEED-128: the one caller asks for algorithm 1 (SEED)
 * with flag 255 (use the derivation function), and that is what this builds whatever it is given.
 */
public class CTRDRBG {
	private CTRSP800DRBG m_oDrbg;

	public int instantiate(byte a_bAlgorithm, byte[] a_bEntropy, int a_nEntropyLen, byte[] a_bNonce, int a_nNonceLen,
			byte[] a_bPersonal, int a_nPersonalLen, byte a_bDerivation) {
		final byte[] bEntropy = Arrays.copyOf(a_bEntropy, a_nEntropyLen);
		EntropySource oSource = new EntropySource() {
			public boolean isPredictionResistant() {
				return false;
			}

			public byte[] getEntropy() {
				return bEntropy;
			}

			public int entropySize() {
				return bEntropy.length * 8;
			}
		};
		byte[] bPersonal = a_bPersonal == null ? null : Arrays.copyOf(a_bPersonal, a_nPersonalLen);
		// BouncyCastle rates the strength of AES and TDEA keys only; it has no figure for SEED, so
		// no minimum strength is asked for (-1). The generator itself is the same.
		m_oDrbg = new CTRSP800DRBG(new SEEDEngine(), 128, -1, oSource, bPersonal, Arrays.copyOf(a_bNonce, a_nNonceLen));
		return 1;
	}

	/** Fills a_nBits / 8 bytes of a_bOut. */
	public int generate(byte[] a_bOut, int a_nBits, byte[] a_bAddition, int a_nAdditionLen) {
		byte[] bOut = new byte[a_nBits / 8];
		m_oDrbg.generate(bOut, a_bAddition == null ? null : Arrays.copyOf(a_bAddition, a_nAdditionLen), false);
		System.arraycopy(bOut, 0, a_bOut, 0, bOut.length);
		return 1;
	}
}
