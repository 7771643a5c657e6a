/*
 * Collects each VersionInfoBean on the main dispatcher and passes it to the callback, showing the
 * update dialog first when the collector was built with showDialog set.
 */
package com.jaltetro.biz.config_center

import com.jaltetro.biz.config_center.bean.VersionInfoBean
import com.jaltetro.biz.config_center.ui.VersionUpdateDialog
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.withContext

class VersionUpdateCollector(
    private val showDialog: Boolean,
    private val onConfigCallback: JoJoConfigClient.OnConfigCallback<VersionInfoBean>
): FlowCollector<VersionInfoBean> {
    override suspend fun emit(value: VersionInfoBean) {
        // Switches to Main because both the dialog and the callback are UI-facing.
        withContext(Dispatchers.Main) {
            if(showDialog){
                VersionUpdateDialog.showDialog(value)
            }
            // onResult runs whether or not the dialog was shown.
            onConfigCallback.onResult(value)
        }
    }
}
