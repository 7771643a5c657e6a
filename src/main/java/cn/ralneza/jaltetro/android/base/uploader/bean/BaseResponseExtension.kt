package cn.ralneza.jaltetro.android.base.uploader.bean

/**
 * 基于SUCCESS 返回码判断网络请求是否成功
 *
 */
fun BaseResponse<*>.isSuccess() = "SUCCESS" == code

/**
 * 基于业务返回码(1001-1005)判断是否为token错误
 *
 */
fun BaseResponse<*>.isTokenError() = when (status ?: subCode?.toIntOrNull() ?: return false) {
    // A non-null status wins, and subCode is read only when status is null. A non-numeric subCode
    // gives false.
    1001, 1002, 1003, 1004, 1005 -> true
    else -> false
}
