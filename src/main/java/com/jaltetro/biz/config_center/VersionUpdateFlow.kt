package com.jaltetro.biz.config_center

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.onStart

internal suspend fun collectVersionUpdate(
    onConfigCallback: JoJoConfigClient.OnConfigCallback?,
    showDialog: Boolean,
) {
    val base = flow { emitVersionUpdate() }
        .flowOn(Dispatchers.IO)
        .onStart {
            notifyVersionUpdateStart(onConfigCallback)
        }

    // catch follows the mapping, so mapping exceptions reach the error callback.
    VersionUpdateMapFlow(base)
        .catch { error ->
            notifyVersionUpdateError(onConfigCallback, error)
        }
        .collect(VersionUpdateCollector(onConfigCallback, showDialog))
}
