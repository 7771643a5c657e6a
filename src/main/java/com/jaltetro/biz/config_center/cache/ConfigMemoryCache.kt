/*
 * Keeps up to ten config values in an in-memory LRU map keyed by string, evicting the least
 * recently used entry once full.
 */
package com.jaltetro.biz.config_center.cache

import android.util.LruCache

/**
 * 配置信息内存缓存
 */
object ConfigMemoryCache {
    private const val MAX_CACHE_SIZE = 10

    private val lruCache: LruCache<String, Any> = LruCache(MAX_CACHE_SIZE)

    fun <T> put(key: String, configInfo: T?) {
        // A null value removes the key instead, since LruCache rejects null values.
        if (configInfo == null) {
            lruCache.remove(key)
        } else {
            lruCache.put(key, configInfo)
        }
    }

    fun <T> get(key: String): T? {
        return lruCache.get(key) as? T
    }
}
