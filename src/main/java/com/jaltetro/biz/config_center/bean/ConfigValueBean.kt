package com.jaltetro.biz.config_center.bean

/**
 * 配置项的值
 */
data class ConfigValueBean<T>(
    val configValue: T?,
    val name: String?,
    val configKey: String?
)
