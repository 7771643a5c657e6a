/*
 * Callback that receives upload progress snapshots as UploadProgress values.
 */
package cn.ralneza.jaltetro.android.base.uploader

import cn.ralneza.jaltetro.android.base.uploader.bean.UploadProgress

interface ProgressCallBack {
    fun update(uploadProgress: UploadProgress)
}
