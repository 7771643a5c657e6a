package com.jaltetro.biz.config_center.bean

/**
 * 版本 updateType 数据
 */
data class VersionUpdateType(
    val name: String?,
    val value: Int?,
    val dsc: String?
)
