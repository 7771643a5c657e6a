/*
 * Supplies the release, FAT, UAT and dev base URLs of the service-config API to the network
 * library's environment switching, under a fixed switcher name.
 */
package com.jaltetro.biz.config_center.switcher

import com.jaltetro.lib.net.switcher.AbstractEnvironmentSwitcher
import com.jaltetro.lib.net.switcher.EnvironmentManager

object ServiceConfigEnvironmentSwitcher: AbstractEnvironmentSwitcher() {

    /**
     * Kotlin runs this on first access of the object, so EnvironmentManager does not know this
     * switcher until something touches it.
     */
    init {
        EnvironmentManager.register(this)
    }

    override fun getReleaseUrl(): String? {
        return "https://api.service.example"
    }

    override fun getFatUrl(): String? {
        return "https://api.fat.service.example"
    }

    override fun getUatUrl(): String? {
        return "https://api.uat.service.example"
    }

    override fun getDevUrl(): String? {
        return "https://api.dev.service.example"
    }
    override fun getSwitcherName(): String? {
        return ENVIRONMENT_NAME
    }
    const val ENVIRONMENT_NAME = "ServiceConfigEnvironmentSwitcher"
}
