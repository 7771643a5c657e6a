/*
 * Moves a service to its next backup domain after a network failure. The interceptor handles an
 * IOException only when its message isn't "Canceled". It looks up the service's currently
 * registered URL in that service's backup list from BackUpDomainManager and registers the
 * following entry with ServiceDomainSwitcher. The exception is still rethrown, so the failed
 * request still fails and only later requests go to the new domain.
 */
package cn.ralneza.jaltetro.android.base.domainswitcher.interceptor

import cn.ralneza.jaltetro.android.base.domainswitcher.ServiceDomainSwitcher
import cn.ralneza.jaltetro.android.base.domainswitcher.backupdomainmanager.BackUpDomainManager
import cn.ralneza.jaltetro.android.base.domainswitcher.util.ParseServiceNameUtil
import okhttp3.HttpUrl
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response
import java.io.IOException

class ChangeDomainWhenNetworkErrInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        // The current domain comes from the switcher's registry, not from the request URL, and is
        // read before the call is made.
        val currentDomain = getCurrentDomain(request)
        try {
            return chain.proceed(request)
        } catch (e: IOException) {
            if (checkExceptionNeedChange(e)) {
                changeDomain(request, currentDomain)
            }
            throw e
        }
    }

    private fun checkExceptionNeedChange(e: IOException): Boolean {
        // 排除主动 Cancel 的请求
        return e.message != "Canceled"
    }

    private fun changeDomain(request: Request, currentDomain: HttpUrl?) {
        if (currentDomain == null) {
            return
        }
        val serviceName = ParseServiceNameUtil.parseServiceName(request) ?: return
        val nextDomain = computeNextDomain(currentDomain, serviceName) ?: return

        ServiceDomainSwitcher.register(serviceName, nextDomain.toString())
    }

    /**
     * Steps through the backup list in turn, matching the current domain by HttpUrl equality. With
     * [a, b, c], current b gives c. Current c runs past the end and wraps to a. A current domain
     * that isn't in the list also gives a.
     */
    private fun computeNextDomain(currentDomain: HttpUrl, serviceName: String): HttpUrl? {
        val urlList = generateDomains(serviceName) ?: return null
        if (urlList.isEmpty()) {
            return null
        }
        val currentIndex = urlList.indexOf(currentDomain)
        if (currentIndex == -1) {
            return urlList.first()
        }
        val nextIndex = currentIndex + 1
        return try {
            urlList[nextIndex]
        } catch (e: IndexOutOfBoundsException) {
            urlList.first()
        }
    }

    private fun getCurrentDomain(request: Request): HttpUrl? {
        val serviceName = ParseServiceNameUtil.parseServiceName(request) ?: return null
        return ServiceDomainSwitcher.fetchServiceUrl(serviceName)
    }

    private fun generateDomains(serviceName: String): List<HttpUrl>? {
        // Entries with a null domain, or with a string that doesn't parse as an HttpUrl, are
        // dropped; a null config or null domains list gives null.
        return BackUpDomainManager.getDomainConfigWithServiceName(serviceName)?.domains?.map {
            it?.domain
        }?.map { domain ->
            domain?.toHttpUrlOrNull()
        }?.filterNotNull()
    }
}
