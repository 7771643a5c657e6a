/*
 * Sends each log record straight to Android logcat, passing priority, tag and message through
 * unchanged.
 */
package cn.ralneza.android.core.base.logger.log.local

import android.util.Log

import cn.ralneza.android.core.base.logger.base.LoggerAdapter

class LocalLogAdapter() : LoggerAdapter{
    override fun realLog(priority: Int, tag: String?, message: String) {
        Log.println(priority, tag, message)
    }
}
