/*
 * Callbacks for one file upload: progress updates, then either success, or failure with the file
 * path and the error text.
 */
package cn.ralneza.android.core.base.newlogger.upload

import cn.ralneza.jaltetro.android.base.uploader.bean.UploadProgress

interface IAutoUploadLogListener {

    /**
     * 进度变化
     */
    fun update(uploadProgress: UploadProgress)

    /**
     * 上传成功
     */
    fun success()

    /**
     * 上传失败
     */
    fun failure(filePath : String, errorMessage: String?)
}
