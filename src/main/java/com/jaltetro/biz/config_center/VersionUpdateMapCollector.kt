/*
 * Unwraps each config response for the downstream collector, so downstream sees only non-null
 * version data and every other outcome becomes an exception.
 */
package com.jaltetro.biz.config_center

import android.accounts.NetworkErrorException
import com.jaltetro.biz.config_center.bean.ConfigResponseBean
import com.jaltetro.biz.config_center.bean.VersionInfoBean
import com.jaltetro.biz.config_center.exception.NoUpdateException
import kotlinx.coroutines.flow.FlowCollector

internal class VersionUpdateMapCollector(
    private val downstream: FlowCollector<VersionInfoBean>,
    private val outer: VersionUpdateMapFlow,
) : FlowCollector<ConfigResponseBean<VersionInfoBean>> {
    override suspend fun emit(value: ConfigResponseBean<VersionInfoBean>) {
        // Success with data emits it; success with null data throws NoUpdateException; any
        // non-success throws NetworkErrorException carrying the response message, which stops the
        // flow.
        if(value.isSuccess() && value.data!=null) {
            downstream.emit(value.data)
        } else if(value.isSuccess()) {
            throw NoUpdateException("没有更新信息")
        } else {
            throw NetworkErrorException(value.message)
        }
    }
}
