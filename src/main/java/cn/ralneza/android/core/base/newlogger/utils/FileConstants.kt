/*
 * Builds the log upload directory handles from LogManager paths once, when the object is first
 * used, and hands each out through a getter that recreates the directory if it is missing.
 */
package cn.ralneza.android.core.base.newlogger.utils

import cn.ralneza.android.core.base.newlogger.api.LogManager

import java.io.File

object FileConstants {

    private val uploadDirFile = File(LogManager.uploadPath)
    private val uploadIngDirFile = File(LogManager.uploadIngPath)
    private val uploadFinishDirFile = File(LogManager.uploadFinishedPath)
    private val uploadRealTimeDirFile = File(LogManager.realTimeUploadPath)

    val uploadDir: File get() = getFile(uploadDirFile)
    val uploadIngDir: File get() = getFile(uploadIngDirFile)
    val uploadFinishDir: File get() = getFile(uploadFinishDirFile)
    val uploadRealTimeDir: File get() = getFile(uploadRealTimeDirFile)

    /**
     * mkdirs failure is ignored, so callers can still receive a File for a directory that does not
     * exist.
     */
    private fun getFile(file: File): File {
        if (!file.exists()) {
            file.mkdirs()
        }
        return file
    }

}
