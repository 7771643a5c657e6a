/*
 * Header names for the common request headers. All are lowercase, so they match the keys that the
 * interceptor lowercases, and request-supplied headers can override defaults.
 */
package com.jaltetro.lib.net.constant

/**
 * HEAD_PRODUCT_SECRET_KEY only feeds the signature: the interceptor removes it from the map before
 * sending, so just HEAD_SIGN reaches the server.
 */
object JoJoHeaderConstants {

    //产品渠道
    const val HEAD_APP_CHANNEL = "tm-useragent-appchannel"
    //用户登录token
    const val HEAD_APP_USER_AUTH_TOKEN = "tm-useragent-appuserauthtoken"
    //第三方用户ID
    const val HEAD_THIRD_PARTY_ID = "tm-useragent-thirdpartyid"
    //Application Version (App Version Code)
    const val HEAD_APP_IDENTITY_VERSION = "tm-useragent-appidentityversion"
    //App的包名
    const val HEAD_PACKAGE_NAME = "tm-useragent-appbundleidentifier"
    //操作系统
    const val HEAD_DEVICE_OS = "tm-useragent-deviceos"
    //机型，例如 VIVO v1813BT
    const val HEAD_DEVICE_MODEL = "tm-useragent-devicemodel"
    //操作系统版本，sdk版本
    const val HEAD_DEVICE_OS_VERSION = "tm-useragent-deviceosversion"
    //设备唯一标识
    const val HEAD_DEVICE_UNIQUE_IDENTIFIER = "tm-useragent-deviceuniqueidentifier"
    // 客户端版本
    const val HEAD_PRODUCT_VERSION = "tm-useragent-productversion"
    //当前user-agent字符串
    const val HEAD_USER_AGENT = "tm-useragent-ua"
    //用于生成请求校验标识
    const val HEAD_PRODUCT_KEY = "tm-useragent-productkey"
    //用于生成请求校验标识
    const val HEAD_PRODUCT_SECRET_KEY = "tm-useragent-productsecretkey"
    //用于校验请求的有效性
    const val HEAD_SIGN = "tm-application-identifying"
    //设备信息，例如 DEVICE_ID（设备唯一标识）
    const val HEAD_DEVICE_INFO = "tm-useragent-deviceinfo"
}
