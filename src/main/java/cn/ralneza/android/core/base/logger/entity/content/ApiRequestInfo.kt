package cn.ralneza.android.core.base.logger.entity.content

/**
 * Every property is a mutable var with a default, so an empty instance can be built and filled in
 * later. The default status 0 is not a valid HTTP code.
 */
data class ApiRequestInfo(
    /**
     * 完整的 URL 路径，形如：https://<domain>/<path>
     */
    var requestUrl: String? = null,
    /**
     * HTTP 请求的方法：GET、POST、DELETE、PUT 等
     */
    var requestMethod: String? = null,
    /**
     * HTTP 请求的 Body
     */
    var requestBody: String? = null,
    /**
     * HTTP 请求的 Headers
     */
    var requestHeaders: Map<String, String>? = null,
    /**
     * HTTP 请求的耗时，单位：毫秒 ms
     */
    var responseTime: Long = 0L,
    /**
     * HTTP 请求返回 Body
     */
    var responseBody: String? = null,
    /**
     * HTTP 请求返回 HTTP Status Code
     */
    var responseStatusCode: Int = 0,
    /**
     * HTTP 请求返回 Headers
     */
    var responseHeaders: Map<String, String>? = null
)
