/*
 * Queues log records onto the AsyncModel handler and handles them in onHandleMessage. A record
 * sent for upload is posted as JSON through a signed PUT. If that upload fails, the record is
 * saved to the log file instead. Saving a record triggers a file upload when it is forced or when
 * the file holds enough lines. When the handler becomes ready, it asks for a file upload straight
 * away, which sends any files left over.
 */
package cn.ralneza.android.core.base.logger.runner

import android.annotation.SuppressLint
import android.os.Message
import cn.ralneza.android.core.base.logger.asnyc.AsyncModel
import cn.ralneza.android.core.base.logger.entity.LogBean
import cn.ralneza.android.core.base.logger.network.NetworkClient
import cn.ralneza.android.core.base.logger.util.FileConstants
import cn.ralneza.android.core.base.util.ktx.getTotalLines
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.ProcessUtils
import java.io.File

class LoggerRunner constructor(private val logFileManager: LoggerFileManager) :
    AsyncModel(LoggerRunner::class.java.simpleName) {

    companion object {
        const val WHAT_SAVE_FILE = 1
        const val WHAT_UPLOAD_FILE = 2
        const val WHAT_UPLOAD_LOG = 4

        /**
         * Line count at or above which a save triggers a file upload.
         */
        const val LOGGER_MAX_LINE = 30
    }

    constructor() : this(
        LoggerFileManager(
            FileConstants.logDir,
            FileConstants.logSaveLockFile,
            FileConstants.logUploadLockFile,
            File(FileConstants.logDir, "x.log")
        )
    )

    fun loggerUpload(log: LogBean) {
        asyncHandler.sendMessage(Message.obtain().also {
            it.obj = log
            it.what = WHAT_UPLOAD_LOG
        })
    }

    fun loggerSave(log: LogBean, force: Boolean = false) {
        asyncHandler.sendMessage(Message.obtain().also {
            it.obj = log
            // arg1 carries the force flag, because obj already holds the record.
            it.arg1 = if (force) 1 else 0
            it.what = WHAT_SAVE_FILE
        })
    }

    private fun loggerUpload() {
        //不延时
        asyncHandler.sendEmptyMessage(WHAT_UPLOAD_FILE)
    }

    override fun onHandleMessage(msg: Message?) {
        try {
            msg ?: return
            when (msg.what) {
                WHAT_SAVE_FILE -> saveFile(msg)
                WHAT_UPLOAD_FILE -> uploadFile()
                WHAT_UPLOAD_LOG -> upload(msg)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onPrepared() {
        super.onPrepared()
        loggerUpload()
    }

    private fun saveFile(msg: Message) {
        val log = msg.obj ?: return
        logFileManager.save(GsonUtils.toJson(log))
        val totalLines = logFileManager.logFile.getTotalLines()
        // For example, a file with 29 lines triggers no upload unless force is set, while 30 lines
        // does.
        if (msg.arg1 == 1 || totalLines >= LOGGER_MAX_LINE){
            loggerUpload()
        }
    }

    @SuppressLint("CheckResult")
    private fun upload(msg: Message) {
        val log = msg.obj ?: return
        if (log !is LogBean) {
            return
        }
        // If any signature field is null, it is passed as null into uploadLog.
        NetworkClient.getInstance().ossApi.aliyunLogUploadSign().flatMap {
            NetworkClient.getInstance().ossApi.uploadLog(
                it.data?.result?.requestUrl,
                it.data?.result?.gmtDate,
                it.data?.result?.sign,
                log
            )
        }.subscribe({ response ->
            // A refused upload (not 2xx) counts as a failure too.
            if (!response.isSuccessful) loggerSave(log, false)
        }, {
            //上传失败，放入本地缓存文件
            loggerSave(log, false)
        })
    }

    private fun uploadFile() {
        // Only the main process uploads files, while other processes only append to the shared
        // file under the save lock.
        if (!ProcessUtils.isMainProcess()) {
            return
        }
        logFileManager.upload()
    }
}
