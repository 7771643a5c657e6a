/*
 * Int extensions converting dp or sp to pixels; px returns the value unchanged.
 */
package cn.ralneza.android.core.base.util.ktx

import com.blankj.utilcode.util.ConvertUtils

fun Int.dp() = ConvertUtils.dp2px(this.toFloat())

fun Int.sp() = ConvertUtils.sp2px(this.toFloat())

fun Int.px() = this
