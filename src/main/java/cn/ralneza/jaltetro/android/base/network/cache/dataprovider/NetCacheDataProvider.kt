/*
 * Declares the storage operations the network cache uses: get, list, save and remove ICacheContent
 * by key, each of which may throw IOException.
 */
package cn.ralneza.jaltetro.android.base.network.cache.dataprovider

import cn.ralneza.jaltetro.android.base.network.cache.ICacheContent
import java.io.File
import java.io.IOException

interface NetCacheDataProvider {

    companion object {
        /**
         * Builds a DiskCacheDataProvider with the given directory and size limit.
         */
        fun getDefault(cacheDir: File, maxSize: Long): NetCacheDataProvider {
            return DiskCacheDataProvider(cacheDir, maxSize)
        }
    }

    @Throws(IOException::class)
    fun getCache(key: String): ICacheContent?

    @Throws(IOException::class)
    fun getAllCache(): MutableList<ICacheContent>

    @Throws(IOException::class)
    fun putCache(cache: ICacheContent): Boolean

    @Throws(IOException::class)
    fun removeCache(key: String): Boolean
}
