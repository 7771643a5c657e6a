/*
 * Presents a flow of config responses as a flow of version data. Each collect call collects
 * upstream once through a new mapping collector.
 */
package com.jaltetro.biz.config_center

import com.jaltetro.biz.config_center.bean.ConfigResponseBean
import com.jaltetro.biz.config_center.bean.VersionInfoBean
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class VersionUpdateMapFlow(
    private val upstream: Flow<ConfigResponseBean<VersionInfoBean>>,
) : Flow<VersionInfoBean> {
    override suspend fun collect(collector: FlowCollector<VersionInfoBean>) {
        upstream.collect(VersionUpdateMapCollector(collector, this))
    }
}
