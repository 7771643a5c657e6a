/*
 * Central sink for log beans. Each bean is serialized to JSON, merged with LogManager's extra
 * data, gzip-compressed to Base64 with a "content:" prefix, and written to the xlog Log at the
 * bean's level. Debug builds also print the plain content to logcat. ERROR and FATAL entries are
 * also saved uncompressed through loggerRunner, which injectOkHttpClient replaces with a runner
 * built on the given client.
 */
package cn.ralneza.android.core.base.newlogger.logger

import android.util.Log

import cn.ralneza.android.core.base.newlogger.api.LogManager
import cn.ralneza.android.core.base.newlogger.entity.LogBean
import cn.ralneza.android.core.base.newlogger.runner.LoggerRunner
import cn.ralneza.android.core.base.util.gzip.GZIPCompression

import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.GsonUtils
import com.google.gson.reflect.TypeToken

import okhttp3.OkHttpClient

object WorkLogger {
    /**
     * This field is replaced whenever injectOkHttpClient is called, and saves always go through
     * whichever runner is current.
     */
    internal var loggerRunner = LoggerRunner()

    fun injectOkHttpClient(okHttpClient: OkHttpClient?) {
        loggerRunner = LoggerRunner(okHttpClient)
    }

    fun log(logBean: LogBean) {
        val tag = logBean.tag
        val level = logBean.level
        val content = logBean.content

        // 把数据转成json
        val finalLog = getFinalLog(logBean) ?: return
        // 把json字符串进行gzip，并加前缀
        val gzipLog = getGzipLog(finalLog) ?: return

        // If serialization or compression failed, log has already returned. Level strings other
        // than these five write nothing, so a lower-case "info" is ignored.
        when (level) {
            "INFO" -> {
                if (AppUtils.isAppDebug()) {
                    Log.i(tag, content)
                }
                com.tencent.mars.xlogjojo.Log.i(tag, gzipLog)
            }

            "WARN" -> {
                if (AppUtils.isAppDebug()) {
                    Log.w(tag, content)
                }
                com.tencent.mars.xlogjojo.Log.w(tag, gzipLog)
            }

            "DEBUG" -> {
                if (AppUtils.isAppDebug()) {
                    Log.d(tag, content)
                }
                com.tencent.mars.xlogjojo.Log.d(tag, gzipLog)
            }

            "ERROR" -> {
                if (AppUtils.isAppDebug()) {
                    Log.e(tag, content)
                }
                com.tencent.mars.xlogjojo.Log.e(tag, gzipLog)
                save(finalLog)
            }

            "FATAL" -> {
                if (AppUtils.isAppDebug()) {
                    Log.e(tag, content)
                }
                com.tencent.mars.xlogjojo.Log.f(tag, gzipLog)
                save(finalLog)
            }
        }
    }

    private fun getFinalLog(logBean: LogBean): String? {
        // The bean is round-tripped through JSON into a string map so that extra fields can be
        // merged, and any exception gives null.
        val logEntity = try {
            GsonUtils.toJson(logBean)
        } catch (e: Exception) {
            null
        } ?: return null
        return try {
            @Suppress("UNCHECKED_CAST")
            GsonUtils.fromJson<Any>(
                logEntity,
                object : TypeToken<HashMap<String, String>>() {}.type
            )?.let { json ->
                // 添加公共参数
                val map = json as HashMap<String, String>
                // Extra data is added last, so a key that also exists in the bean takes the extra
                // value.
                LogManager.getExtraData().forEach { (k, v) ->
                    map[k] = v
                }
                GsonUtils.toJson(map)
            }
        } catch (e: Exception) {
            null
        }
    }

    /**
     * 返回做过前缀拼接且经过gzip压缩的数据
     */
    private fun getGzipLog(log: String): String? {
        // A null compression result makes log drop the entry entirely.
        val gzipBase64 = GZIPCompression.getGZipBase64String(log) ?: return null
        return "content:$gzipBase64"
    }

    /**
     * 原样本地保存 ERROR、FATAL 日志
     */
    private fun save(log: String) {
        loggerRunner.loggerSave(log)
    }
}
