/*
 * Gives access to a "Log" directory under the app's internal files path and to two lock files
 * inside it. Each getter creates its directory or file if it is missing and then returns the same
 * File object.
 */
package cn.ralneza.android.core.base.logger.util

import com.blankj.utilcode.util.PathUtils

import java.io.File
import java.io.IOException

/**
 * 日志文件管理
 */
object FileConstants {

    private val logDirFile: File = File(PathUtils.getInternalAppFilesPath() + File.separator + "Log")
    /**
     * Building this through the logDir getter creates the directory while the object initializes,
     * which depends on logDirFile being declared first.
     */
    private val saveLockFile: File = File(logDir, ".lock")
    private val uploadLockFile: File = File(logDir, ".lock2")

    /**
     * 本地日志存储路径
     */
    val logDir: File
        get() {
            if (!logDirFile.exists()) {
                logDirFile.mkdirs()
            }
            return logDirFile
        }

    val logSaveLockFile: File
        @Throws(IOException::class)
        get() {
            if (!saveLockFile.exists()) {
                // The boolean result is ignored, so a file created in the meantime by another
                // caller is not treated as an error.
                saveLockFile.createNewFile()
            }
            return saveLockFile
        }

    val logUploadLockFile: File
        @Throws(IOException::class)
        get() {
            if (!uploadLockFile.exists()) {
                uploadLockFile.createNewFile()
            }
            return uploadLockFile
        }
}
