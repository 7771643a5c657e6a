/*
 * Helpers that classify a BaseResponse by its string code or by its numeric status.
 */
package cn.ralneza.jaltetro.android.base.uploader.bean

import cn.ralneza.jaltetro.android.base.uploader.exception.HttpErrorCode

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
    // status takes precedence over subCode; for example, with status null and subCode "abc",
    // toIntOrNull gives null, so the function returns false before any matching.
    HttpErrorCode.TOKEN_OLD,
    HttpErrorCode.TOKEN_ERROR,
    HttpErrorCode.TOKEN_NOT_FOUND,
    HttpErrorCode.TOKEN_TYPE_ERROR,
    HttpErrorCode.TOKEN_KICKED -> true
    else -> false
}
