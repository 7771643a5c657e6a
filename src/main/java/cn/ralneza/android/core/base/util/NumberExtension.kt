/*
 * Formats a Long as its unsigned 64-bit decimal value; negatives gain 2^64, so -1 becomes
 * 18446744073709551615.
 */
package cn.ralneza.android.core.base.util

import java.math.BigInteger

fun Long.long2UnsignedLongString(): String {
    // 定义 2^64 = BigInteger(1) << 64
    val TWO_POW_64 = BigInteger.ONE.shiftLeft(64)
    // 获取BigInteger数值
    val bigValue = BigInteger.valueOf(this)
    // 负数加 2^64 得到无符号数
    return (if (bigValue.signum() < 0) bigValue.add(TWO_POW_64) else bigValue).toString()
}
