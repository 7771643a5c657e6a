package cn.ralneza.jaltetro.android.base.uploader.exception

/**
 * token 错误异常.
 */
class TokenErrorException(message: String) : RuntimeException(message)
