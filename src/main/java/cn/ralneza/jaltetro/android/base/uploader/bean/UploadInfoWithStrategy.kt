/*
 * Bundles upload info with a target URL, a check flag, and optional form, put and checksum-header
 * settings.
 */
package cn.ralneza.jaltetro.android.base.uploader.bean

data class UploadInfoWithStrategy(
    val uploadInfo: UploadInfo,
    val objectStorageUrl: String,
    val needCheck: Boolean,
    val formUploadBean: FormUploadBean?,
    val putUploadBean:PutUploadBean?,
    val crc64HeaderKey: String?
)
