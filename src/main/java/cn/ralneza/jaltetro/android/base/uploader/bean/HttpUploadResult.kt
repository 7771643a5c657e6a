/*
 * Upload result paired with its response headers.
 */
package cn.ralneza.jaltetro.android.base.uploader.bean

import okhttp3.Headers

data class HttpUploadResult(val uploadResult: UploadResult, val headers: Headers) {
    fun getValueHeaderWithKey(key: String): String? {
        // Kotlin's Iterable<Pair>.toMap keeps the last value for a repeated name, and lookup
        // matches only the name's exact case.
        return headers.toMap()[key]
    }
}
