package cn.ralneza.jaltetro.android.base.uploader.bean

import androidx.annotation.Keep

/**
 * 上传响应头结构体
 * */
@Keep
data class UploadRespHeader(
    /**
     * 上传响应头，包含 TOS 返回的 CRC64 校验值。
     * */
    val crc64ecma: String?
) {
}
