/*
 * Runs a version-update check on the shared config scope: emitVersionUpdateV2 produces the
 * response on IO, onStart notifies the callback first, map turns failed or no-update replies into
 * exceptions, catch hands those to the error notifier, and a valid bean reaches the callback on
 * Main.
 */
package com.jaltetro.biz.config_center

import android.accounts.NetworkErrorException
import com.jaltetro.biz.config_center.bean.VersionInfoV2Bean
import com.jaltetro.biz.config_center.exception.NoUpdateException
import com.jaltetro.biz.config_center.ui.VersionUpdateDialog
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.onStart
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/** 版本更新检查 */
fun JoJoConfigClient.fetchVersionUpdateV2(
    callback: JoJoConfigClient.OnConfigCallback<VersionInfoV2Bean>, showDialog: Boolean,
) {
    jojoConfigScope.launch {
        flow { emitVersionUpdateV2() }
            .flowOn(Dispatchers.IO)
            .onStart { notifyVersionUpdateV2Start(callback) }
            .map { res ->
                if (!res.isSuccess()) {
                    // A failed response and a missing update both throw here, so catch sends them
                    // to notifyVersionUpdateV2Error, which reports them through onFail.
                    throw NetworkErrorException(res.message)
                }
                // A null data, or isUpdate false or null, all count as no update.
                if (res.data?.isUpdate != true) {
                    throw NoUpdateException("没有更新信息")
                }
                // The !! cannot throw here, since the check above already threw when data was
                // null.
                res.data!!
            }
            .catch { notifyVersionUpdateV2Error(callback, it) }
            .collect {
                withContext(Dispatchers.Main) {
                    // The dialog opens before onResult runs, and both happen on the main thread.
                    if (showDialog) VersionUpdateDialog.showDialog(it)
                    callback.onResult(it)
                }
            }
    }
}
