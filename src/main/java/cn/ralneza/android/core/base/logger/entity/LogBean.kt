package cn.ralneza.android.core.base.logger.entity

import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.DeviceUtils

/**
 * 请求的body
 */
data class LogBean(
    //日志等级
    var level: String = "INFO",
    //日志打印当前时间戳 毫秒
    var time: Long = System.currentTimeMillis(),
    //客户端类型
    var clientType: String = "app",
    //客户端版本
    var clientVersion: String = AppUtils.getAppVersionName(),
    //客户端版本code
    var clientVersionCode: String = AppUtils.getAppVersionCode().toString(),
    //device id
    var deviceId: String? = null,
    //手机型号
    var deviceModel: String = "${DeviceUtils.getManufacturer()} ${DeviceUtils.getModel()}",
    //系统
    var deviceOS: String = "Android ${DeviceUtils.getSDKVersionName()}",
    //系统版本
    var deviceOSVersion: String = DeviceUtils.getSDKVersionCode().toString(),
    //客户端用户id
    var userId: Long? = null,
    //日志类型
    var type: String,
    //客户端埋点code
    var tag: String? = null,
    //日志打印内容
    var content: String? = null
)
