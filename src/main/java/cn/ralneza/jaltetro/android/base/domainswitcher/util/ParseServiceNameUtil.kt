/*
 * Works out which service a Retrofit request targets, first from a ServiceMarker annotation on the
 * invoked interface method and then from a Domain-Name header. It can also read the path from the
 * method's HTTP verb annotation. The annotation and path lookups need the Invocation tag that
 * Retrofit attaches to the requests it builds, and return null when that tag is absent.
 */
package cn.ralneza.jaltetro.android.base.domainswitcher.util

import cn.ralneza.jaltetro.android.base.domainswitcher.annotation.ServiceMarker

import okhttp3.Request

import retrofit2.Invocation
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.PUT

/**
 * 解析 ServiceName 的具体工作类
 */
internal object ParseServiceNameUtil {
    //用在 header 定义服务名 KEY
    private const val DOMAIN_NAME = "Domain-Name"

    /**
     * The annotation takes priority, so the header is read only when no ServiceMarker is present
     * and a header cannot override an annotated name.
     */
    fun parseServiceName(request: Request): String? = parseServiceNameFormAnnotation(request)
        ?: parseServiceNameFormHeader(request)

    /**
     * 用在 interface 定义服务名，目前只需要一个即可
     *
     * 因此这里只支持解析一个
     */
    private fun parseServiceNameFormAnnotation(request: Request): String? {
        val method = request.tag(Invocation::class.java)
            ?.method()
            ?: return null
        val serviceMarkers = method.annotations.filterIsInstance<ServiceMarker>()
        return when (serviceMarkers.size) {
            0 -> null
            1 -> serviceMarkers.first().serviceName
            else -> throw IllegalArgumentException("only one serviceMarkers can define at interface")
        }
    }

    fun getPath(request: Request): String? {
        val method = request.tag(Invocation::class.java)
            ?.method()
            ?: return null

        // Only GET, POST, DELETE and PUT are checked, so a method with another verb gets null; if
        // several match, the first in the reflected annotation array wins.
        return method.annotations
            .map {
                when (it) {
                    is GET -> it.value
                    is POST -> it.value
                    is DELETE -> it.value
                    is PUT -> it.value
                    else -> null
                }
            }
            .filterNotNull()
            .firstOrNull()
    }

    /**
     * 用在 header 定义服务名，目前只需要一个即可
     *
     * 因此这里只支持解析一个
     */
    private fun parseServiceNameFormHeader(request: Request): String? {
        // Two Domain-Name headers throw, even when both carry the same value.
        val domainNames = request.headers(DOMAIN_NAME)
        return when (domainNames.size) {
            0 -> null
            1 -> domainNames.firstOrNull()
            else -> throw IllegalArgumentException("only one $DOMAIN_NAME can define at interface")
        }
    }
}
