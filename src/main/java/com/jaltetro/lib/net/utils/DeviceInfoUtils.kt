/*
 * Reads device identifiers, the manufacturer and the WebView default user agent; each call turns a
 * null result or any thrown Exception into an empty string, so a missing value and a failed read
 * look the same to callers.
 */
package com.jaltetro.lib.net.utils

import android.content.Context
import android.os.Build
import android.telephony.TelephonyManager
import android.webkit.WebSettings
import com.blankj.utilcode.util.DeviceUtils
import com.blankj.utilcode.util.PhoneUtils
import com.blankj.utilcode.util.Utils

/**
 * 安全获取设备信息工具类
 * 统一捕获异常并返回空字符串。
 */
object DeviceInfoUtils {

    fun getSafeAndroidId(): String = try {
        DeviceUtils.getAndroidID() ?: ""
    } catch (e: Exception) {
        ""
    }

    fun getSafeDeviceId(): String = try {
        PhoneUtils.getDeviceId() ?: ""
    } catch (e: Exception) {
        ""
    }

    fun getSafeImei(): String = try {
        PhoneUtils.getIMEI() ?: ""
    } catch (e: Exception) {
        ""
    }

    fun getSafeSn(): String = try {
        // The safe cast yields null when the service is absent or of another type, and that null
        // also ends as the empty string.
        val tm = Utils.getApp().getSystemService(Context.TELEPHONY_SERVICE) as? TelephonyManager
        tm?.simSerialNumber ?: ""
    } catch (e: Exception) {
        ""
    }

    fun getSafeMac(): String = try {
        DeviceUtils.getMacAddress() ?: ""
    } catch (e: Exception) {
        ""
    }

    fun getSafeRomType(): String = try {
        Build.MANUFACTURER ?: ""
    } catch (e: Exception) {
        ""
    }

    fun getDefaultUA(): String = try {
        WebSettings.getDefaultUserAgent(Utils.getApp()) ?: ""
    } catch (e: Exception) {
        ""
    }
}
