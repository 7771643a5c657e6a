/*
 * Holds one API call's request URL, method, body and headers with the response time, body, status
 * and headers.
 */
package cn.ralneza.android.core.base.newlogger.entity

data class ApiRequestInfo(
    var requestUrl: String? = null,
    var requestMethod: String? = null,
    var requestBody: String? = null,
    var requestHeaders: Map<String, String?>? = null,
    var responseTime: Long = 0L,
    var responseBody: String? = null,
    var responseStatusCode: Int = 0,
    var responseHeaders: Map<String, String?>? = null,
)
