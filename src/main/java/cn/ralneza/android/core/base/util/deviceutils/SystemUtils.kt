/*
 * Reads an Android system property by reflecting on the hidden SystemProperties.get, and returns
 * defaultValue when the value is empty or when any Throwable is raised.
 */
package cn.ralneza.android.core.base.util.deviceutils

import android.text.TextUtils

object SystemUtils {

    fun getSystemProperties(property: String, defaultValue: String): String {
        return try {
            val spClz = Class.forName("android.os.SystemProperties")
            val method = spClz.getDeclaredMethod("get", String::class.java)
            val value = method.invoke(spClz, property) as String
            if (!TextUtils.isEmpty(value)) value else defaultValue
        } catch (e: Throwable) {
            e.printStackTrace()
            defaultValue
        }
    }
}
