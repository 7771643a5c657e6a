/*
 * Holds a pre-signed upload URL and its ordered header fields, both nullable.
 */
package cn.ralneza.jaltetro.android.base.uploader.bean

import java.util.LinkedHashMap

data class PreSignedUrlUploadPolicy(val url: String?, val headerField: LinkedHashMap<String, String>?)
