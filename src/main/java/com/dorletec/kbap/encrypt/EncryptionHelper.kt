package com.dorletec.kbap.encrypt

import android.util.Base64
import java.security.GeneralSecurityException
import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

/**
 * Encrypts the beacon payload with Triple DES. The key is set before each use; the IV is the
 * first eight bytes of the key.
 */
object EncryptionHelper {

    private var SECRET_KEY = ""
    private var CIPHER_TRANSFORMATION = ""

    fun setData(key: String) {
        SECRET_KEY = key
    }

    fun des3EncodeCBC(plainText: String, mode: String, algorithm: String, padding: String): String {
        val output: ByteArray
        try {
            CIPHER_TRANSFORMATION = algorithm + "/" + mode + "/" + padding

            val keyBytes = SECRET_KEY.toByteArray()
            val cipher = Cipher.getInstance(CIPHER_TRANSFORMATION)
            val secretKeySpec = SecretKeySpec(keyBytes, algorithm)
            val iv = IvParameterSpec(keyBytes.copyOf(8))

            cipher.init(Cipher.ENCRYPT_MODE, secretKeySpec, iv)

            output = cipher.doFinal(plainText.toByteArray())
        } catch (e: GeneralSecurityException) {
            e.printStackTrace()
            return ""
        }

        return Base64.encodeToString(output, Base64.DEFAULT)
    }
}
