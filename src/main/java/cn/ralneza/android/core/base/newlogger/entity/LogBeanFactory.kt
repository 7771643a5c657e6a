/*
 * Builds LogBean records of three kinds: serialized API requests, serialized file requests and
 * tagged general messages. Each public builder picks a type string and passes to createLogBean,
 * which adds a random UUID, the current time, app version details, device details and LogManager's
 * device id.
 */
package cn.ralneza.android.core.base.newlogger.entity

import cn.ralneza.android.core.base.newlogger.api.LogManager

import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.DeviceUtils
import com.blankj.utilcode.util.GsonUtils

import java.util.UUID

import cn.ralneza.android.core.base.util.deviceutils.DeviceUtils as RalnezaDeviceUtils

object LogBeanFactory {

    /**
     * These strings become LogBean.type and tell readers which content format to expect.
     */
    private const val LOG_TYPE_API_REQUEST = "apiRequest"
    private const val LOG_TYPE_FILE_REQUEST = "fileRequest"
    private const val LOG_TYPE_GENERAL = "generalLog"

    fun createApiRequest(apiRequestInfo: ApiRequestInfo, logPriority: String = LOG_LEVEL_INFO): LogBean {
        // The request info is stored as a JSON string and the tag is left empty.
        val content: String = GsonUtils.toJson(apiRequestInfo)
        return createLogBean(LOG_TYPE_API_REQUEST, "", content, logPriority)
    }

    fun createFileRequest(fileRequestInfo: FileRequestInfo, logPriority: String = LOG_LEVEL_INFO) : LogBean {
        val content: String = GsonUtils.toJson(fileRequestInfo)
        return createLogBean(LOG_TYPE_FILE_REQUEST, "", content, logPriority)
    }

    /**
     * Unlike the request builders, there is no default priority here, and the caller's tag is
     * kept.
     */
    fun createGeneralLog(tag: String, content: String, logPriority: String): LogBean {
        return createLogBean(LOG_TYPE_GENERAL, tag, content, logPriority)
    }


    private fun createLogBean(
        type: String,
        tag: String,
        content: String,
        logPriority: String
    ): LogBean {
        val uuid: String = UUID.randomUUID().toString()
        val appId: String = AppUtils.getAppPackageName()
        val logTime: Long = System.currentTimeMillis()
        val clientVersion: String = AppUtils.getAppVersionName()
        val clientVersionCode: String = AppUtils.getAppVersionCode().toString()
        // This is read on each call, so a log takes whatever device id LogManager holds at that
        // moment.
        val deviceId: String = LogManager.deviceId
        val deviceModel: String = DeviceUtils.getManufacturer() + " " + DeviceUtils.getModel()
        val deviceOS: String = RalnezaDeviceUtils.getSystemName()
        val deviceOSVersion: String = RalnezaDeviceUtils.getSystemVersion()
        // The arguments are positional and must follow LogBean's constructor order; clientType is
        // omitted, so it keeps its default "App".
        return LogBean(
            uuid,
            appId,
            logPriority,
            logTime,
            clientVersion,
            clientVersionCode,
            deviceId,
            deviceModel,
            deviceOS,
            deviceOSVersion,
            type,
            content,
            tag,
        )
    }


}
