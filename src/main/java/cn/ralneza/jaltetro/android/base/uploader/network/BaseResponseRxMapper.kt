/*
 * Unwraps a BaseResponse in an Rx stream into its data, or turns it into an exception. A
 * successful response with non-null data passes its data through. A token error throws
 * TokenErrorException at most once per 250 ms window, using a timestamp shared by all instances.
 * Every other case throws UploadException with the response message.
 */
package cn.ralneza.jaltetro.android.base.uploader.network

import cn.ralneza.jaltetro.android.base.uploader.bean.BaseResponse
import cn.ralneza.jaltetro.android.base.uploader.bean.isSuccess
import cn.ralneza.jaltetro.android.base.uploader.bean.isTokenError
import cn.ralneza.jaltetro.android.base.uploader.exception.TokenErrorException
import cn.ralneza.jaltetro.android.base.uploader.exception.UploadException

import io.reactivex.functions.Function

import java.util.concurrent.atomic.AtomicLong

/**
 * 对返回数据进行 Rx 转换操作.
 */
class BaseResponseRxMapper<T> : Function<BaseResponse<T>, T> {

  /**
   * 进行错误码转换.
   * @param baseResponse BaseResponse<T>
   * @return T
   * @throws TokenErrorException
   * @throws UploadException
   */
  override fun apply(baseResponse: BaseResponse<T>): T {
    val data = baseResponse.data
    return if (baseResponse.isSuccess() && data != null) {
      data
    } else if (baseResponse.isTokenError()) {
      // Example: last=0, token error at now=1000: 1000 >= 250 and compareAndSet wins, so
      // TokenErrorException. Another at now=1100 fails 1100 >= 1250, so UploadException; a caller
      // losing compareAndSet gets UploadException too.
      val nowTimeMillis = System.currentTimeMillis()
      val lastTimeMillis = requestTimeMillis.get()

      // 最近 250ms 内未处理过 refresh token 报错
      if (nowTimeMillis >= lastTimeMillis + TOKEN_ERROR_DELAY_MILLIS
        && requestTimeMillis.compareAndSet(lastTimeMillis, nowTimeMillis)) {
        throw TokenErrorException(baseResponse.message.toString())
      } else {
        throw UploadException(baseResponse.message.toString())
      }
    } else {
      throw UploadException(baseResponse.message.toString())
    }
  }

  companion object {
    /**
     * 上次发起 Token Error Refresh 请求的时间.
     */
    private val requestTimeMillis: AtomicLong = AtomicLong(0)

    /**
     * Token Error 间隔时间.
     */
    private const val TOKEN_ERROR_DELAY_MILLIS: Long = 250
  }
}
