/*
 * Pairs a video file with its direct-upload signature, which is nullable.
 */
package cn.ralneza.android.core.base.logger.entity

import java.io.File

data class UploadSignVideoWrapper(val sign: UploadVideoSignInfo?, val file: File)
