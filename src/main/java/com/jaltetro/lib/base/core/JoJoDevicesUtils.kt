/*
 * Provides a device id that persists per install. It comes from memory first, then from the
 * SharedPreferences file "JoJoDevicesUtils", and otherwise is generated and stored. Double-checked
 * locking on the volatile field ensures concurrent first calls produce a single id.
 */
package com.jaltetro.lib.base.core

import com.blankj.utilcode.util.SPUtils
import java.util.UUID

object JoJoDevicesUtils {

    private const val KEY_UNIQUE_DEVICE_ID = "JOJO_UDID"

    @Volatile
    private var udid: String? = null

    @JvmStatic
    fun getUniqueDeviceId(): String {
        // Fast path without taking the lock once the id is known.
        udid?.let { return it }

        synchronized(this) {
            // Checked again under the lock because another thread may have set the id while this
            // one waited.
            udid?.let { return it }

            // The serial passed here is always empty, so a new id is "9" followed by 32 hex digits
            // of a random UUID, 33 characters in total.
            return (getCacheUdid() ?: saveUdid("9", ""))
                .also { udid = it }
        }
    }

    private fun getCacheUdid(): String? {
        return SPUtils.getInstance("JoJoDevicesUtils").getString(KEY_UNIQUE_DEVICE_ID)
            .let { if (it.isNullOrEmpty()) null else it }
    }

    private fun saveUdid(jojoChannel: String, deviceSerial: String): String {
        return getUdid(jojoChannel, deviceSerial).also {
            SPUtils.getInstance("JoJoDevicesUtils")
                .put(KEY_UNIQUE_DEVICE_ID, it)
        }
    }

    private fun getUdid(jojoChannel: String, deviceSerial: String): String {
        // A non-empty serial gives a name-based UUID, so the same serial always yields the same
        // id.
        return if (deviceSerial == "") {
            UUID.randomUUID()
                .toString()
                .replace("-", "")
                .let { "$jojoChannel$it" }
        } else {
            "$jojoChannel${UUID.nameUUIDFromBytes(deviceSerial.toByteArray()).toString().replace("-", "")}"
        }
    }

}
