package cn.ralneza.jaltetro.android.base.uploader.exception

/**
 * 自定义网络层错误码.
 */
interface HttpErrorCode {
  companion object {
    /**
     * token 过期.
     */
    const val TOKEN_OLD: Int = 1001

    /**
     * token 错误
     */
    const val TOKEN_ERROR: Int = 1002

    /**
     * 新token 存储前token 不存在.
     */
    const val TOKEN_NOT_FOUND: Int = 1003

    /**
     * token type 类型错误.
     */
    const val TOKEN_TYPE_ERROR: Int = 1004

    /**
     * 类似异地登录，Sso Token 被服务器踢掉.
     */
    const val TOKEN_KICKED: Int = 1005
  }
}
