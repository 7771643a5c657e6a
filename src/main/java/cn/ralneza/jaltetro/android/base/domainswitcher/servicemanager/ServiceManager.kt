/*
 * Keeps a process-wide, thread-safe map from service names to parsed base URLs, which callers fill
 * with register and read back with fetchServiceUrl or checkServiceName.
 */
package cn.ralneza.jaltetro.android.base.domainswitcher.servicemanager

import cn.ralneza.jaltetro.android.base.domainswitcher.interface_.ServiceDomainManager

import java.util.concurrent.ConcurrentHashMap

import okhttp3.HttpUrl
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull

/**
 * 服务域名管理者
 */
object ServiceManager : ServiceDomainManager {
    //服务域名 hub
    private val serviceDomainHub = ConcurrentHashMap<String, HttpUrl>()

    override fun register(serviceName: String, serviceUrl: String) {
        // An unparseable URL throws before the map is touched, and registering an existing name
        // replaces its old URL.
        val url = serviceUrl.toHttpUrlOrNull()
            ?: throw IllegalArgumentException("serviceUrl can not covert to httpUrl ")
        serviceDomainHub[serviceName] = url
    }

    override fun unregister(serviceName: String) {
        serviceDomainHub.remove(serviceName)
    }

    override fun fetchServiceUrl(serviceName: String): HttpUrl? = serviceDomainHub[serviceName]

    override fun checkServiceName(serviceName: String): Boolean = serviceDomainHub.containsKey(serviceName)
}
