/*
 * Wraps a nullable list of CheckResp entries, so null and empty are distinct.
 */
package cn.ralneza.jaltetro.android.base.uploader.bean

data class UploadCheckResult(val checkRespList: List<CheckResp>?)
