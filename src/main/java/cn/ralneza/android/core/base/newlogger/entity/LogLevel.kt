/*
 * These are the priority strings stored in LogBean.level; the request builders default to INFO.
 */
package cn.ralneza.android.core.base.newlogger.entity

const val LOG_LEVEL_DEBUG = "DEBUG"
const val LOG_LEVEL_INFO = "INFO"
const val LOG_LEVEL_WARN = "WARN"
const val LOG_LEVEL_ERROR = "ERROR"
const val LOG_LEVEL_FATAL = "FATAL"
