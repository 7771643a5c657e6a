/*
 * Wraps a non-null list of URL strings, which may be empty.
 */
package cn.ralneza.jaltetro.android.base.uploader.bean

data class UploadCheckInfo(val objectStorageUrlList: List<String>)
