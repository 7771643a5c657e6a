/*
 * Reports the system name and version, using Harmony values when HarmonyUtils detects HarmonyOS
 * and Build.VERSION.RELEASE otherwise; each call runs the detection again.
 */
package cn.ralneza.android.core.base.util.deviceutils

import android.os.Build

object DeviceUtils {

    private const val Android_OS = "Android"
    private const val HARMONY_OS = "Harmony"

    fun getSystemName(): String {
        return if (HarmonyUtils.isHarmonyOS()) HARMONY_OS else Android_OS
    }

    fun getSystemVersion(): String {
        return if (HarmonyUtils.isHarmonyOS()) HarmonyUtils.getHarmonyVersion() else Build.VERSION.RELEASE
    }

}
