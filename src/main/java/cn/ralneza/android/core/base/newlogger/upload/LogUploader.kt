/*
 * Uploads a log file through a StrategyUploader built from the environment in LogManager.uploadEnv
 * and a fixed timeout. uploadLogFile builds the UploadInfo with UploadInfoFactory and passes
 * progress, success and failure on to the given listener. After a zip file uploads successfully,
 * it is also passed to LogManager.handleUploadSuccess.
 */
package cn.ralneza.android.core.base.newlogger.upload

import android.annotation.SuppressLint
import cn.ralneza.android.core.base.newlogger.api.LogManager
import cn.ralneza.android.core.base.newlogger.utils.LogFileUtils
import cn.ralneza.jaltetro.android.base.uploader.ProgressCallBack
import cn.ralneza.jaltetro.android.base.uploader.bean.UploadInfo
import cn.ralneza.jaltetro.android.base.uploader.bean.UploadProgress
import cn.ralneza.jaltetro.android.base.uploader.engine.StrategyUploader
import java.io.File
import okhttp3.OkHttpClient

class LogUploader(okHttpClient: OkHttpClient? = null) {
    /**
     * 20 * 60 * 1000 = 1,200,000 ms, which is 20 minutes.
     */
    private val timeoutMilliseconds = 20 * 60 * 1000L
    /**
     * Built once per instance, so the environment is read at construction and later changes to
     * LogManager.uploadEnv do not reach this uploader.
     */
    private val uploader =
            StrategyUploader.instance(getUploadEnv(), timeoutMilliseconds, okHttpClient)

    private fun getUploadEnv(): String {
        return when (LogManager.uploadEnv) {
            UploadConstant.UploadEnv.ENV_FAT -> {
                "FAT"
            }
            UploadConstant.UploadEnv.ENV_UAT -> {
                "UAT"
            }
            UploadConstant.UploadEnv.ENV_DEV -> {
                "DEV"
            }
            UploadConstant.UploadEnv.ENV_RELEASE -> {
                "RELEASE"
            }
        }
    }

    fun uploadLogFile(file: File, autoUploadLogListener: IAutoUploadLogListener) {
        upload(UploadInfoFactory.generateLogUploadInfo(file), autoUploadLogListener)
    }

    @SuppressLint("CheckResult")
    private fun upload(uploadInfo: UploadInfo, autoUploadLogListener: IAutoUploadLogListener) {
        // The returned subscription is not kept, so an upload in progress cannot be cancelled from
        // here.
        uploader.upload(uploadInfo, object : ProgressCallBack {
            override fun update(uploadProgress: UploadProgress) {
                autoUploadLogListener.update(uploadProgress)
            }
        }).subscribe({ result ->
            autoUploadLogListener.success()
            // The listener's success callback runs first; only zip files are then handed to
            // LogManager.
            if (LogFileUtils.isZipFile(uploadInfo.file)) {
                LogManager.handleUploadSuccess(uploadInfo.file)
            }
        }, { e ->
            autoUploadLogListener.failure(uploadInfo.file.path, e.message)
        })
    }
}
