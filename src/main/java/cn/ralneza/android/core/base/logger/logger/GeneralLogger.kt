/*
 * Static entry points that wrap a plain string in a general log bean from LogBeanFactory and hand
 * it to the shared LinkLogger at one of five levels. The two-argument e also posts exceptions to
 * Bugly's CrashReport. It unpacks an RxJava CompositeException into its inner causes, logging and
 * reporting each one on its own. For a Retrofit HttpException it appends the string form of the
 * response.
 */
package cn.ralneza.android.core.base.logger.logger

import cn.ralneza.android.core.base.logger.LinkLogger
import cn.ralneza.android.core.base.logger.entity.LogBeanFactory

import com.tencent.bugly.crashreport.CrashReport

import io.reactivex.exceptions.CompositeException

import java.io.IOException

import kotlin.jvm.JvmStatic

import retrofit2.HttpException

object GeneralLogger {
    /**
     * info 日志
     *
     * @param page    页面
     */
    @JvmStatic
    @Throws(IOException::class)
    fun i(page: String) {
        LinkLogger.me().i(LogBeanFactory.createGeneralLog(page))
    }

    /**
     * error 日志
     *
     * @param page    页面
     */
    @JvmStatic
    @Throws(IOException::class)
    fun e(page: String) {
        LinkLogger.me().e(LogBeanFactory.createGeneralLog(page))
    }

    /**
     * warn 日志
     *
     * @param page    页面
     */
    @JvmStatic
    @Throws(IOException::class)
    fun w(page: String) {
        LinkLogger.me().w(LogBeanFactory.createGeneralLog(page))
    }

    /**
     * 严重错误日志
     *
     * @param page    页面
     */
    @JvmStatic
    @Throws(IOException::class)
    fun f(page: String) {
        LinkLogger.me().f(LogBeanFactory.createGeneralLog(page))
    }

    /**
     * debug 日志
     *
     * @param page    页面
     */
    @JvmStatic
    @Throws(IOException::class)
    fun d(page: String) {
        LinkLogger.me().d(LogBeanFactory.createGeneralLog(page))
    }

    /**
     * 上报异常 error日志和bugly上报
     *
     * @param page
     * @param exception
     */
    @JvmStatic
    @Throws(IOException::class)
    fun e(page: String?, exception: Throwable?) {
        // Each inner failure of a composite gets its own error line and report; the wrapper itself
        // is never posted.
        if (exception is CompositeException) {
            for (e in exception.exceptions) {
                if (e is HttpException) {
                    e("$page ${e.javaClass.name} ${e.message} ${e.response()?.toString()}")
                } else {
                    e(page + " " + e.javaClass.name + " " + e.message)
                }
                CrashReport.postCatchedException(e)
            }
        } else {
            // A null exception still logs, with "null" as class and message, e.g. page "Home"
            // gives "Home null null".
            e("$page ${exception?.javaClass?.name} ${exception?.message}")
            CrashReport.postCatchedException(exception)
        }
    }


}
