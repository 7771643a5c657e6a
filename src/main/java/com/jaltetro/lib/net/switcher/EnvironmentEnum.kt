/*
 * Integer codes for the environments that switchers store and match in getUrl.
 */
package com.jaltetro.lib.net.switcher

object EnvironmentEnum {
    const val ENVIRONMENT_TYPE_RELEASE = 0 // 线上环境

    const val ENVIRONMENT_TYPE_FAT = 1 // 测试环境

    const val ENVIRONMENT_TYPE_DEV = 2 // 开发环境

    const val ENVIRONMENT_TYPE_UAT = 3 // 预发布环境
}
