package cn.ralneza.android.core.base.newlogger.entity

/**
 * 日志数据Bean
 * 支持类型：Api请求信息、文件请求信息、通用Log
 */
data class LogBean(
    // 日志Uuid
    var id: String,
    // App包名
    var appId: String,
    // 日志优先级
    var level: String,
    // 发生时间
    var time: Long,
    // App VersionName
    var clientVersion: String,
    // App VersionCode
    var clientVersionCode: String,
    // 设备ID
    var deviceId: String,
    // 设备型号
    var deviceModel: String,
    // 设备操作系统
    var deviceOS: String,
    // 设备操作系统版本
    var deviceOSVersion: String,
    // 日志数据类型
    var type: String,
    // 日志主内容信息
    var content: String,
    // 用于记录标签
    var tag: String,
    // 客户端类型，默认是App
    var clientType: String = "App",
)
