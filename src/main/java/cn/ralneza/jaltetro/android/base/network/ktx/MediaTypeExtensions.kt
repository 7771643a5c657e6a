/*
 * Classifies a possibly null MediaType by its type and subtype, so callers can tell whether a body
 * can be read as text; every check returns false for null.
 */
package cn.ralneza.jaltetro.android.base.network.ktx

import okhttp3.MediaType

/**
 *@desc： 文件类型是否可解析
 */
fun MediaType?.isParseable(): Boolean {
    return this != null && (this.isText() || this.isPlain() || this.isJson() || this.isForm() || this.isHtml() || this.isXml())
}

/**
 *@desc： 文件类型是否是文字
 */
fun MediaType?.isText(): Boolean {
    return this != null && this.type == "text"
}

/**
 *@desc： 文件类型是否是plain-text
 */
fun MediaType?.isPlain(): Boolean {
    // Subtype checks match substrings after lowercasing, so application/vnd.api+json counts as
    // JSON and image/svg+xml counts as XML.
    return this != null && this.subtype.toLowerCase().contains("plain")
}

/**
 *@desc： 文件类型是否是json
 */
fun MediaType?.isJson(): Boolean {
    return this != null && this.subtype.toLowerCase().contains("json")
}

/**
 *@desc： 文件类型是否是xml
 */
fun MediaType?.isXml(): Boolean {
    return this != null && this.subtype.toLowerCase().contains("xml")
}

/**
 *@desc： 文件类型是否是html
 */
fun MediaType?.isHtml(): Boolean {
    return this != null && this.subtype.toLowerCase().contains("html")
}

/**
 *@desc： 文件类型是否是x-www-form-urlencoded
 */
fun MediaType?.isForm(): Boolean {
    return this != null && this.subtype.toLowerCase().contains("x-www-form-urlencoded")
}
