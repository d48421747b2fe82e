// Stand-in for KISA's SEED-CBC class (org.kisa.SEEDCBC, a Java face of a native library no registry serves); BouncyCastle's SEED does the work.
package org.kisa;

import org.bouncycastle.crypto.BlockCipher;
import org.bouncycastle.crypto.engines.SEEDEngine;
import org.bouncycastle.crypto.modes.CBCBlockCipher;
import org.bouncycastle.crypto.params.KeyParameter;
import org.bouncycastle.crypto.params.ParametersWithIV;

/**
 * SEED in CBC mode with PKCS#7 padding, fed in pieces. process() writes the whole blocks it has;
 * when decrypting it holds the last block back for close(). close() writes the final block at
 * out[outOff]: when encrypting the padded block, when decrypting the decrypted block with its
 * padding still on (the caller strips it). Both return the 16 bytes written, or -1 when decrypting
 * and no whole block is left.
 */
public class SEEDCBC {
	private static final int BLOCK = 16;

	private BlockCipher m_oCipher;
	private boolean m_bEncrypt;
	private final byte[] m_bBlock = new byte[BLOCK];
	private int m_nHeld;

	/** a_nMode 1 encrypts, 0 decrypts; key and IV of 16 bytes. */
	public void init(int a_nMode, byte[] a_bKey, byte[] a_bIv) {
		m_bEncrypt = a_nMode == 1;
		m_oCipher = CBCBlockCipher.newInstance(new SEEDEngine());
		m_oCipher.init(m_bEncrypt, new ParametersWithIV(new KeyParameter(a_bKey), a_bIv));
		m_nHeld = 0;
	}

	public int process(byte[] a_bIn, int a_nInOff, int a_nInLen, byte[] a_bOut, int a_nOutOff) {
		int nOut = 0;
		for (int i = 0; i < a_nInLen; i++) {
			if (m_nHeld == BLOCK) {
				nOut += m_oCipher.processBlock(m_bBlock, 0, a_bOut, a_nOutOff + nOut);
				m_nHeld = 0;
			}
			m_bBlock[m_nHeld++] = a_bIn[a_nInOff + i];
		}
		if (m_bEncrypt && m_nHeld == BLOCK) {
			nOut += m_oCipher.processBlock(m_bBlock, 0, a_bOut, a_nOutOff + nOut);
			m_nHeld = 0;
		}
		return nOut;
	}

	public int close(byte[] a_bOut, int a_nOutOff) {
		if (m_bEncrypt) {
			byte bPad = (byte) (BLOCK - m_nHeld);
			while (m_nHeld < BLOCK) {
				m_bBlock[m_nHeld++] = bPad;
			}
		} else if (m_nHeld != BLOCK) {
			return -1;
		}
		m_nHeld = 0;
		return m_oCipher.processBlock(m_bBlock, 0, a_bOut, a_nOutOff);
	}
}
