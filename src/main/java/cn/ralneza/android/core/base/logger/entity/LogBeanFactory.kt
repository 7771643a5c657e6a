/*
 * Builds LogBean records for upload, each pairing a fixed type tag with a content string.
 * Structured request infos are turned into JSON with GsonUtils. The two user-flow builders first
 * wrap the caller's text in a ClientUserFlowInfo with an operation type and then serialize it.
 * General logs keep the caller's text unchanged.
 */
package cn.ralneza.android.core.base.logger.entity

import cn.ralneza.android.core.base.logger.entity.content.ApiRequestInfo
import cn.ralneza.android.core.base.logger.entity.content.ClientUserFlowInfo
import cn.ralneza.android.core.base.logger.entity.content.FileRequestInfo
import com.blankj.utilcode.util.GsonUtils

/**
 * 上报日志扩展类
 */
object LogBeanFactory {
    /**
     * 调试log
     */
    const val LOG_LEVEL_DEBUG = "DEBUG"
    const val LOG_LEVEL_INFO = "INFO"
    const val LOG_LEVEL_WARN = "WARN"
    const val LOG_LEVEL_ERROR = "ERROR"
    const val LOG_LEVEL_FATAL = "FATAL"

    /**
     * 日志头
     */
    // 一般日志
    const val LOG_TYPE_GENERAL = "generalLog"
    // 设备信息日志
    const val LOG_TYPE_CLIENT_INFO = "clientInfo"
    // 页面请求日志
    const val LOG_TYPE_PAGE_REQUEST = "pageRequest"
    // 接口请求日志
    const val LOG_TYPE_API_REQUEST = "apiRequest"
    // 用户上传文件请求日志
    const val LOG_TYPE_FILE_REQUEST = "fileRequest"
    // 用户操作埋点
    const val LOG_TYPE_CLIENT_USER_FLOW = "clientUserFlow"

    /**
     * 生成上报接口
     */
    fun createApiRequest(apiRequestInfo: ApiRequestInfo): LogBean {
        // The info object is serialized to a JSON string, so content is read according to type.
        return LogBean(type = LOG_TYPE_API_REQUEST, content = GsonUtils.toJson(apiRequestInfo))
    }

    /**
     * 生成上传文件
     */
    fun createFileRequest(fileRequestInfo: FileRequestInfo): LogBean {
        return LogBean(type = LOG_TYPE_FILE_REQUEST, content = GsonUtils.toJson(fileRequestInfo))
    }

    /**
     * 生成用户埋点上报
     */
    fun createUserFlowPageEnter(content: String): LogBean {
        // The caller's text becomes the operateContent field inside the JSON, so it is stored as
        // an escaped string value and not merged into the JSON structure.
        return LogBean(type = LOG_TYPE_CLIENT_USER_FLOW, content = GsonUtils.toJson(
            ClientUserFlowInfo(
                operateType = ClientUserFlowInfo.TYPE_PAGE_ENTER, operateContent = content
            )
        ))
    }

    /**
     * 生成用户埋点上报
     */
    fun createUserFlowClick(content: String): LogBean {
        // Differs from the page-enter builder only in using TYPE_CLICK as the operation type.
        return LogBean(type = LOG_TYPE_CLIENT_USER_FLOW, content = GsonUtils.toJson(
            ClientUserFlowInfo(
                operateType = ClientUserFlowInfo.TYPE_CLICK, operateContent = content
            )
        ))
    }

    /**
     * 生成上报常规日志
     */
    fun createGeneralLog(content: String): LogBean {
        // Content is passed through unchanged, so a reader must not assume this type holds JSON.
        return LogBean(type = LOG_TYPE_GENERAL, content = content)
    }
}
