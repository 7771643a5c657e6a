package cn.ralneza.android.core.base.logger.entity.content

/**
 * Unlike ApiRequestInfo, this has no method or body fields. The default status 0 is not a valid
 * HTTP code.
 */
data class FileRequestInfo(
    /**
     * 完整的 URL 路径，形如：https://<domain>/<path>
     */
    var requestUrl: String? = null,
    /**
     * HTTP 请求的耗时，单位：毫秒 ms
     */
    var responseTime: Long = 0L,
    /**
     * HTTP 请求 Headers
     */
    var requestHeaders: Map<String, String>? = null,
    /**
     * HTTP 请求返回 Status Code
     */
    var responseStatusCode: Int = 0,
    /**
     * HTTP 请求返回 Headers
     */
    var responseHeaders: Map<String, String>? = null
)
