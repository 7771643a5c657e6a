/*
 * Wraps a NetCacheDataProvider with bulk and selective cache removal, and reports each outcome as
 * a NetCacheResult holding SUCCESS or FAIL and optional message text. Removal failures, whether a
 * false return or an IOException, are caught and folded into the result rather than propagated.
 * NetCacheBean is the cached entry, keyed by an MD5 hex digest of the request URL.
 */
package cn.ralneza.jaltetro.android.base.network.cache

import cn.ralneza.jaltetro.android.base.network.cache.dataprovider.NetCacheDataProvider

import java.io.IOException

import okhttp3.Request
import okhttp3.Response

import okio.ByteString.Companion.encodeUtf8

abstract class NetCacheManager(
    protected val dataProvider: NetCacheDataProvider
) {

    open fun clearAllCache(): NetCacheResult {
        // Starts true and becomes false on any failed entry, so the result is SUCCESS only when
        // every removal succeeds or there is nothing to remove.
        var anySuccess = true
        val notice = StringBuilder()
        dataProvider.getAllCache().forEach {
            try {
                if (!dataProvider.removeCache(it.key)) {
                    anySuccess = false
                    // A failure does not stop the loop, and the message collects one line per
                    // failed key.
                    notice.append("${it.key}删除失败\n")
                }
            } catch (e: IOException) {
                anySuccess = false
                notice.append("${it.key}删除失败，失败原因：IO异常-${e.message}\n")
            }
        }
        return NetCacheResult(
            status = NetCacheResult.Result.creator(anySuccess),
            message = notice.toString()
        )
    }

    open fun clearCacheByKey(key: String): NetCacheResult {
        return try {
            NetCacheResult(
                status = NetCacheResult.Result.creator(dataProvider.removeCache(key)),
                message = null
            )
        } catch (e: IOException) {
            NetCacheResult(
                status = NetCacheResult.Result.FAIL,
                message = "${key}删除失败，失败原因：IO异常-${e.message}"
            )
        }
    }

    /**
     * Matching entries are removed one key at a time; when nothing matches the result is SUCCESS,
     * and any failed removal makes it FAIL.
     */
    open fun clearCacheBy(express: (ICacheContent) -> Boolean): NetCacheResult {
        var status = NetCacheResult.Result.SUCCESS
        dataProvider.getAllCache()
            .filter(express)
            .let {
                if (it.isEmpty()) return NetCacheResult(status = NetCacheResult.Result.SUCCESS)
                it.forEach {
                    // Each removal goes through clearCacheByKey, so an IOException on one key
                    // marks FAIL without stopping the rest, and the per-key messages are
                    // discarded.
                    if (clearCacheByKey(it.key).status == NetCacheResult.Result.FAIL) {
                        status = NetCacheResult.Result.FAIL
                    }
                }
            }
        return NetCacheResult(status = status)
    }

    data class NetCacheResult(val status: Result, val message: String? = null) {
        enum class Result {
            SUCCESS,
            FAIL;

            companion object {
                fun creator(value: Boolean) = if (value) SUCCESS else FAIL
            }
        }
    }

    data class NetCacheBean(override val key: String,
                            val request: Request?,
                            val response: Response?,
                            val group: String? = null): ICacheContent {

        companion object {
            @JvmStatic
            fun generateKey(request: Request): String = when (request.method) {
                "GET", "HEAD" -> request.url.toString().encodeUtf8().md5().hex()
                else -> request.url.toString().encodeUtf8().md5().hex()
            }
        }
    }
}
