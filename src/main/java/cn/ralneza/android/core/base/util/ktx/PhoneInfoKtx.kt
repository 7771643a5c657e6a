/*
 * Reads IMEI and IMSI through PhoneUtils with lint's permission check suppressed. Any exception,
 * such as one from a missing permission, is logged and yields an empty string.
 */
package cn.ralneza.android.core.base.util.ktx

import android.annotation.SuppressLint

import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.PhoneUtils

@SuppressLint("MissingPermission")
fun getSafeIMEI(): String? {
    return try {
        PhoneUtils.getIMEI()
    } catch (e: Exception) {
        LogUtils.e("错误信息：${e.localizedMessage}")
        ""
    }
}

@SuppressLint("MissingPermission")
fun getSafeIMSI(): String? {
    return try {
        PhoneUtils.getIMSI()
    } catch (e: Exception) {
        LogUtils.e("错误信息：${e.localizedMessage}")
        ""
    }
}
