/*
 * Holds a typed payload under a key; generateKey hashes any string's UTF-8 bytes with MD5 and
 * returns the digest as lowercase hex.
 */
package cn.ralneza.jaltetro.android.base.network.cache.dataprovider

import cn.ralneza.jaltetro.android.base.network.cache.ICacheContent

import okio.ByteString.Companion.encodeUtf8

data class CacheBean<T>(override val key: String, val data: T) : ICacheContent {

    companion object {
        @JvmStatic
        fun generateKey(key: String): String = key.encodeUtf8().md5().hex()
    }
}
