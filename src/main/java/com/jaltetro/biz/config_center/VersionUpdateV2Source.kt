/*
 * Performs the V2 version-check request and emits its response as the flow's single value.
 */
package com.jaltetro.biz.config_center

import com.jaltetro.biz.config_center.bean.ConfigResponseBean
import com.jaltetro.biz.config_center.bean.VersionInfoV2Bean
import com.jaltetro.biz.config_center.switcher.ServiceConfigEnvironmentSwitcher
import kotlinx.coroutines.flow.FlowCollector

internal suspend fun FlowCollector<ConfigResponseBean<VersionInfoV2Bean>>.emitVersionUpdateV2() {
    // The URL is the switcher's base URL plus the checkUpdate path; a null response makes !! throw
    // instead of emitting.
    emit(JoJoConfigClient.configApi.getVersionUpdateV2("${ServiceConfigEnvironmentSwitcher.getUrl()}/api/nuwa/version/checkUpdate")!!)
}
