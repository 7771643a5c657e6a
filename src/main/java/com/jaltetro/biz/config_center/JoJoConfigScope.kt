/*
 * Lazily builds one IO-dispatched scope that config requests such as the update check share.
 */
package com.jaltetro.biz.config_center

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job

internal val jojoConfigScope: CoroutineScope by lazy {
    CoroutineScope(Dispatchers.IO + Job())
}
