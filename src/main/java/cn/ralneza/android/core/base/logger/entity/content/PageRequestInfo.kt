package cn.ralneza.android.core.base.logger.entity.content

/**
 * This is a plain class, not a data class, so equals compares identity. Header values may be null
 * and the status is a Long.
 */
class PageRequestInfo(
    /**
     * 完整的页面 URL 路径，形如：https://<domain>/<path>
     */
    var requestUrl: String? = null,
    /**
     * HTTP 请求的耗时，单位：毫秒 ms
     */
    var responseTime: Long = 0,
    /**
     * HTTP 请求header
     */
    var requestHeaders: Map<String, String?>? = null,
    /**
     * HTTP 返回状态
     */
    var responseStatusCode: Long = 0,
    /**
     * HTTP 返回header
     */
    var responseHeaders: Map<String, String?>? = null
)
