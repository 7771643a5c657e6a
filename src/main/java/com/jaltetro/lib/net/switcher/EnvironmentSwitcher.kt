package com.jaltetro.lib.net.switcher

/**
 * 环境切换器类型
 */
interface EnvironmentSwitcher {
    /**
     * 获取切换模块Name
     */
    fun getSwitcherName(): String?

    /**
     * 获取线上环境地址
     */
    fun getReleaseUrl(): String?

    /**
     * 获取UAT环境地址
     */
    fun getUatUrl(): String?

    /**
     * 获取FAT环境地址
     */
    fun getFatUrl(): String?

    /**
     * 获取Dev环境地址
     */
    fun getDevUrl(): String?

    /**
     * 获取当前环境地址
     */
    fun getUrl(): String?

    /**
     * 切换环境
     */
    fun switcherEnvironment(env: Int)
}
