package com.jaltetro.biz.config_center.bean

/**
 * 配置中心接口返回的外层数据：code 为 SUCCESS 时成功，data 为业务数据
 */
data class ConfigResponseBean<T>(
    val code: String?,
    val data: T?,
    val message: String?
) {
    fun isSuccess() = "SUCCESS" == code
}
