/*
 * Reports a failed version-update flow to the caller's callback on the main dispatcher. Its
 * (FlowCollector, Throwable) suspend signature matches the block taken by the Flow catch operator.
 */
package com.jaltetro.biz.config_center

import com.jaltetro.biz.config_center.bean.VersionInfoBean
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.withContext

internal class VersionUpdateCatchBlock(private val onConfigCallback: JoJoConfigClient.OnConfigCallback<VersionInfoBean>) :
    suspend (FlowCollector<VersionInfoBean>, Throwable) -> Unit {
    override suspend fun invoke(
        flowCollector: FlowCollector<VersionInfoBean>, throwable: Throwable
    ) {
        withContext(Dispatchers.Main) {
            // Exceptions thrown by onFail are swallowed so they do not escape the catch handler,
            // and nothing is emitted in their place.
            try {
                // throwable.message may be null, so onFail can receive a null message.
                onConfigCallback.onFail(throwable.message, throwable)
            } catch (e: Exception) {
                // errors thrown by the callback are ignored
            }

        }
    }
}
