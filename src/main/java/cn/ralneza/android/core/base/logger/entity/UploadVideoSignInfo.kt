/*
 * Holds direct-upload credentials for video: key id, policy, signature, directory, host and
 * expiry, each nullable.
 */
package cn.ralneza.android.core.base.logger.entity

data class UploadVideoSignInfo(
    val directUploadInfo: Result?,
) {
    data class Result(
        val ossAccessKeyId: String?,
        val policy: String?,
        val signature: String?,
        val dir: String?,
        val host: String?,
        val expire: String?,
    )
}
