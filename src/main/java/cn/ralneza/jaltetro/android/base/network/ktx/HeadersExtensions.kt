/*
 * Copies headers into a map sorted by name; for a repeated name, such as two Set-Cookie lines,
 * only the last value remains.
 */
package cn.ralneza.jaltetro.android.base.network.ktx

import okhttp3.Headers
import java.util.TreeMap

fun Headers.toMap(): MutableMap<String, String> {
    val map = TreeMap<String, String>()
    for (i in 0 until size) {
        map[name(i)] = value(i)
    }
    return map
}
