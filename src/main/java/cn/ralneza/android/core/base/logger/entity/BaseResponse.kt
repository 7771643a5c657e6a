/*
 * Generic server reply made of a status code, optional info text and an optional payload of type
 * D.
 */
package cn.ralneza.android.core.base.logger.entity

data class BaseResponse<D>(
    /**
     * 状态
     */
    val status: Int,
    /**
     * info
     */
    val info: String?,
    /**
     * 服务器返回
     */
    val data: D?)
