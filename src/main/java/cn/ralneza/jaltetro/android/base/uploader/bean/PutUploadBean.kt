/*
 * Pairs a required pre-signed URL string with an optional header map.
 */
package cn.ralneza.jaltetro.android.base.uploader.bean

import java.util.HashMap

data class PutUploadBean(val preSignedUrlUpload: String, val headerField: HashMap<String, String>?)
