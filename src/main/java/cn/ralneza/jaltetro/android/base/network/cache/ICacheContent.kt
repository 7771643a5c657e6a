/*
 * Cache entries are serializable and identified by a string key.
 */
package cn.ralneza.jaltetro.android.base.network.cache

import java.io.Serializable

interface ICacheContent: Serializable {
    val key: String
}
