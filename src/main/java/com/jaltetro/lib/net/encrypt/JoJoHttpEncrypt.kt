/*
 * Encrypts request text with AES (ECB mode, PKCS5 padding) and returns the ciphertext as
 * single-line Base64. The key is the raw bytes of a secret string supplied by the caller.
 * paramsEncrypt encrypts the given text as it is, while simpleEncrypt first builds the appId, a
 * comma and the current time in milliseconds. Both return an empty string when an input is empty
 * or when any exception is thrown, so a caller cannot tell a failure from empty input.
 */
package com.jaltetro.lib.net.encrypt

import android.annotation.SuppressLint
import android.util.Base64
import com.blankj.utilcode.util.EncryptUtils
import com.blankj.utilcode.util.LogUtils
import java.text.SimpleDateFormat
import java.util.TimeZone

/**
 * Description：敏感数据加密模块 <br/>
 */
object JoJoHttpEncrypt {
    // 指定Cipher工作模式及填充模式（AES/ECB/PKCS5Padding）
    private const val ENCRYPT_TRANSFORMATION = "AES/ECB/PKCS5Padding"

    private const val DATE_FORMAT = "yyyy-MM-dd HH:mm:ss"

    /**
     * 日期格式化使用的时区
     */
    private val TIME_ZONE: TimeZone = TimeZone.getTimeZone("GMT+8")

    /**
     * 线程安全，防止[SimpleDateFormat]多线程并发问题
     */
    private val THREAD_LOCAL: ThreadLocal<SimpleDateFormat> = object : ThreadLocal<SimpleDateFormat>() {
        @SuppressLint("SimpleDateFormat")
        override fun initialValue(): SimpleDateFormat {
            // Each thread gets its own formatter, fixed to TIME_ZONE when it is created, so no
            // instance is shared across threads.
            val format = SimpleDateFormat(DATE_FORMAT)
            format.timeZone = TIME_ZONE
            return format
        }
    }

    /**
     * 加密参数
     */
    @JvmStatic
    fun paramsEncrypt(secretKey: String, params: String): String {
        if (params.isEmpty() || secretKey.isEmpty()) {
            return ""
        }
        return try {
            val plainBytes = params.toByteArray()
            // The key is the string's bytes in the default charset, with no derivation, so its
            // byte length must be a valid AES key size (16, 24 or 32 bytes).
            val keyBytes = secretKey.toByteArray()
            // Base64.DEFAULT breaks lines every 76 characters; stripping the newlines gives one
            // line. For example, 32 bytes of ciphertext become 44 characters.
            Base64.encodeToString(EncryptUtils.encryptAES(plainBytes, keyBytes, ENCRYPT_TRANSFORMATION, null), Base64.DEFAULT).replace("\n", "")
        } catch (e: Exception) {
            ""
        }
    }

    /**
     * 简单加密：(appId + "," + 当前时间戳) 再加密
     */
    @JvmStatic
    fun simpleEncrypt(appId: String, secretKey: String): String {
        if (appId.isEmpty() || secretKey.isEmpty()) {
            return ""
        }
        return try {
            // The millisecond timestamp makes repeated calls for the same appId give different
            // ciphertext once the clock advances.
            val plaintText = appId + "," + System.currentTimeMillis()
            LogUtils.d("plaintText: $plaintText")
            val plainBytes = plaintText.toByteArray()
            val keyBytes = secretKey.toByteArray()
            Base64.encodeToString(EncryptUtils.encryptAES(plainBytes, keyBytes, ENCRYPT_TRANSFORMATION, null), Base64.DEFAULT).replace("\n", "")
        } catch (e: Exception) {
            ""
        }
    }

}
