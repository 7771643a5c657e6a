package cn.ralneza.android.core.base.logger.logger

import cn.ralneza.android.core.base.logger.LinkLogger
import cn.ralneza.android.core.base.logger.entity.LogBeanFactory

import java.io.IOException

import kotlin.jvm.JvmStatic

/**
 * Page-enter and click events each come at five levels. The text goes to createUserFlowPageEnter
 * or createUserFlowClick, and only the LinkLogger level method changes.
 */
object PageLogger {


    /**
     * info 日志
     *
     * @param page    页面
     */
    @JvmStatic
    @Throws(IOException::class)
    fun pageEnterInfo(page: String) {
        LinkLogger.me().i(LogBeanFactory.createUserFlowPageEnter(page))
    }

    /**
     * error 日志
     *
     * @param page    页面
     */
    @JvmStatic
    @Throws(IOException::class)
    fun pageEnterError(page: String) {
        LinkLogger.me().e(LogBeanFactory.createUserFlowPageEnter(page))
    }

    /**
     * warn 日志
     *
     * @param page    页面
     */
    @JvmStatic
    @Throws(IOException::class)
    fun pageEnterWarn(page: String) {
        LinkLogger.me().w(LogBeanFactory.createUserFlowPageEnter(page))
    }

    /**
     * 严重错误日志
     *
     * @param page    页面
     */
    @JvmStatic
    @Throws(IOException::class)
    fun pageEnterFatal(page: String) {
        // The fatal level is LinkLogger.f, the same call GeneralLogger.f uses.
        LinkLogger.me().f(LogBeanFactory.createUserFlowPageEnter(page))
    }

    /**
     * debug 日志
     *
     * @param page    页面
     */
    @JvmStatic
    @Throws(IOException::class)
    fun pageEnterDebug(page: String) {
        LinkLogger.me().d(LogBeanFactory.createUserFlowPageEnter(page))
    }

    /**
     * info 日志
     *
     * @param page    页面
     */
    @JvmStatic
    @Throws(IOException::class)
    fun clickInfo(page: String) {
        // The click methods use the click factory but the same five LinkLogger levels as the
        // page-enter methods above.
        LinkLogger.me().i(LogBeanFactory.createUserFlowClick(page))
    }

    /**
     * error 日志
     *
     * @param page    页面
     */
    @JvmStatic
    @Throws(IOException::class)
    fun clickError(page: String) {
        LinkLogger.me().e(LogBeanFactory.createUserFlowClick(page))
    }

    /**
     * warn 日志
     *
     * @param page    页面
     */
    @JvmStatic
    @Throws(IOException::class)
    fun clickWarn(page: String) {
        LinkLogger.me().w(LogBeanFactory.createUserFlowClick(page))
    }

    /**
     * 严重错误日志
     *
     * @param page    页面
     */
    @JvmStatic
    @Throws(IOException::class)
    fun clickFatal(page: String) {
        LinkLogger.me().f(LogBeanFactory.createUserFlowClick(page))
    }

    /**
     * debug 日志
     *
     * @param page    页面
     */
    @JvmStatic
    @Throws(IOException::class)
    fun clickDebug(page: String) {
        LinkLogger.me().d(LogBeanFactory.createUserFlowClick(page))
    }
}
