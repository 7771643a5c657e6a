/*
 * Reports a failed V2 version check to the callback on the main thread.
 */
package com.jaltetro.biz.config_center

import com.jaltetro.biz.config_center.bean.VersionInfoV2Bean
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.withContext

internal suspend fun FlowCollector<VersionInfoV2Bean>.notifyVersionUpdateV2Error(
    onConfigCallback: JoJoConfigClient.OnConfigCallback<VersionInfoV2Bean>,
    throwable: Throwable,
) {
    // The throwable's message and the throwable itself go to onFail; callback exceptions are
    // swallowed so they cannot escape into the calling flow.
    withContext(Dispatchers.Main) {
        try {
            onConfigCallback.onFail(throwable.message, throwable)
        } catch (e: Exception) {
            // Failures inside the callback are ignored
        }
    }
}
