/*
 * Form upload target with a required file field name and URL, plus optional text fields and
 * headers.
 */
package cn.ralneza.jaltetro.android.base.uploader.bean

data class FormUploadBean(
    val fileFieldName: String,
    val textField: HashMap<String, String>?,
    val headerField: HashMap<String, String>?,
    val url: String
)
