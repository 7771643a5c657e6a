package cn.ralneza.jaltetro.android.base.uploader.bean

import androidx.annotation.Keep

/**
 * 文件上传进度回调数据对象
 * @property current 已传字节数
 * @property total   文件总大小
 */
@Keep
data class UploadProgress(
    val current: Long,
    val total: Long,
)
