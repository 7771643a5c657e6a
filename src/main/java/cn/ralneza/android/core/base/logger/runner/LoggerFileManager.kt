/*
 * Appends log lines to a local file and uploads the log files that have built up, with each job
 * guarded by its own lock file. save waits for its lock, checks free space and appends one line.
 * upload tries its lock without waiting and renames the current log file to a timestamped .tmp
 * name, so later saves start a fresh file. It then signs and posts every .tmp file in the
 * directory, deleting each one that uploads. The upload lock stays held until the upload stream
 * completes or fails.
 */
package cn.ralneza.android.core.base.logger.runner

import android.annotation.SuppressLint
import android.text.format.Formatter
import cn.ralneza.android.core.base.logger.entity.UploadSignFileWrapper
import cn.ralneza.android.core.base.logger.network.NetworkClient
import com.blankj.utilcode.util.FileUtils
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.Utils
import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers
import java.io.File
import java.io.FileOutputStream
import java.io.FileWriter
import java.nio.channels.FileLock
import retrofit2.HttpException

/**
 * upload renames logFile into logDir and then scans logDir for .tmp files, so the pending files
 * all live in logDir.
 */
class LoggerFileManager(
    private val logDir: File,
    private val logSaveLockFile: File,
    private val logUploadLockFile: File,
    val logFile: File
) {

    fun save(msg: String) {
        val lockFileChannel = FileOutputStream(logSaveLockFile).channel
        val lock = try {
            // lock() blocks until the holder releases the lock; if it throws, the message is
            // dropped and nothing is written.
            lockFileChannel.lock()
        } catch (e: Exception) {
            e.printStackTrace()
            null
        } ?: return
        LogUtils.d(">> 开始写日志，已经拿到文件锁。")
        // Free space is counted in decimal megabytes, e.g. 250,000,000 bytes gives 250, and
        // anything below 100 drops the message.
        val megabytes = (logDir.freeSpace / 1000000L)
        LogUtils.d(
            ">> 保存日志文件，当前目录剩余空间 " + Formatter.formatFileSize(
                Utils.getApp(),
                logDir.freeSpace
            ) + ", " + megabytes + " MB"
        )
        if (megabytes < 100L) {
            lock.release()
            lockFileChannel.close()
            return
        }
        var writer: FileWriter? = null
        try {
            writer = FileWriter(logFile, true)
            writer.append(msg)
            // The CRLF ends each message so that every record sits on its own line.
            writer.append("\r\n")
            writer.flush()
        } catch (e: Exception) {
            LogUtils.e(">> 保存日志文件失败: " + e.message)
        } finally {
            writer?.apply {
                try {
                    close()
                } catch (_: Exception) {
                }
            }
        }
        lock.release()
        lockFileChannel.close()
    }

    @SuppressLint("CheckResult")
    fun upload() {
        val lockFileChannel = FileOutputStream(logUploadLockFile).channel
        var lock: FileLock?
        try {
            // tryLock returns at once, with null when the lock is already taken, so a second
            // upload is skipped rather than queued.
            lock = lockFileChannel.tryLock()
        } catch (e: Exception) {
            e.printStackTrace()
            lock = null
        }
        if (lock == null) {
            lockFileChannel.close()
            return
        }
        LogUtils.d(">> 开始上传，已经拿到文件锁")
        if (logFile.exists()) {
            // Renaming detaches the file from save before it is uploaded; a save that runs
            // afterwards creates a new logFile.
            FileUtils.move(logFile, File(logDir, "x.log." + System.currentTimeMillis() + ".tmp"))
        }
        // The scan also picks up .tmp files left over from earlier failed uploads.
        val logFiles = logDir.listFiles { _, name ->
            name.endsWith(".tmp")
        }!!

        val fileLock = lock
        // Each file gets its own signature request, and flatMap lets these run together, so files
        // can finish in any order.
        Observable.fromArray(*logFiles)
            .map { logFile ->
                LogUtils.d(">> 开始上传: ${logFile.absolutePath}")
                logFile
            }
            .flatMap { logFile ->
                NetworkClient.getInstance().ossApi.aliyunLogFileUploadSign().map { sign ->
                    UploadSignFileWrapper(sign.data, logFile)
                }
            }
            .flatMap {
                it.sign?.let { uploadSign ->
                    NetworkClient.getInstance().ossApi.upload(
                        uploadSign.result?.requestUrl,
                        NetworkClient.getInstance().createUploadRequestBody(uploadSign, it.file)
                    ).map { response -> if (response.isSuccessful) it.file else throw HttpException(response) }
                } ?: throw RuntimeException("未拿到上传签名")
            }
            .map { logFile ->
                LogUtils.d("<< 上传成功: ${logFile.absolutePath}")
                // A file is deleted only after its post succeeded.
                logFile.delete()
            }
            .subscribeOn(Schedulers.io())
            .subscribe({

            }, {
                // The error and complete callbacks both release the lock; with no .tmp files the
                // stream completes at once and the lock is freed straight away.
                LogUtils.e("<< 上传失败: ${it.message}。释放文件锁")
                fileLock?.let { lock ->
                    try {
                        lock.release()
                        lockFileChannel.close()
                    } catch (ignore: Exception) {
                    }
                }
            }, {
                LogUtils.d("<< 上传结束，释放文件锁")
                fileLock?.let { lock ->
                    try {
                        lock.release()
                        lockFileChannel.close()
                    } catch (ignore: Exception) {
                    }
                }
            })
    }
}
