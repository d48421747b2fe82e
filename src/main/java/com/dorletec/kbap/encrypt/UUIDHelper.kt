/*
 * Encrypts and decrypts strings with javax.crypto, building the transformation from algorithm,
 * mode and padding and taking the key from a shared field that secretKey overwrites. Both methods
 * print and swallow GeneralSecurityException, returning an empty string.
 */
package com.dorletec.kbap.encrypt

import android.util.Base64
import java.security.GeneralSecurityException
import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

object UUIDHelper {

    private var SECRET_KEY = "PLACEHOLDER_KEY!"
    private var CIPHER_TRANSFORMATION = ""

    fun secretKey(key: String) {
        SECRET_KEY = key
    }

    fun encrypt(plainText: String, initVector: String, mode: String, algorithm: String, padding: String): String {
        val output: ByteArray
        try {

            // Shared by both methods and overwritten on each call: AES, CBC and PKCS5Padding give
            // AES/CBC/PKCS5Padding.
            CIPHER_TRANSFORMATION = algorithm + "/" + mode + "/" + padding

            val cipher = Cipher.getInstance(CIPHER_TRANSFORMATION)
            // Key and IV bytes are UTF-8; their lengths must suit the algorithm, or init fails and
            // an empty string is returned.
            val secretKeySpec = SecretKeySpec(SECRET_KEY.toByteArray(), algorithm)
            val iv = IvParameterSpec(initVector.toByteArray())

            cipher.init(Cipher.ENCRYPT_MODE, secretKeySpec, iv)

            output = cipher.doFinal(plainText.toByteArray())
        } catch (e: GeneralSecurityException) {
            e.printStackTrace()
            return ""
        }

        // DEFAULT mode inserts line breaks into the output.
        return Base64.encodeToString(output, Base64.DEFAULT)
    }

    fun decrypt(base64CipherText: String, initVector: String, mode: String, algorithm: String, padding: String): String {
        val decodeString: ByteArray
        try {
            CIPHER_TRANSFORMATION = algorithm + "/" + mode + "/" + padding
            val cipher = Cipher.getInstance(CIPHER_TRANSFORMATION)
            val secretKeySpec = SecretKeySpec(SECRET_KEY.toByteArray(), algorithm)
            val iv = IvParameterSpec(initVector.toByteArray())

            cipher.init(Cipher.DECRYPT_MODE, secretKeySpec, iv)

            // Malformed Base64 throws IllegalArgumentException, which escapes the catch.
            decodeString = cipher.doFinal(Base64.decode(base64CipherText, 0))
        } catch (e: GeneralSecurityException) {
            e.printStackTrace()
            return ""
        }

        return String(decodeString)
    }
}
