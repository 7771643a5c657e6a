/*
 * Singleton SampleLogger that writes only to logcat; each adapters() call builds a new one-element
 * list.
 */
package cn.ralneza.android.core.base.logger.log.local

import cn.ralneza.android.core.base.logger.base.LoggerAdapter
import cn.ralneza.android.core.base.logger.sample.SampleLogger

object LocalLogger : SampleLogger(){

    override fun adapters(): List<LoggerAdapter> {
        return listOf(LocalLogAdapter())
    }

}
