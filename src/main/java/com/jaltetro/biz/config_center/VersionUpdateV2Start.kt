/*
 * Calls the callback's onStart on Dispatchers.Main, suspending until it returns.
 */
package com.jaltetro.biz.config_center

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun notifyVersionUpdateV2Start(onConfigCallback: JoJoConfigClient.OnConfigCallback<*>) {
    withContext(Dispatchers.Main) {
        onConfigCallback.onStart()
    }
}
