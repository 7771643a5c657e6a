/*
 * Provides the upstream of the version-update flow, sending one request to the config API and
 * emitting its response as the single value.
 */
package com.jaltetro.biz.config_center

import com.jaltetro.biz.config_center.bean.ConfigResponseBean
import com.jaltetro.biz.config_center.bean.VersionInfoBean
import com.jaltetro.biz.config_center.switcher.ServiceConfigEnvironmentSwitcher
import kotlinx.coroutines.flow.FlowCollector

internal class VersionUpdateFlowBlock: suspend (FlowCollector<ConfigResponseBean<VersionInfoBean>>) -> Unit {
    override suspend fun invoke(flowCollector: FlowCollector<ConfigResponseBean<VersionInfoBean>>) {
        // The URL is the current environment's base URL plus a fixed path. A null response makes
        // the !! throw NullPointerException, so the flow fails instead of emitting.
        flowCollector.emit(
            JoJoConfigClient.configApi.getVersionUpdate(
                ServiceConfigEnvironmentSwitcher.getUrl() + "/api/nuwa/config/getVersionUpdate"
            )!!
        )
    }
}
