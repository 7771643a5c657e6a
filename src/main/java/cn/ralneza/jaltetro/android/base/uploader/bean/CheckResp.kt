/*
 * Checksum check result carrying whether it matched and an object storage URL.
 */
package cn.ralneza.jaltetro.android.base.uploader.bean

data class CheckResp(
    val checksumMatch: Boolean?,
    val objectStorageUrl: String?
)
