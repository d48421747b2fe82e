/*
 * Picks distinct random indexes from KISA CTR_DRBG output. The constructor instantiates one DRBG
 * with a seed and nonce made from SecureRandom digits. getRandom repeatedly takes a byte of a
 * freshly generated 32-byte block, reduces it modulo the array length and keeps it if new, until
 * enough values are collected.
 */
package com.eldelor.coreshield.corelib.util.kisa;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Random;

import org.kisa.CTRDRBG;

public class CKisaCTRDRBG {

    private CTRDRBG m_oCtrdrbg = null;

    public CKisaCTRDRBG() {
        m_oCtrdrbg = new CTRDRBG();
        // getByte returns the ASCII digits of its numbers, so 16 numbers of one to three digits
        // give a seed of 16 to 48 bytes; this is why bArSeed.length is passed rather than 16.
        byte[] bArSeed = getByte(255, 16);
        byte[] bArNonce = getByte(255, 8);
        m_oCtrdrbg.instantiate((byte) 1, bArSeed, bArSeed.length, bArNonce, bArNonce.length, null, 0, (byte) 255);
    }

    /**
     * Results lie in 0 to a_nArrayLength - 1, so a_nRandomLength must not exceed a_nArrayLength,
     * or the loop below never gets enough distinct values to end.
     */
    public ArrayList<Integer> getRandom(int a_nArrayLength, int a_nRandomLength) {
        Random rand = new Random();
        ArrayList<Integer> arrRandom = new ArrayList<Integer>();
        byte[] bArGenerate = getGenerate();
        int nLen = bArGenerate.length;
        while (arrRandom.size() != a_nRandomLength) {
            int nIndex = rand.nextInt(nLen - 1);
            byte b = bArGenerate[nIndex];

            int nRandom = (0xFF & b);
            // The hex round trip yields the same value as nRandom: byte 0x0A gives "00a", then
            // "0a", then 10, and with a_nArrayLength 7 the result is 10 % 7 = 3.
            String sRandom = "0" + Integer.toHexString(nRandom);
            sRandom = sRandom.substring(sRandom.length() - 2);
            int nHexToInt = Integer.parseInt(sRandom, 16);
            nRandom = nHexToInt % a_nArrayLength;
            if (!arrRandom.contains(nRandom)) {
                arrRandom.add(nRandom);
            } else {
                // a repeated value: draw from fresh bytes, the current ones may hold no new value
                bArGenerate = getGenerate();
            }
        }
        return arrRandom;
    }

    /**
     * 32 bytes is the 256 bits requested from generate.
     */
    private byte[] getGenerate() {
        byte[] bArRet = new byte[32];
        m_oCtrdrbg.generate(bArRet, 256, null, 0);
        return bArRet;
    }

    private byte[] getByte(int a_nBound, int a_nSize) {
        Random rand = new SecureRandom();
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < a_nSize; i++) {
            sb.append(rand.nextInt(a_nBound));
        }
        return sb.toString().getBytes();
    }
}
