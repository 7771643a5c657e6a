/*
 * Contract for loggers: setTag returns the logger for chaining, and five methods each write one
 * message.
 */
package cn.ralneza.android.core.base.newlogger.logger

/**
 * 日志打印实现类需要继承此类
 */
interface ILogger {
    fun setTag(tag: String): ILogger

    val tag: String?

    fun d(message: String)

    fun e(message: String)

    fun w(message: String)

    fun i(message: String)

    fun f(message: String)
}
