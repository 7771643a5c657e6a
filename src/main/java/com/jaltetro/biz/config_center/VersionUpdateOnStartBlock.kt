/*
 * Signals the callback that version-update work is starting by calling onStart on the main
 * dispatcher. Its signature matches the block taken by the Flow onStart operator.
 */
package com.jaltetro.biz.config_center

import com.jaltetro.biz.config_center.bean.VersionInfoBean
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.withContext

internal class VersionUpdateOnStartBlock(private val onConfigCallback: JoJoConfigClient.OnConfigCallback<VersionInfoBean>) :
    suspend (FlowCollector<VersionInfoBean>) -> Unit {
    override suspend fun invoke(flowCollector: FlowCollector<VersionInfoBean>) {
       // Nothing is emitted here, so the flow's values come only from upstream.
       withContext(Dispatchers.Main) {
            onConfigCallback.onStart()
        }
    }
}
