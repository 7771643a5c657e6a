/*
 * Records a file request's URL and headers with response time, status code and headers, but no
 * bodies.
 */
package cn.ralneza.android.core.base.newlogger.entity

data class FileRequestInfo(
    var requestUrl: String? = null,
    var responseTime: Long = 0L,
    var requestHeaders: Map<String, String?>? = null,
    var responseStatusCode: Int = 0,
    var responseHeaders: Map<String, String?>? = null,
)
