/*
 * Builds the URL a request should use on a new service domain and caches it by the pair of new
 * domain and full original URL. The scheme, host, port and leading path come from the new domain,
 * and the trailing path comes from the original request.
 */
package cn.ralneza.jaltetro.android.base.domainswitcher.processor

import android.net.Uri
import android.util.LruCache
import cn.ralneza.jaltetro.android.base.domainswitcher.util.ParseServiceNameUtil
import okhttp3.HttpUrl
import okhttp3.Request

/**
 * 地址处理类
 *
 * 用于构建新 Request 的地址信息
 */
internal object DomainProcessor {

    private val cache = LruCache<String, HttpUrl>(100)

    fun parseUrl(newServiceDomain: HttpUrl, request: Request): HttpUrl {
        val originDomain = request.url
        val parseKey = generateParseKey(newServiceDomain, originDomain)

        // The key includes the whole original URL, query too, so requests with different
        // parameters are cached separately.
        return cache[parseKey] ?: realParseUrl(newServiceDomain, request)
    }

    private fun realParseUrl(newServiceDomain: HttpUrl, request: Request): HttpUrl {
        val originDomain = request.url
        val targetPathStr = ParseServiceNameUtil.getPath(request)

        // Without a path from ParseServiceNameUtil, the original URL is returned and nothing is
        // cached.
        if (targetPathStr.isNullOrEmpty()) {
            return originDomain
        }
        // The annotation gives how many trailing (non-empty) segments are the method's path;
        // their values come from the request, so filled path parameters are kept.
        val targetPath = originDomain.encodedPathSegments.filter { it.isNotEmpty() }
            .takeLast(Uri.parse(targetPathStr).pathSegments.size)

        val originDomainBuilder = originDomain.newBuilder()

        // Clears the whole original path; the query and fragment stay on the builder.
        val segmentCount = originDomain.pathSize
        if (segmentCount > 0) {
            (0 until segmentCount).forEach { _ ->
                originDomainBuilder.removePathSegment(0)
            }
        }

        val allPath = arrayListOf<String>()
        allPath.addAll(newServiceDomain.encodedPathSegments)
        allPath.addAll(targetPath)

        allPath.forEach { segment ->
            originDomainBuilder.addEncodedPathSegment(segment)
        }

        val newUrl = originDomainBuilder
            .scheme(newServiceDomain.scheme)
            .host(newServiceDomain.host)
            .port(newServiceDomain.port)
            .build()


        val parseKey = generateParseKey(newServiceDomain, originDomain)
        cache.put(parseKey, newUrl)
        return newUrl
    }


    private fun generateParseKey(newServiceDomain: HttpUrl, originDomain: HttpUrl): String {
        return "$newServiceDomain$originDomain"
    }

}
