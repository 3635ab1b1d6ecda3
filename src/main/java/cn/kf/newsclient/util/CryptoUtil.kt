/*
 * Encrypts a string with AES in CBC mode with PKCS5 padding and returns the result as single-line
 * Base64.
 */
package cn.kf.newsclient.util

import android.util.Base64
import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

/**
 * 密码加密：AES/CBC/PKCS5Padding，key 与 iv 为服务端下发的 memberKey、memberIv（UTF-8 字节），结果为 Base64
 */
object CryptoUtil {

    fun encrypt(plain: String, key: String, iv: String): String {
        val cipher = Cipher.getInstance("AES/CBC/PKCS5Padding")
        // Key and iv are used as their raw UTF-8 bytes. The key must encode to 16, 24 or 32 bytes
        // and the iv to 16 bytes, or init throws.
        cipher.init(
            Cipher.ENCRYPT_MODE,
            SecretKeySpec(key.toByteArray(Charsets.UTF_8), "AES"),
            IvParameterSpec(iv.toByteArray(Charsets.UTF_8))
        )
        return Base64.encodeToString(cipher.doFinal(plain.toByteArray(Charsets.UTF_8)), Base64.NO_WRAP)
    }
}
