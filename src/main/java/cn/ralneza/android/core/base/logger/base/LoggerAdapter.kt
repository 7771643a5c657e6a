package cn.ralneza.android.core.base.logger.base

/**
 * 点安卓端log 主要是设计日志 不限于LogUtils 构建的
 */
interface LoggerAdapter {

    /**
     * log 日志统一入口
     * @param priority 日志等级
     * @param tag 标签
     * @param message 日志内容
     * @param args 参数
     */
    fun log(priority: Int, tag: String?, message: String, vararg args: Any?) =
        realLog(priority, tag, formatMessage(message, *args))

    /**
     * 实际输出日志
     * @param priority Int
     * @param tag String?
     * @param message String
     */
    fun realLog(priority: Int, tag: String?, message: String)

    /**
     * 格式化信息
     * @param message String
     * @param args Array<out Any>
     * @return String
     */
    fun formatMessage(message: String, vararg args: Any?): String {
        // A format that does not match its args, such as "%d" with a String, throws, and the raw
        // message is used instead.
        return try {
            // With no args, a '%' is still parsed, so "100%" falls back to the raw text.
            String.format(message, *args)
        } catch (e: Throwable) {
            message
        }
    }
}
