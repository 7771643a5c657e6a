/*
 * Rewrites each request to the domain currently registered for its service. Requests with no
 * parsable service name, or with no registered URL, proceed unchanged. Otherwise DomainProcessor
 * builds the new URL and keeps the method's own path.
 */
package cn.ralneza.jaltetro.android.base.domainswitcher.interceptor

import cn.ralneza.jaltetro.android.base.domainswitcher.ServiceDomainSwitcher
import cn.ralneza.jaltetro.android.base.domainswitcher.processor.DomainProcessor
import cn.ralneza.jaltetro.android.base.domainswitcher.util.ParseServiceNameUtil
import okhttp3.Interceptor
import okhttp3.Response

/**
 * 地址转换 Interceptor
 */
class DomainSwitcherInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val originRequest = chain.request()

        val serviceName = ParseServiceNameUtil.parseServiceName(originRequest)
            ?: return chain.proceed(originRequest)

        val serviceDomain =
            ServiceDomainSwitcher.fetchServiceUrl(serviceName) ?: return chain.proceed(originRequest)

        val newUrl = DomainProcessor.parseUrl(serviceDomain, originRequest)

        // Only the URL changes; the method, headers and body are carried over by newBuilder.
        val newRequest = originRequest.newBuilder().url(newUrl).build()
        return chain.proceed(newRequest)
    }
}
