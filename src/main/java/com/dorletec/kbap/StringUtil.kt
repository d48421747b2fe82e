/*
 * Converts between byte arrays and lowercase hex strings with two digits per byte.
 */
package com.dorletec.kbap

object StringUtil {

    fun bytesToHexString(bytes: ByteArray): String {
        val sb = StringBuilder()
        for(b in bytes) {
            // Each byte prints unsigned as two lowercase digits: bytes 10 and -1 give "0aff".
            sb.append(String.format("%02x", b))
        }
        return sb.toString()
    }


    /**
     * Expects an even-length hex string; "0aff" gives bytes 10 and -1.
     */
    fun hexStringToByteArray(s: String): ByteArray {
        val len = s.length
        val byteArray = ByteArray(len / 2)

        for (i in 0 until len step 2) {
            // high nibble shifted into the upper four bits
            val high = (s[i].digitToIntOrNull(16) ?: -1) shl 4
            val low = s[i + 1].digitToIntOrNull(16)!!
            byteArray[i / 2] = (high + low).toByte()
        }

        return byteArray
    }
}
