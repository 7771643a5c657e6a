package cn.ralneza.jaltetro.android.base.uploader.bean

import androidx.annotation.Keep

/**
 * 上报策略列表子项结构体
 * */
@Keep
data class UploadPolicyItem(

    /**
     * 表单上传协议上传策略，当 strategy 为 Form 时返回，strategy 为其他时不返回。
     * 推荐客户端在拿到该策略后，按照先域名后路径的顺序解析。
     * */
    val formUploadPolicy: FormUploadPolicy?,

    /**
     * 预签名地址上传协议上传策略，当 strategy 为 PreSignedUrl 时返回，strategy 为其他时不返回。
     * 推荐客户端在拿到该策略后，按照先域名后路径的顺序解析。
     * */
    val preSignedUrlUploadPolicy: PreSignedUrlUploadPolicy?,

    /**
     * 文件存放到 TOS 之后，对外的访问地址。
     * */
    val previewUrl: String?,

    /**
     * 上传响应头，包含 TOS 返回的 CRC64 校验值。
     * */
    val uploadRespHeader: UploadRespHeader?
) {
}
