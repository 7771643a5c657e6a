/*
 * Holds upload signature data under a nullable result whose fields are all nullable, so each must
 * be checked before use.
 */
package cn.ralneza.android.core.base.logger.entity

data class UploadSignInfo(
    val result: Result?,
) {
    data class Result(
        val accessKeyId: String?,
        val policy: String?,
        val sign: String?,
        val key: String?,
        val requestUrl: String?,
        val gmtDate: String?,
    )
}
