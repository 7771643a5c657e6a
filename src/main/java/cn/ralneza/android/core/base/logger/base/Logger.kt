package cn.ralneza.android.core.base.logger.base

/**
 * 主体类logger 主要是设计日志不限于LogUtils 构建的
 */
interface Logger {

    /**
     * Returns a Logger so calls can be chained.
     */
    fun setTag(tag: String): Logger

    /**
     * Nullable, so callers must handle a missing tag.
     */
    fun getTag(): String?

    @JvmSuppressWildcards
    fun adapters(): List<LoggerAdapter>

    /**
     * 详细日志
     * @param message
     * @param args
     */
    fun v(message: String, vararg args: Any?)

    /**
     * debug
     * @param message
     * @param args
     */
    fun d(message: String, vararg args: Any?)

    /**
     * info
     * @param message
     * @param args
     */
    fun i(message: String, vararg args: Any?)

    /**
     * warn
     */
    fun w(message: String, vararg args: Any?)

    /**
     * error
     */
    fun e(message: String, vararg args: Any?)

    /**
     * error
     * @param t
     */
    fun e(t: Throwable)

    /**
     * always
     * @param message
     * @param args
     */
    fun a(message: String, vararg args: Any?)


    /**
     * verbose
     * @param message
     */
    fun v(message: String)

    /**
     * info
     * @param message
     */
    fun i(message: String)

    /**
     * debug
     * @param message
     */
    fun d(message: String)

    /**
     * warn
     * @param message
     */
    fun w(message: String)

    /**
     * error
     * @param message
     */
    fun e(message: String)

    /**
     * always
     * @param message
     */
    fun a(message: String)
}
