/*
 * Unchecked exception that carries a message about failing to build upload info.
 */
package cn.ralneza.android.core.base.newlogger.upload

class GenerateUploadInfoException(message: String) : RuntimeException(message)
