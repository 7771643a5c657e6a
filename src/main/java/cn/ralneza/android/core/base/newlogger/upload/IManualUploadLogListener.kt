/*
 * Callbacks that report, by file path, whether a manual upload succeeded or failed.
 */
package cn.ralneza.android.core.base.newlogger.upload

interface IManualUploadLogListener {

    fun notifyUploadSuccess(filePath: String)

    fun notifyUploadFailed(filePath: String)
}
