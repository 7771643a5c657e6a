package cn.ralneza.jaltetro.android.base.uploader.bean

import androidx.annotation.Keep

/**
 * 获取上传策略接口返回的信息结构体
 * */
@Keep
data class UploadStrategyInfo(

    /**
     * 对象存储地址
     * */
    val objectStorageUrl: String?,

    /**
     * 是否需要后续调用上传校验接口，取值如下：
     * 0：不需要
     * 1：需要
     * */
    val requireCheckConsistency: Int?,

    /**
     * 上报策略列表结构体，对应的功能描述如下：
     * 推荐客户端在拿到该策略后，按照先域名后路径的顺序解析。
     *
     * */
    val uploadPolicyItemList: List<UploadPolicyItem>?,
) {
}
