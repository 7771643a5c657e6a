package cn.ralneza.jaltetro.android.base.uploader.bean

import androidx.annotation.Keep
import java.io.File

/**
 * @property ralnezaPath   文件上传成功后 URL 地址
 * @property file         已上传成功的文件，避免外部移除文件后，无法找到已上传成功的文件
 */
@Keep
data class UploadResult(
    val ralnezaPath: String,
    val file: File
)
