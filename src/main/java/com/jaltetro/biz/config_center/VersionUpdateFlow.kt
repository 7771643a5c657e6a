/*
 * Builds and collects the version-update pipeline: the VersionUpdateFlowBlock flow feeds
 * VersionUpdateMapFlow, then start, catch and collect stages, each given the callback.
 */
package com.jaltetro.biz.config_center

import com.jaltetro.biz.config_center.bean.VersionInfoBean
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.onStart

internal suspend fun collectVersionUpdate(
    onConfigCallback: JoJoConfigClient.OnConfigCallback<VersionInfoBean>,
    showDialog: Boolean,
) {
    val base = flow(VersionUpdateFlowBlock())
        .flowOn(Dispatchers.IO)

    // flowOn covers only the upstream block, so mapping, onStart, catch and the collector run in
    // the caller's coroutine context.
    VersionUpdateMapFlow(base)
        .onStart(VersionUpdateOnStartBlock(onConfigCallback))
        .catch(VersionUpdateCatchBlock(onConfigCallback))
        .collect(VersionUpdateCollector(showDialog, onConfigCallback))
}
