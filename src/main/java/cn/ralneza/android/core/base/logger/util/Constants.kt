/*
 * Holds two constant endpoint strings for getting upload signatures, one for log records and one
 * for log files.
 */
package cn.ralneza.android.core.base.logger.util

/**
 * 常量
 */
object Constants {
    const val AliYunLogUploadSign: String = "https://portal.example/api/common/portal/aliyunLogUploadSign"
    const val AliYunLogFileUploadSign: String = "https://portal.example/api/common/portal/aliyunLogFileUploadSign"
}
