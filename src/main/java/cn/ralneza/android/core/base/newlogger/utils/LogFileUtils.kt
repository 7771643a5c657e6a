/*
 * Moves, zips, lists and prunes log files across the directories named by LogManager. Finished
 * .xlog files go from the log directory into the uploading directory with an upload_ prefix.
 * zipUploadFiles then bundles them into a timestamped zip and deletes the sources, and
 * moveToUploadFinishDir shifts that zip into the finished directory. Real-time messages are
 * appended to .json files by save, and autoDeleteExpiredFiles prunes the output directories by
 * file age. Failures in the moving and zipping methods are logged or printed and turned into null
 * or no action rather than thrown.
 */
package cn.ralneza.android.core.base.newlogger.utils

import android.util.Log

import cn.ralneza.android.core.base.newlogger.api.LogManager

import com.blankj.utilcode.util.FileUtils
import com.blankj.utilcode.util.ProcessUtils
import com.blankj.utilcode.util.ZipUtils

import java.io.File
import java.io.FileWriter
import java.io.IOException

object LogFileUtils {

    /**
     * Derives a short name from the current process: the text after its last colon, or main when
     * the name has no colon.
     */
    fun getXLogFileName(): String {
        return getSimpleProcessName(ProcessUtils.getCurrentProcessName())
    }

    private fun getSimpleProcessName(pName: String): String {
        return if (pName.contains(":")) {
            // Adding 1 skips the colon itself, so for cn.app:push the index lands on p and the
            // result is push; a name ending in a colon yields an empty string.
            val lastIndex = pName.lastIndexOf(":", pName.length - 1) + 1
            pName.substring(lastIndex)
        } else {
            // 主进程（无冒号名）
            "main"
        }
    }

    /**
     * 移动 Xlog 文件
     */
    fun moveXLogToUploadDir() {
        // Only names ending in .xlog move, each renamed with an upload_ prefix, and the uploading
        // directory is created on access through FileConstants. If the log directory is missing,
        // listFiles gives null and nothing happens.
        try {
            val uploadingDir = FileConstants.uploadIngDir
            val xlogDir = File(LogManager.logPath)
            xlogDir.listFiles()?.forEach {
                if (it.name.endsWith(".xlog")) {
                    FileUtils.move(it, File(uploadingDir, "upload_${it.name}"))
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Zips every .xlog still in the live log directory, without moving or deleting it, into a new
     * millisecond-timestamped zip in the finished directory; failures are only logged.
     */
    private fun zipXlog2UploadFinish() {
        try {
            val outputZipFile = File(FileConstants.uploadFinishDir, "${System.currentTimeMillis()}.zip")
            if (!outputZipFile.exists()) {
                outputZipFile.createNewFile()
            }
            val xlogDir = File(LogManager.logPath)
            val filesToZip = xlogDir.listFiles()?.filter { isXlogFile(it) }
            ZipUtils.zipFiles(filesToZip, outputZipFile)
        } catch (e: Exception) {
            e.message?.let { Log.e("LogFileUtils", "zip .xlog failed $it") }
        }
    }

    /**
     * First snapshots the live .xlog files into the finished directory, then wraps all .zip files
     * there into one more timestamped zip and returns it. Returns null if the directory is missing
     * or any step throws.
     */
    fun getShareZipFiles(): File? {
        try {
            zipXlog2UploadFinish()
            val finishedXLogDir = File(LogManager.uploadFinishedPath)
            if (!finishedXLogDir.exists() || !finishedXLogDir.isDirectory) {
                return null
            }
            // The zip list is taken before createZipFile adds the new output file to this same
            // directory, so the output is not packed into itself.
            val filesToZip = finishedXLogDir.listFiles()?.filter { isZipFile(it) }
            val outputZipFile = createZipFile(LogManager.uploadFinishedPath)
            if (outputZipFile == null) {
                return null
            } else {
                ZipUtils.zipFiles(filesToZip, outputZipFile)
                return outputZipFile
            }
        } catch (e: Exception) {
            e.message?.let { Log.e("LogFileUtils", "get share zip files failed $it") }
        }
        return null

    }

    /**
     * Names the file <current millis>.zip; an existing file with that name is reused as is, and
     * null is returned if creation throws.
     */
    private fun createZipFile(basePath: String): File? {
        try {
            val outputZipFile = File(basePath, "${System.currentTimeMillis()}.zip")
            if (!outputZipFile.exists()) {
                outputZipFile.createNewFile()
            }
            return outputZipFile
        } catch (e: Exception) {
            e.message?.let { Log.e("LogFileUtils", "crreate zip file failed $it") }
        }
        return null

    }

    /**
     * 1. 拿到 ./xlog/upload/uploading目录下所有.xlog
     * 2. 将其打包为.zip
     * 3. 删除 原.xlog
     */
    fun zipUploadFiles(): File? {
        // Returns null when the uploading directory is missing or empty, when zipFiles reports
        // failure, or on any exception.
        try {
            val xlogDir = File(LogManager.uploadIngPath)
            if (!xlogDir.exists() || !xlogDir.isDirectory) {
                Log.d("LogFileUtils", "./xlog/upload/uploading dir not exist")
                return null
            }

            val filesToZip = xlogDir.listFiles()
            if (filesToZip.isNullOrEmpty()) {
                Log.d("LogFileUtils", "./xlog/upload/uploading dir is empty")
                return null
            }

            // The zip is written into the directory it reads from. Because filesToZip was listed
            // earlier and is filtered to .xlog, the new zip is not included, and older zips left
            // there are skipped.
            val outputZipFile = File(FileConstants.uploadIngDir, "${System.currentTimeMillis()}.zip")
            if (!outputZipFile.exists()) {
                outputZipFile.createNewFile()
            }

            if (ZipUtils.zipFiles(filesToZip.filter { isXlogFile(it) }, outputZipFile)) {
                // Deletion runs only after a successful zip, so a failed zip leaves the .xlog
                // sources in place for a later call.
                deleteHasZippedXlogFile()
            } else {
                return null
            }

            return outputZipFile
        } catch (e: Exception) {
            e.message?.let { Log.e("LogFileUtils", "zip .xlog failed $it") }
        }
        return null
    }

    fun moveToUploadFinishDir(sourceZipFile: File) {
        try {
            if (!sourceZipFile.exists()) {
                return
            }
            // Keeps the zip's file name in the finished directory; a missing source is ignored and
            // failures are only logged.
            FileUtils.move(sourceZipFile, File(FileConstants.uploadFinishDir, sourceZipFile.name))
        } catch (e: Exception) {
            e.message?.let { Log.e("LogFileUtils", "move .zip to /upload/uploadfinish failed $it") }
        }

    }


    /**
     * 删除 已打包 过的 Xlog 文件
     */
    private fun deleteHasZippedXlogFile() {
        try {
            val xlogDir = File(LogManager.uploadIngPath)
            if (!xlogDir.exists() || !xlogDir.isDirectory) {
                return
            }

            // Removes every .xlog in the uploading directory; zips and any other files there are
            // left.
            xlogDir.listFiles()?.forEach {
                if (isXlogFile(it)) {
                    FileUtils.delete(it)
                }
            }

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Each call appends msg plus a newline to <fileName>.json in the real-time directory, creating
     * the file if absent, so one file gathers one record per line. Write failures are logged and
     * give null, but close in the finally block can still throw IOException to the caller.
     */
    @Throws(IOException::class)
    fun save(fileName: String, msg: String): File? {
        val file = File(FileConstants.uploadRealTimeDir, "$fileName.json")
        var fw: FileWriter? = null
        try {
            fw = FileWriter(file, true)
            fw.append(msg)
            fw.append("\n")
            fw.flush()

            return file
        } catch (e: Exception) {
            Log.e("LogFileUtils", ">> 保存日志文件失败: ${e.message}")
        } finally {
            fw?.close()
        }
        return null
    }

    /**
     * Returns null only when the uploading directory does not exist; otherwise it returns a
     * possibly empty list of its .zip files.
     */
    fun getUploadingZipFiles(): List<File>? {
        val uploadingDir = File(LogManager.uploadIngPath)
        if (!uploadingDir.exists()) {
            return null
        }

        val files = mutableListOf<File>()
        uploadingDir.listFiles()?.forEach {
            if (isZipFile(it)) {
                files.add(it)
            }
        }

        return files
    }

    /**
     * Returns null when the real-time path is missing or not a directory; otherwise it returns a
     * possibly empty list of its .json files.
     */
    fun getJsonFiles(): List<File>? {
        val jsonDir = File(LogManager.realTimeUploadPath)
        if (!jsonDir.exists() || !jsonDir.isDirectory) {
            return null
        }

        val files = mutableListOf<File>()
        jsonDir.listFiles()?.forEach {
            if (isJsonFile(it)) {
                files.add(it)
            }
        }

        return files
    }

    /**
     * Each check also requires the file to exist, so a file removed after listing is filtered out.
     */
    fun isZipFile(file: File): Boolean = file.exists() && file.name.endsWith(".zip")

    private fun isXlogFile(file: File): Boolean = file.exists() && file.name.endsWith(".xlog")

    private fun isJsonFile(file: File): Boolean = file.exists() && file.name.endsWith(".json")

    /**
     * 自动清除过期文件
     */
    fun autoDeleteExpiredFiles() {
        // Only these three output directories are pruned; the live log directory at
        // LogManager.logPath is not touched here.
        deleteFile(File(LogManager.uploadIngPath))
        deleteFile(File(LogManager.uploadFinishedPath))
        deleteFile(File(LogManager.realTimeUploadPath))
    }

    private fun deleteFile(dirs: File) {
        try {
            if (!dirs.exists() || !dirs.isDirectory) {
                return
            }

            dirs.listFiles()?.forEach {
                // Age is now minus lastModified in milliseconds. If maxAliveTime were 86400000, a
                // file last changed 90000000 ms ago would be deleted and one changed 80000000 ms
                // ago kept. Subdirectories are never removed.
                if (it.isFile && (System.currentTimeMillis() - it.lastModified()> LogManager.maxAliveTime)) {
                    FileUtils.delete(it)
                }
            }
        } catch (e: Exception) {
            Log.d("LogFileUtils", "auto delete expired file failed")
        }
    }
}
