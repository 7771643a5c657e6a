/*
 * Describes a mutable file to upload, where both checksums and the key prefix may be absent.
 */
package cn.ralneza.jaltetro.android.base.uploader.bean

import java.io.File

data class UploadInfo(
    var file: File,
    var mimeContentType: String,
    var crc64: String?,
    var md5Hex: String?,
    var spaceKey: String,
    var ext: String,
    var fileKeyPrefix: String? = null
) {
}
