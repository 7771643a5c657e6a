package cn.ralneza.android.core.base.logger.entity.content

/**
 * Every field defaults to null and takes any string. Nothing checks the formats listed below, so
 * readers must accept nulls and other text.
 */
data class ClientInfo(

    /**
     * 客户端实例来源：Web、iOS、Android 等
     */
    var clientType: String? = null,

    /**
     * 设备类型及版本：
     * ## Android
     * android
     *
     * ## iOS
     * iPhone 11
     *
     * ## 微信小程序：
     * android / iOS
     */
    var deviceOS: String? = null,

    /**
     * 设备操作系统版本：Android 10、iOS 14
     */
    var deviceOSVersion: String? = null,

    /**
     * 客户端实例的版本：
     *
     * ## Android & iOS
     * 1.0.1(1)：{versionName}({versionCode}) & 1.0.1：{Info.plist CFBundleVersion} ({Info.plist CFBundleShortVersionString})
     */
    var clientVersion: String? = null,

    /**
     * 详细的设备信息
     * ## Android
     * Build.MODEL
     */
    var detailInfo: String? = null
)
