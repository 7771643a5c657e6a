/*
 * Runs log saving and log uploading off the caller's thread. loggerSave and loggerUpload wrap
 * their argument in a Message tagged WHAT_SAVE_FILE or WHAT_UPLOAD_FILE, and onHandleMessage sends
 * it on to saveFile or uploadFile. Saving writes each string under a file name taken from a
 * creation timestamp, which is renewed only when needCreateNewRealTimeLogFile is set. Uploading
 * runs only in the main process: it moves the xlog files, restarts logging, zips the files and
 * sends each zip through the shared LogUploader.
 */
package cn.ralneza.android.core.base.newlogger.runner

import android.os.Message
import cn.ralneza.android.core.base.newlogger.api.LogManager
import cn.ralneza.android.core.base.newlogger.asnyc.AsyncModel
import cn.ralneza.android.core.base.newlogger.upload.IAutoUploadLogListener
import cn.ralneza.android.core.base.newlogger.upload.LogUploader
import cn.ralneza.android.core.base.newlogger.utils.LogFileUtils
import cn.ralneza.jaltetro.android.base.uploader.bean.UploadProgress
import com.blankj.utilcode.util.FileUtils
import com.blankj.utilcode.util.ProcessUtils
import java.io.File
import okhttp3.OkHttpClient

/**
 * 异步操作，1. log写文件，2. log上传
 */
class LoggerRunner(okHttpClient: OkHttpClient? = null) :
        AsyncModel(LoggerRunner::class.java.simpleName) {

    companion object {
        /**
         * 保存实时log目标文件
         */
        const val WHAT_SAVE_FILE = 1

        /**
         * 上传目标文件
         */
        const val WHAT_UPLOAD_FILE = 2
    }

    init {
        // 一定需要start，否则无法执行异步相关操作
        start()
    }

    private val logUploader = LogUploader(okHttpClient)

    /**
     * 保存log
     */
    fun loggerSave(log: String) {
        // When asyncHandler is null, the log string is dropped without any error.
        asyncHandler?.let {
            val msg: Message = Message.obtain()
            msg.obj = log
            msg.what = WHAT_SAVE_FILE
            it.sendMessage(msg)
        }
    }

    /**
     * 上传log
     */
    fun loggerUpload(autoUploadLogListener: IAutoUploadLogListener) {
        asyncHandler?.let {
            val msg: Message = Message.obtain()
            msg.obj = autoUploadLogListener
            msg.what = WHAT_UPLOAD_FILE
            it.sendMessage(msg)
        }
    }

    /**
     * Messages with any other what value are ignored, and an exception from saving or uploading is
     * printed instead of being thrown out of the handler.
     */
    override fun onHandleMessage(msg: Message?) {
        try {
            msg?.let {
                when (it.what) {
                    WHAT_SAVE_FILE -> saveFile(it)
                    WHAT_UPLOAD_FILE -> uploadFile(it)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * A JSON file is deleted only after its upload succeeds, so a failed file stays on disk for
     * the next call.
     */
    override fun uploadRealTimeFile() {
        val jsonFiles = LogFileUtils.getJsonFiles()
        jsonFiles?.let { list ->
            list.forEach { file ->
                uploadJsonFile(file)
            }
        }
    }

    private fun uploadJsonFile(jsonFile: File) {
        logUploader.uploadLogFile(jsonFile, object : IAutoUploadLogListener {
            override fun success() {
                FileUtils.delete(jsonFile)
            }

            override fun update(uploadProgress: UploadProgress) {
            }

            override fun failure(filePath: String, errorMessage: String?) {

            }
        })
    }

    private fun saveFile(msg: Message) {
        val obj = msg.obj ?: return
        if (obj !is String) return

        // The timestamp changes only when the flag is set, so later saves reuse the same name;
        // with the flag set and the clock at 5000 ms, the file is named "5000" until the flag is
        // set again.
        if (needCreateNewRealTimeLogFile) {
            currRealTimeLogFileCreateTime = System.currentTimeMillis()
        }
        val fileName = currRealTimeLogFileCreateTime.toString()
        LogFileUtils.save(fileName, obj)
        needCreateNewRealTimeLogFile = false
    }

    /**
     * 注意：只上传Main Process的log
     */
    private fun uploadFile(msg: Message) {
        val obj = msg.obj
        if (obj !is IAutoUploadLogListener) return

        // 只有Main Process 才能执行日志上传操作
        if (!ProcessUtils.isMainProcess()) return

        // 1、搬运xlog文件至upload文件夹下
        LogFileUtils.moveXLogToUploadDir()

        // 2、关闭当前log，重新初始化并开启log
        LogManager.closeLog()
        LogManager.initAndOpenLog()

        // 3、压缩upload文件夹内的log文件
        LogFileUtils.zipUploadFiles()

        // 4、上传zip文件
        val uploadingZipFiles: List<File>? = LogFileUtils.getUploadingZipFiles()
        // Every zip is sent with the same listener, so the listener gets one set of callbacks for
        // each zip.
        uploadingZipFiles?.also {list ->
            list.forEach {
                logUploader.uploadLogFile(it, obj)
            }
        }
    }
}
