/*
 * All-nullable form upload description whose LinkedHashMaps keep text fields and headers in
 * insertion order.
 */
package cn.ralneza.jaltetro.android.base.uploader.bean

data class FormUploadPolicy(
    val fileFieldName: String?,
    val textField: LinkedHashMap<String, String>?,
    val headerField: LinkedHashMap<String, String>?,
    val url: String?
)
