/*
 * Stores HTTP responses in a DiskLruCache where each entry holds two values: the body text at
 * index 0 and an ExtraInfo JSON record at index 1. putCache writes both values and then adds the
 * same ExtraInfo to an index entry under CACHE_KEY_SETS. That index entry holds a JSON list of
 * records at index 0 and a write timestamp at index 1. getCache reads one entry by key, and
 * getAllCache walks that index list. Both rebuild a synthetic 200 OkHttp Response from the stored
 * text and metadata. keysLock serializes the read-modify-write of the index list.
 */
package cn.ralneza.jaltetro.android.base.network.cache.dataprovider

import android.os.Parcelable

import cn.ralneza.android.core.base.logger.log.network.NetWorkLogger
import cn.ralneza.jaltetro.android.base.network.cache.ICacheContent
import cn.ralneza.jaltetro.android.base.network.cache.NetCacheManager
import cn.ralneza.jaltetro.android.base.network.cache.xCacheControl

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.jakewharton.disklrucache.DiskLruCache

import java.io.File
import java.net.HttpURLConnection
import java.nio.charset.Charset

import kotlinx.android.parcel.Parcelize

import okhttp3.Protocol
import okhttp3.Request
import okhttp3.Response
import okhttp3.ResponseBody

class DiskCacheDataProvider(cacheDir: File, maxSize: Long) : NetCacheDataProvider {

    companion object {
        /**
         * Passed to DiskLruCache.open as the app version; if it differs from the journal on disk,
         * the library discards the existing cache.
         */
        private const val VERSION = 201105
        /**
         * Every entry, including the key index, has exactly two values, addressed by the two
         * indexes below.
         */
        private const val ENTRY_COUNT = 2
        private const val ENTRY_METADATA = 0
        private const val ENTRY_EXTRA = 1
        private const val CACHE_KEY_SETS = "cache_key_sets"
        /**
         * 60 * 60 * 1000 = 3,600,000 ms; used when neither the request's xCacheControl nor
         * ExtraInfo gives an expiry.
         */
        const val DEFAULT_EXPIRES = 60 * 60 * 1000L // 默认1小时过期
    }

    /**
     * Opened lazily, so the directory is read or created on the first cache call rather than in
     * the constructor.
     */
    private val cacheImpl: DiskLruCache by lazy {
        DiskLruCache.open(cacheDir, VERSION, ENTRY_COUNT, maxSize)
    }

    private val gson: Gson by lazy {
        Gson()
    }

    /****************************keys相关开始****************************/
    private val keysLock = Any()

    @Parcelize
    data class ExtraInfo(
        val key: String,
        val createTime: Long,
        val group: String,
        val url: String,
        val protocolStr: String,
        val expires: Long = DEFAULT_EXPIRES
    ) : Parcelable {

        // Strictly greater: with createTime 1,000 and expires 3,600,000, the record is still fresh
        // at 3,601,000 and expired at 3,601,001.
        fun isExpired() = System.currentTimeMillis() - createTime > expires

    }

    /**
     * Rewrites the whole index list. A record with the same key and group is replaced, and the new
     * record goes to the end.
     */
    private fun addKeysCache(data: ExtraInfo) {
        synchronized(keysLock) {
            val keys = getKeysCache().toMutableList()
            // find returns only the first match, so only one existing record is removed per call.
            keys.find { it.key == data.key && it.group == data.group }?.also {
                keys.remove(it)
            }
            keys.add(data)
            var editor: DiskLruCache.Editor? = null
            try {
                // edit returns null while another edit of the index is open; the let is then
                // skipped and the update is silently dropped.
                editor = cacheImpl.edit(CACHE_KEY_SETS)
                editor?.let {
                    it.set(ENTRY_METADATA, gson.toJson(keys))
                    it.set(ENTRY_EXTRA, System.currentTimeMillis().toString())
                    it.commit()
                }
            } catch (e: Exception) {
                // Aborting keeps the previously committed list on disk.
                editor?.abort()
            }
        }
    }

    /**
     * Yields an empty list when the index entry is missing, its JSON is null, or parsing throws.
     */
    private fun getKeysCache(): List<ExtraInfo> {
        return cacheImpl.get(CACHE_KEY_SETS)?.use {
            try {
                gson.fromJson(
                    it.getString(ENTRY_METADATA),
                    object : TypeToken<List<ExtraInfo>>() {}.type
                ) ?: emptyList()
            } catch (e: Exception) {
                emptyList()
            }
        } ?: emptyList()
    }
    /****************************keys相关结束****************************/

    override fun getCache(key: String): ICacheContent? {
        return cacheImpl.get(key)?.let { snapshot ->
            try {
                // Kotlin's toByteArray encodes the stored string as UTF-8, whatever charset
                // putCache used to decode it.
                val content = snapshot.getString(ENTRY_METADATA).toByteArray()
                val responseBody = ResponseBody.create(null, content)
                val extraInfo = gson.fromJson(snapshot.getString(ENTRY_EXTRA), ExtraInfo::class.java)
                // Both values have been read by this point, so the snapshot can be closed before
                // the response is built.
                snapshot.close()
                // The response's request carries only the stored URL. XCache-Control is
                // "update=true" once the record is expired, and empty otherwise.
                val response: Response = Response.Builder()
                    .request(Request.Builder().url(extraInfo.url).build())
                    .header(
                        "XCache-Control",
                        if (extraInfo.isExpired()) "update=true" else ""
                    )
                    .protocol(Protocol.get(extraInfo.protocolStr))
                    .code(HttpURLConnection.HTTP_OK)
                    .message("Unsatisfiable Request (only-if-cached)")
                    .body(responseBody)
                    .sentRequestAtMillis(-1L)
                    .receivedResponseAtMillis(System.currentTimeMillis()).build()
                // The request slot is null because no original request is stored.
                NetCacheManager.NetCacheBean(key, null, response, extraInfo.group)
            } catch (e: Exception) {
                // runCatching keeps a second read failure from escaping the catch while logging
                // the raw metadata.
                NetWorkLogger.e("DiskCacheDataProvider获取缓存失败 ${e.message} ${runCatching {
                    snapshot.getString(
                        ENTRY_EXTRA
                    )
                }.getOrNull()}")
                null
            }
        }
    }

    /**
     * Results follow the index list's order. Keys whose disk entry is gone are skipped, and parse
     * failures are logged and skipped.
     */
    override fun getAllCache(): List<ICacheContent> {
        return mutableListOf<ICacheContent>().apply {
            getKeysCache().forEach { info ->
                cacheImpl.get(info.key)?.let {
                    val content = it.getString(ENTRY_METADATA).toByteArray()
                    val responseBody = ResponseBody.create(null, content)
                    try {
                        val extraInfo =
                            gson.fromJson(it.getString(ENTRY_EXTRA), ExtraInfo::class.java)
                        it.close()
                        val response = Response.Builder()
                            .header(
                                "XCache-Control",
                                if (extraInfo.isExpired()) "update=true" else ""
                            )
                            .request(Request.Builder().url(extraInfo.url).build())
                            .protocol(Protocol.get(extraInfo.protocolStr))
                            .code(HttpURLConnection.HTTP_OK)
                            .message("Unsatisfiable Request (only-if-cached)")
                            .body(responseBody)
                            .sentRequestAtMillis(-1L)
                            .receivedResponseAtMillis(System.currentTimeMillis()).build()
                        add(
                            NetCacheManager.NetCacheBean(
                                info.key,
                                null,
                                response,
                                extraInfo.group
                            )
                        )
                    } catch (e: Exception) {
                        NetWorkLogger.e("DiskCacheDataProvider获取所有缓存失败 ${e.message}")
                    }
                }
            }
        }
    }

    /**
     * Returns false for any other content type, or when the response or its body is missing.
     */
    override fun putCache(cache: ICacheContent): Boolean {
        if (cache !is NetCacheManager.NetCacheBean) return false
        // The body source is drained by readByteArray below.
        val source = cache.response?.newBuilder()?.build()?.body?.source() ?: return false
        val key = cache.key
        val expires = cache.request?.xCacheControl?.expires ?: DEFAULT_EXPIRES
        val info = ExtraInfo(
            key,
            System.currentTimeMillis(),
            cache.request?.xCacheControl?.group ?: "",
            cache.response!!.request.url.toString(),
            cache.response!!.protocol.toString(),
            expires
        )
        var success = true
        var editor: DiskLruCache.Editor? = null
        try {
            // edit returns null while the entry is being edited; then nothing is written and
            // false is returned.
            editor = cacheImpl.edit(cache.key) ?: return false
            // The body bytes are decoded with the platform default charset before being stored as
            // text.
            editor?.apply {
                set(ENTRY_METADATA,String(source.readByteArray(),Charset.defaultCharset()))
            }
            editor?.apply {
                set(ENTRY_EXTRA, gson.toJson(info))
            }
            // The index is updated only after commit returns, so a throwing commit leaves the
            // index untouched.
            editor?.commit()
            addKeysCache(info)
        } catch (e: Exception) {
            // Aborting discards the values written so far, and the method returns false.
            editor?.abort()
            success = false
        }
        return success
    }

    /**
     * Returns DiskLruCache.remove's result. The index list is not changed here, so getAllCache
     * later skips this key because get returns null.
     */
    override fun removeCache(key: String): Boolean {
        return cacheImpl.remove(key)
    }
}
