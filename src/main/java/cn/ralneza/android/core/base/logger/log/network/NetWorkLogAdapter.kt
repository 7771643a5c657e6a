package cn.ralneza.android.core.base.logger.log.network

import android.util.Log

import cn.ralneza.android.core.base.logger.base.LoggerAdapter
import cn.ralneza.android.core.base.logger.logger.GeneralLogger

class NetWorkLogAdapter : LoggerAdapter {
    override fun realLog(priority: Int, tag: String?, message: String) {
        // Every level becomes one string, e.g. tag "A", message "b" gives
        // "tag:A&message:b". A null tag prints as "tag:null".
        when (priority) {
            Log.INFO -> GeneralLogger.i("tag:$tag&message:$message")
            Log.WARN -> GeneralLogger.w("tag:$tag&message:$message")
            Log.DEBUG, Log.VERBOSE -> GeneralLogger.d("tag:$tag&message:$message")
            Log.ERROR -> GeneralLogger.e("tag:$tag&message:$message")
            // VERBOSE goes in as DEBUG (above) and ASSERT as FATAL. Any value outside the six
            // constants matches no branch and is dropped silently.
            Log.ASSERT -> GeneralLogger.f("tag:$tag&message:$message")
        }
    }

}
