/*
 * Detects HarmonyOS through reflection and reads its version through SystemUtils.
 */
package cn.ralneza.android.core.base.util.deviceutils

import android.annotation.SuppressLint

internal object HarmonyUtils {

    private const val HARMONY_OS = "harmony"

    /**
     * 判断是否为鸿蒙系统
     */
    fun isHarmonyOS(): Boolean {
        try {
            @SuppressLint("PrivateApi") val buildExClass =
                Class.forName("com.huawei.system.BuildEx")
            val getOsBrand = buildExClass.getMethod("getOsBrand")
            val classLoader = buildExClass.classLoader
            // 仅当该类由系统类加载器加载时才认为是鸿蒙系统
            if (classLoader != null && classLoader.parent == null) {
                return HARMONY_OS == getOsBrand.invoke(buildExClass)
            }
        } catch (e: ClassNotFoundException) {
            e.printStackTrace()
        } catch (e: NoSuchMethodException) {
            e.printStackTrace()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // A missing class or method, any other exception, or a loader that has a parent all end
        // here.
        return false
    }

    /**
     * 鸿蒙版本
     */
    fun getHarmonyVersion(): String {
        // Gives "unknown" when the property is absent or empty.
        return SystemUtils.getSystemProperties("hw_sc.build.platform.version", "unknown")
    }
}
