package com.jaltetro.biz.config_center.bean

/**
 * 配置图片信息
 */
data class ConfigPictureBean(
    val uid: String?,
    val url: String?,
    val type: String?,
    val status: String?
)
