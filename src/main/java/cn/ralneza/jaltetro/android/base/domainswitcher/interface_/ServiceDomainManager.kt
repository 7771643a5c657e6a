package cn.ralneza.jaltetro.android.base.domainswitcher.interface_

import okhttp3.HttpUrl

/**
 * Per-service address registry; register updates the address fetchServiceUrl returns for that
 * name.
 */
interface ServiceDomainManager {

    /**
     * 获取 [serviceName] 对应的服务器地址
     */
    fun fetchServiceUrl(serviceName: String): HttpUrl?

    /**
     * 更新 [serviceName] 对应的服务器地址
     */
    fun register(serviceName: String, serviceUrl: String)


    /**
     * 取消 [serviceName] 注册的地址
     */
    fun unregister(serviceName: String)

    /**
     * 判断 [serviceName] 是否是注册过的
     */
    fun checkServiceName(serviceName: String): Boolean
}
