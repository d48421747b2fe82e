/*
 * Checks beacon scan data against strings from the native library and splits type and id bits out
 * of raw bytes. Native values also feed UUIDHelper and EncryptionHelper, each setting that
 * helper's shared key state just before use.
 */
package com.dorletec.kbap.encrypt

import com.dorletec.kbap.StringUtil
import kotlin.experimental.and
import kotlin.experimental.inv

class BeaconHelper {
    /**
     * Every external function needs this library loaded, so each method needs a constructed
     * instance.
     */
    init {
        System.loadLibrary("konaistring")
    }

    /**
     * True only when four native pieces start the string in order, each stripped before the next
     * is checked.
     */
    fun isIBeacon(prefix: String): Boolean {
        return when {
            (prefix.startsWith(dstringFromJNI())) -> {
                val replaceString = prefix.replace(dstringFromJNI(), "")
                if (replaceString.startsWith(estringFromJNI())) {
                    val replaceString2 = replaceString.replace(estringFromJNI(), "")
                    if (replaceString2.startsWith(fstringFromJNI())) {
                        val replaceString3 = replaceString2.replace(fstringFromJNI(), "")
                        when {
                            replaceString3.startsWith(gstringFromJNI()) -> true
                            else -> false
                        }
                    }
                    else{
                        false
                    }
                }
                else{
                    false
                }
            }
            else -> false
        }
    }

    fun checkUUID(scanRecordStr: String) : Boolean {
        // The key is set first because decrypt reads it; input shorter than 32 characters makes
        // substring throw, and a failed decrypt returns an empty string, so there is no match.
        UUIDHelper.secretKey(cstringFromJNI())

        val decodeUuids = scanRecordStr.substring(0, 32)
        val encodeUuids = UUIDHelper.decrypt(hstringFromJNI(),  istringFromJNI(),  modstringFromJNI(),  algstringFromJNI(),  padstringFromJNI())

        return decodeUuids == encodeUuids
    }

    // Type is held in the top two bits of the first byte
    fun getType(bytes: ByteArray) :String {
        // Masking with the inverse of 0x3f keeps bits 7 and 6, and rotating right by 6 moves them
        // to the bottom: 0xC5 becomes 0xC0, then 0x03.
        return StringUtil.bytesToHexString(byteArrayOf(bytes[0].and(0x3f.toByte().inv()).rotateRight(6)))
    }

    // Id is the low six bits of the first byte followed by the second byte
    fun getId(bytes: ByteArray) : String {
        val ba = ByteArray(2)

        // For 0xC5, 0x12 the id bytes are 0x05, 0x12.
        ba[0] = bytes[0].and(0x3f.toByte())
        ba[1] = bytes[1]

        return StringUtil.bytesToHexString(ba)
    }

    fun getEncryptedData(infoData: String): String {
        // Set before every encode call.
        EncryptionHelper.setData(bstringFromJNI())
        return EncryptionHelper.des3EncodeCBC(infoData, mostringFromJNI(), alstringFromJNI(), pastringFromJNI())
    }

    fun getPadding() : String {
        return astringFromJNI()
    }

    private external fun dstringFromJNI(): String
    private external fun estringFromJNI(): String
    private external fun fstringFromJNI(): String
    private external fun gstringFromJNI(): String
    private external fun hstringFromJNI(): String
    private external fun istringFromJNI(): String
    private external fun cstringFromJNI(): String
    private external fun algstringFromJNI(): String
    private external fun modstringFromJNI(): String
    private external fun padstringFromJNI(): String
    private external fun bstringFromJNI(): String
    private external fun mostringFromJNI(): String
    private external fun alstringFromJNI(): String
    private external fun pastringFromJNI(): String
    private external fun astringFromJNI(): String
}
