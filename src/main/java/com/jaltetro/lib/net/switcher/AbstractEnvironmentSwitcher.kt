/*
 * Holds one environment code, starting at release, and getUrl maps it to the matching URL getter
 * that a subclass supplies. Any unknown code, such as 7, falls back to the release URL.
 */
package com.jaltetro.lib.net.switcher

/**
 * 环境切换器基类
 */
abstract class AbstractEnvironmentSwitcher : EnvironmentSwitcher {

    /**
     * Volatile, so a switch made on one thread is seen by getUrl on another.
     */
    @Volatile
    private var env = EnvironmentEnum.ENVIRONMENT_TYPE_RELEASE

    override fun getUrl(): String? = when (env) {
        EnvironmentEnum.ENVIRONMENT_TYPE_FAT -> getFatUrl()
        EnvironmentEnum.ENVIRONMENT_TYPE_DEV -> getDevUrl()
        EnvironmentEnum.ENVIRONMENT_TYPE_UAT -> getUatUrl()
        EnvironmentEnum.ENVIRONMENT_TYPE_RELEASE -> getReleaseUrl()
        else -> getReleaseUrl()
    }

    override fun switcherEnvironment(env: Int) {
        this.env = env
    }
}
