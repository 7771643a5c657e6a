/*
 * Parses every XCache-Control header into no-cache, update and force-cache flags, a strategy name,
 * a group and an optional expiry. Directives are split on commas or semicolons, and each may be
 * followed by = and a quoted or bare value. Unknown directives are ignored, and a later occurrence
 * overwrites an earlier one.
 */
package cn.ralneza.jaltetro.android.base.network.cache

import okhttp3.Headers
import okhttp3.internal.indexOfNonWhitespace

class XCacheControl private constructor(
    @get:JvmName("noCache") val noCache: Boolean,
    @get:JvmName("strategy") val strategy: String,
    @get:JvmName("needUpdate") val needUpdate: Boolean,
    @get:JvmName("forceCache") val forceCache: Boolean,
    @get:JvmName("group") val group: String,
    @get:JvmName("expires") val expires: Long?,
    val headerValue: String?
) {

    companion object {
        const val KEY = "XCache-Control"
        internal fun parse(headers: Headers): XCacheControl {
            var noCache = false
            var needUpdate = false
            // When the header or a directive is missing, the defaults are strategy only-remote, an
            // empty group and no expiry.
            var strategy = "only-remote"
            var forceCache = false
            var group = ""
            var expired: Long? = null
            var headerValue: String? = null

            var i = 0
            val size = headers.size
            while (i < size) {
                if (!headers.name(i).equals(KEY, true)) {
                    i++
                    continue
                }
                val header = headers.value(i)
                // With several matching headers, only the last one's raw text is kept, while
                // directives from all of them are merged.
                headerValue = header
                var pos = 0
                while (pos < header.length) {
                    val tokenStart = pos
                    // pos stops at the next separator, or at header.length when none is left.
                    pos = indexOfElement(header, "=,;", pos)
                    val directive = header.substring(tokenStart, pos).trim()
                    val parameter: String?

                    if (pos == header.length || header[pos] == ',' || header[pos] == ';') {
                        pos++
                        parameter = null
                    } else {
                        pos++
                        pos = header.indexOfNonWhitespace(pos)
                        // A quoted value runs to the next double quote and may contain separators,
                        // so group="a,b" gives a,b; the comma after the closing quote is consumed
                        // next round as an empty directive that matches nothing.
                        if (pos < header.length && header[pos] == '\"') {
                            val parameterStart = pos + 1
                            pos = header.indexOf('\"', parameterStart)
                            parameter = header.substring(parameterStart, pos)
                            pos++
                        } else {
                            val parameterStart = pos
                            pos = indexOfElement(header, ",;", pos)
                            parameter = header.substring(parameterStart, pos).trim()
                        }
                    }

                    when {
                        directive.equals("no-cache", true) -> {
                            noCache = true
                        }
                        directive.equals("update", true) -> {
                            needUpdate = true
                        }
                        directive.equals("strategy", true) -> {
                            // A directive with no value leaves the previous value, and continue
                            // moves on to the next directive.
                            strategy = parameter ?: continue
                        }
                        directive.equals("force-cache", true) -> {
                            // Only the exact lowercase value true enables it, so force-cache=TRUE
                            // sets it false.
                            forceCache = (parameter ?: continue) == "true"
                        }
                        directive.equals("group", true) -> {
                            group = parameter ?: continue
                        }
                        directive.equals("expires", true) -> {
                            // A non-numeric value such as expires=soon resets the expiry to null.
                            expired = (parameter ?: continue).toLongOrNull()
                        }
                    }
                }
                i++
            }
            return XCacheControl(noCache, strategy, needUpdate, forceCache, group, expired, headerValue)
        }
    }

    /**
     * True only when some XCache-Control header existed and the last one has non-blank text,
     * because headerValue stays null otherwise.
     */
    fun enable() = headerValue?.isNotBlank() ?: false
}
