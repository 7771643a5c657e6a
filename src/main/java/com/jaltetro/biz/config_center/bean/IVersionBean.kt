/*
 * Common view of an update-check result from either response format.
 */
package com.jaltetro.biz.config_center.bean

interface IVersionBean {

    val desc: String?

    val isUpdate: Boolean

    val isForceUpdate: Boolean

    val updateUrl: String?
}
