package cn.ralneza.android.core.base.logger.log.network

import android.util.Log

import cn.ralneza.android.core.base.logger.base.LoggerAdapter
import cn.ralneza.android.core.base.logger.logger.GeneralLogger

class NetWorkLogAdapter : LoggerAdapter {
    override fun realLog(priority: Int, tag: String?, message: String) {
        // INFO, WARN, DEBUG and ERROR become one string, e.g. tag "A", message "b" gives
        // "tag:A&message:b". A null tag prints as "tag:null".
        when (priority) {
            Log.INFO -> GeneralLogger.i("tag:$tag&message:$message")
            Log.WARN -> GeneralLogger.w("tag:$tag&message:$message")
            Log.DEBUG -> GeneralLogger.d("tag:$tag&message:$message")
            Log.ERROR -> GeneralLogger.e("tag:$tag&message:$message")
            // VERBOSE and ASSERT throw instead of logging. Any value outside the six constants
            // matches no branch and is dropped silently.
            Log.VERBOSE -> throw Exception("current time not support log priority v")
            Log.ASSERT -> throw Exception("current time not support log priority a")
        }
    }

}
