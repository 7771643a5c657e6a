/*
 * Abstract logger that sends every message to each adapter returned by adapters(), attaching a tag
 * that is either a one-shot per-thread tag from setTag or a name taken from the calling class on
 * the stack. Each level's single-argument overload forwards to its vararg form, and e(Throwable)
 * first turns the throwable into a JSON string. Subclasses provide adapters() and may override how
 * stack tags are built and how throwables are formatted.
 */
package cn.ralneza.android.core.base.logger.sample

import android.os.Build
import android.util.Log

import cn.ralneza.android.core.base.logger.base.Logger
import cn.ralneza.android.core.base.logger.base.LoggerAdapter

import com.blankj.utilcode.util.GsonUtils

import java.io.IOException
import java.util.NoSuchElementException
import java.util.regex.Pattern

/**
 * 日志记录实现
 */
abstract class SampleLogger : Logger {

    /**
     * 每个线程调试的标签存储在线程本地
     */
    private val tagLocal = ThreadLocal<String>()

    /**
     * 忽略列表
     */
    private val fqcnIgnore: List<String> = listOf(
        SampleLogger::class.java.name,
        LoggerAdapter::class.java.name,
    )

    /**
     * A manual tag is returned once and then removed, so it covers a single getTag call. Without
     * one, the method takes a fresh stack trace and builds the tag from the first frame whose
     * class is not in fqcnIgnore.
     */
    override fun getTag(): String? {
        val tag = tagLocal.get()
        if (tag != null) {
            tagLocal.remove()
            return tag
        }

        // The trace starts in this method, so this logger's own frames come first and the ignore
        // list skips them.
        val stackTrace = Throwable().stackTrace

        for (trace in stackTrace) {
            if (!fqcnIgnore.contains(trace.className)) {
                return createStackElementTag(trace)
            }
        }

        // Reached only when every frame belongs to an ignored class.
        throw NoSuchElementException("Array contains no element matching the predicate.")
    }

    override fun setTag(tag: String): Logger {
        tagLocal.set(tag)
        return this
    }

    override fun v(message: String) {
        // Passing null to the vararg gives args a one-element array holding null, not an empty
        // array.
        v(message, null)
    }

    override fun v(message: String, vararg args: Any?) {
        // getTag is evaluated once per adapter, so a tag from setTag is used up by the first
        // adapter and later adapters get the stack-derived tag.
        adapters().forEach {
            it.log(Log.VERBOSE, getTag(), message, *args)
        }
    }

    override fun d(message: String) {
        d(message, null)
    }

    override fun d(message: String, vararg args: Any?) {
        adapters().forEach {
            it.log(Log.DEBUG, getTag(), message, *args)
        }
    }

    override fun i(message: String) {
        i(message, null)
    }

    override fun i(message: String, vararg args: Any?) {
        adapters().forEach {
            it.log(Log.INFO, getTag(), message, *args)
        }
    }

    override fun w(message: String) {
        w(message, null)
    }

    override fun w(message: String, vararg args: Any?) {
        adapters().forEach {
            it.log(Log.WARN, getTag(), message, *args)
        }
    }

    override fun e(message: String) {
        e(message, null)
    }

    override fun e(t: Throwable) {
        // The throwable is logged at ERROR level as its serialized form, not as a plain message.
        e(getMessageFormThrowable(t))
    }

    override fun e(message: String, vararg args: Any?) {
        adapters().forEach {
            it.log(Log.ERROR, getTag(), message, *args)
        }
    }

    override fun a(message: String) {
        a(message, null)
    }

    override fun a(message: String, vararg args: Any?) {
        adapters().forEach {
            it.log(Log.ASSERT, getTag(), message, *args)
        }
    }

    /**
     * Extract the tag which should be used for the message from the `element`. By default
     * this will use the class name without any anonymous class suffixes (e.g., `Foo$1`
     * becomes `Foo`).
     *
     * Note: This will not be called if a [manual tag][.setTag] was specified.
     */
    protected open fun createStackElementTag(element: StackTraceElement): String? {
        // For example, "a.b.Foo$1$2" loses its trailing "$1$2" here and becomes "Foo" after the
        // last dot is cut.
        var tag = element.className
        val matcher = ANONYMOUS_CLASS.matcher(tag)
        if (matcher.find()) {
            tag = matcher.replaceAll("")
        }
        tag = tag.substringAfterLast('.')

        // Tag length limit was removed in API 24.
        return if (tag.length <= MAX_TAG_LENGTH || Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // Below API 24, a name longer than 23 characters is cut to its first 23 characters.
            tag
        } else tag.substring(0, MAX_TAG_LENGTH)
    }

    /**
     * If serialization throws IOException, a fallback text carrying the exception message is
     * returned instead.
     */
    protected open fun getMessageFormThrowable(t: Throwable): String {
        return try {
            GsonUtils.toJson(t)
        } catch (e: IOException) {
            "Throwable to json err:${e.message}"
        }
    }

    internal companion object {

        private const val MAX_TAG_LENGTH = 23
        /**
         * Matches one or more "$digits" groups at the very end of a class name.
         */
        private val ANONYMOUS_CLASS: Pattern = Pattern.compile("(\\$\\d+)+$")
    }
}
