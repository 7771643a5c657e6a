/*
 * Persists cache entries in a DiskLruCache, each stored as Gson JSON plus a write timestamp, and
 * keeps a JSON list of keys under a separate entry so that every saved entry can be listed.
 * putCache replaces the old entry, writes both values and commits, then moves the key to the end
 * of that list; getAllCache reads the list and loads each key through getCache.
 */
package cn.ralneza.jaltetro.android.base.network.cache.dataprovider

import cn.ralneza.jaltetro.android.base.network.cache.ICacheContent
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.jakewharton.disklrucache.DiskLruCache
import java.io.File
import java.io.IOException

/**
 * 数据存储到 DiskLruCache
 **/
class DiskCacheOfNormalBeanDataProvider(
        cacheDir: File,
        maxSize: Long
) : NetCacheDataProvider {
    companion object {
        private const val VERSION = 201105
        private const val CACHE_KEY_SETS = "cache_key_common"
        /**
         * Each entry holds ENTRY_COUNT values: index 0 holds the JSON and index 1 holds the save
         * time in milliseconds as text.
         */
        private const val ENTRY_METADATA = 0
        private const val ENTRY_EXTRA = 1
        private const val ENTRY_COUNT = 2
    }

    /**
     * Opening with a different VERSION makes DiskLruCache discard what was written under the old
     * one.
     */
    private val cacheImpl: DiskLruCache =
            DiskLruCache.open(cacheDir, VERSION, ENTRY_COUNT, maxSize)

    private val gson: Gson by lazy { Gson() }

    @Throws(IOException::class)
    override fun getCache(key: String): ICacheContent? {
        var result: ICacheContent? = null
        // The snapshot is closed once the JSON is read; a missing key leaves the result null.
        cacheImpl.get(key)?.also {
            result = gson.fromJson(it.getString(ENTRY_METADATA), CacheBean::class.java)
            it.close()
        }
        return result
    }

    @Throws(IOException::class)
    override fun getAllCache(): MutableList<ICacheContent> {
        val result = mutableListOf<ICacheContent>()
        getKeysCache().forEach { key ->
            val cache = getCache(key)
            // Keys still in the list whose entry is no longer in the cache are skipped.
            if (cache != null) {
                result.add(cache)
            }
        }
        return result
    }

    @Throws(IOException::class)
    override fun putCache(cache: ICacheContent): Boolean {
        if (cache !is CacheBean) return false
        // Removing the old entry first means the edit below always creates a new entry, so both
        // values must be set or DiskLruCache rejects the commit; that error is caught and returns
        // false.
        removeCache(cache.key)
        var editor: DiskLruCache.Editor? = null
        return try {
            // edit returns null while the key is being edited; then nothing is written.
            editor = cacheImpl.edit(cache.key) ?: return false
            editor?.set(ENTRY_METADATA, gson.toJson(cache))
            editor?.set(ENTRY_EXTRA, System.currentTimeMillis().toString())
            editor?.commit()
            addKeysCache(cache.key)
            true
        } catch (e: Exception) {
            editor?.abort()
            false
        }
    }

    @Throws(IOException::class)
    override fun removeCache(key: String): Boolean {
        return cacheImpl.remove(key)
    }

    @Throws(IOException::class)
    private fun addKeysCache(newKey: String) {
        val keys = getKeysCache().toMutableList()
        // Dropping an existing copy keeps each key once and moves it to the end: adding a to [a,
        // b] gives [b, a].
        keys.find {
            it == newKey
        }?.also {
            keys.remove(it)
        }
        keys.add(newKey)
        var editor: DiskLruCache.Editor? = null
        try {
            editor = cacheImpl.edit(CACHE_KEY_SETS)
            editor?.set(ENTRY_METADATA, gson.toJson(keys))
            editor?.set(ENTRY_EXTRA, System.currentTimeMillis().toString())
            editor?.commit()
        } catch (e: Exception) {
            editor?.abort()
        }
    }

    @Throws(IOException::class)
    private fun getKeysCache(): List<String> {
        // use closes the snapshot; if no key list has been stored yet, an empty list is returned.
        return cacheImpl.get(CACHE_KEY_SETS)?.use {
            return@use gson.fromJson(
                    it.getString(ENTRY_METADATA),
                    object : TypeToken<MutableList<String>>() {}.type
            )
        } ?: listOf()
    }
}
