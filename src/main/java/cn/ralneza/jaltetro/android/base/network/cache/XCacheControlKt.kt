/*
 * Adds properties that parse XCache-Control from request or response headers, plus the separator
 * search the parser uses.
 */
@file:JvmName("XCacheControlKt")

package cn.ralneza.jaltetro.android.base.network.cache

import okhttp3.Request
import okhttp3.Response

/**
 * Each access reparses the headers and builds a new instance.
 */
val Request.xCacheControl: XCacheControl
    get() = XCacheControl.parse(headers)

val Response.xCacheControl: XCacheControl
    get() = XCacheControl.parse(headers)

internal fun indexOfElement(text: String, characters: String, startIndex: Int = 0): Int {
    var i = startIndex
    val length = text.length

    while (i < length) {
        if (characters.contains(text[i])) {
            return i
        }
        i++
    }

    // Returning the length instead of -1 lets callers use the result directly as a substring end.
    return text.length
}
