/*
 * Adapts the older version response to IVersionBean. Having this object at all means an update
 * exists.
 */
package com.jaltetro.biz.config_center.bean

/**
 * 版本信息
 */
data class VersionInfoBean(
    val id: Int?,
    val applicationId: Int?,
    val name: String?,
    val remark: String?,
    val platform: String?,
    val channel: String?,
    val updateType: VersionUpdateType?,
    val url: String?,
) : IVersionBean {

    override val desc: String?
        get() = updateType?.dsc

    override val isUpdate: Boolean
        get() = true

    /**
     * Only an updateType value of exactly 1 forces the update. A null type, 0 or 2 gives false.
     */
    override val isForceUpdate: Boolean
        get() = updateType?.value == 1

    override val updateUrl: String?
        get() = url
}
