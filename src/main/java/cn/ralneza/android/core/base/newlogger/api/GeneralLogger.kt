package cn.ralneza.android.core.base.newlogger.api

import android.os.Build

import cn.ralneza.android.core.base.newlogger.entity.LogBeanFactory
import cn.ralneza.android.core.base.newlogger.logger.ILogger
import cn.ralneza.android.core.base.newlogger.logger.WorkLogger

import java.util.NoSuchElementException
import java.util.regex.Pattern

/**
 * 普通日志实现
 */
object GeneralLogger : ILogger {

    /**
     * 每个线程调试的标签存储在线程本地
     */
    private val tagLocal = ThreadLocal<String>()

    /**
     * 忽略列表
     */
    private val fqcnIgnore: List<String> = listOf(
        GeneralLogger::class.java.name,
    )

    /**
     * Tags are cut to 23 characters only below API 24.
     */
    private const val MAX_TAG_LENGTH = 23
    private val ANONYMOUS_CLASS: Pattern = Pattern.compile("(\\$\\d+)+$")

    /**
     * A manual tag is consumed by one call. Without one, the tag comes from the first stack frame
     * outside this object.
     */
    override fun getTag(): String {
        val tag = tagLocal.get()
        if (tag != null) {
            tagLocal.remove()
            return tag
        }

        // getTag, log and the level methods all belong to GeneralLogger, so the first frame of any
        // other class is the caller.
        val stackTrace = Throwable().stackTrace

        for (trace in stackTrace) {
            if (!fqcnIgnore.contains(trace.className)) {
                return createStackElementTag(trace)
            }
        }

        throw NoSuchElementException("Array contains no element matching the predicate.")
    }

    override fun setTag(tag: String): ILogger {
        tagLocal.set(tag)
        return this
    }

    override fun i(message: String) {
        log(message, "INFO")
    }

    override fun d(message: String) {
        log(message, "DEBUG")
    }

    override fun w(message: String) {
        log(message, "WARN")
    }

    override fun e(message: String) {
        log(message, "ERROR")
    }

    override fun f(message: String) {
        log(message, "FATAL")
    }

    /**
     * The tag is resolved here on the calling thread, because both the thread-local tag and the
     * stack walk depend on that thread.
     */
    private fun log(message: String, logPriority: String) {
        val generalLog = LogBeanFactory.createGeneralLog(getTag(), message, logPriority)
        WorkLogger.log(generalLog)
    }

    /**
     * Extract the tag which should be used for the message from the `element`. By default
     * this will use the class name without any anonymous class suffixes (e.g., `Foo$1`
     * becomes `Foo`).
     *
     * Note: This will not be called if a [manual tag][.setTag] was specified.
     */
    private fun createStackElementTag(element: StackTraceElement): String {
        // Example: "a.b.Foo$1" gives "Foo".
        var tag = element.className
        val matcher = ANONYMOUS_CLASS.matcher(tag)
        if (matcher.find()) {
            tag = matcher.replaceAll("")
        }
        tag = tag.substringAfterLast('.')

        // Tag length limit was removed in API 24.
        return if (tag.length <= MAX_TAG_LENGTH || Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            tag
        } else tag.substring(0, MAX_TAG_LENGTH)
    }
}
