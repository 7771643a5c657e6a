/*
 * Singleton SampleLogger that starts with one NetWorkLogAdapter; adapters() returns the public
 * mutable list itself, so callers can add or swap adapters.
 */
package cn.ralneza.android.core.base.logger.log.network

import cn.ralneza.android.core.base.logger.base.LoggerAdapter
import cn.ralneza.android.core.base.logger.sample.SampleLogger

object NetWorkLogger : SampleLogger(){

    var adapters :MutableList<LoggerAdapter> = mutableListOf(NetWorkLogAdapter())

    override fun adapters(): List<LoggerAdapter> {
        return adapters
    }

}
