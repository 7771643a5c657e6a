package cn.ralneza.jaltetro.android.base.domainswitcher.interface_

import cn.ralneza.jaltetro.android.base.domainswitcher.domain.DomainConfig

/**
 * 备用服务器地址的自定义管理类
 */
interface CustomDomainManager {
    /**
     * 设置备用服务器地址数据源
     */
    fun setBackUpDomains(backUpDomains: List<DomainConfig>)

    /**
     * 获取设置的备用服务器地址数据源
     */
    fun getBackUpDomains(): List<DomainConfig>?
}
