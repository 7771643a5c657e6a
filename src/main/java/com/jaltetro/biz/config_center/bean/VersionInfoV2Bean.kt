/*
 * Adapts the checkUpdate response to IVersionBean, hiding its nullable raw fields.
 */
package com.jaltetro.biz.config_center.bean

/**
 * 版本信息
 */
data class VersionInfoV2Bean(
    private val update: Boolean?,
    private val resourceUrl: String?,
    private val forceUpdate: Boolean?,
    private val message: String?,
    val clearList: List<String>,
    val version: String?,
) : IVersionBean {

    override val desc: String?
        get() = message

    /**
     * Comparing with true turns null into false, so a missing update flag means no update.
     */
    override val isUpdate: Boolean
        get() = update == true

    override val isForceUpdate: Boolean
        get() = forceUpdate == true

    override val updateUrl: String?
        get() = resourceUrl
}
