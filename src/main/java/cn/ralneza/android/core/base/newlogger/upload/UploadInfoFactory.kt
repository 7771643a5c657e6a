/*
 * Builds the UploadInfo for a log file. The extension and content type fall back to fixed
 * defaults, each checksum becomes null when it cannot be computed, and the key is a date path
 * followed by LogManager.fileKeyPrefix.
 */
package cn.ralneza.android.core.base.newlogger.upload

import android.util.Log
import cn.ralneza.android.core.base.newlogger.api.LogManager
import cn.ralneza.android.core.base.util.ktx.getCrc64UnsignedString
import cn.ralneza.android.core.base.util.ktx.getMd5HexString
import cn.ralneza.android.core.base.util.ktx.getMimeType
import cn.ralneza.jaltetro.android.base.uploader.bean.UploadInfo
import com.blankj.utilcode.util.FileUtils
import com.blankj.utilcode.util.TimeUtils
import java.io.File

object UploadInfoFactory {
    private const val CONTENT_TYPE_LOG = "text/*"
    private const val EXT_LOG = "xlog"
    private const val SPACE_KEY_LOG = "jaltetro-log-client"

    @Throws(GenerateUploadInfoException::class)
    fun generateLogUploadInfo(file: File): UploadInfo {
        val fileExtension = FileUtils.getFileExtension(file)
        // A file with no extension is sent with the extension "xlog".
        val ext = if (fileExtension.isNullOrEmpty()) EXT_LOG else fileExtension
        val mimeType = file.getMimeType()
        var contentType = if (mimeType.isNullOrEmpty()) CONTENT_TYPE_LOG else mimeType
        // Any Throwable is caught here, while the MD5 step below catches only Exception.
        val crc64Sign = try {
            file.getCrc64UnsignedString()
        } catch (e: Throwable) {
            Log.e("UploadInfoFactory", "获取crc64Unsigned 失败 ${e.message}")
            null
        }
        val md5 = try {
            file.getMd5HexString()
        } catch (e: Exception) {
            Log.e("UploadInfoFactory", "获取md5HexString 失败 ${e.message}")
            null
        }
        // The date comes from the current clock, not from the file, so with the prefix "abc" the
        // key takes the form "/yyyy/MM/dd/abc".
        val pathPrefix = "/${TimeUtils.millis2String(System.currentTimeMillis(), "yyyy/MM/dd")}"
        val fileKey = "${pathPrefix}/${LogManager.fileKeyPrefix}"
        return UploadInfo(file, contentType, crc64Sign, md5, SPACE_KEY_LOG, ext, fileKey)
    }
}
