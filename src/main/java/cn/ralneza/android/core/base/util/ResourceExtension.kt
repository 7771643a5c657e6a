/*
 * Lets a Resources instance be passed to FontUtil.constraintFontSize through an extension call.
 */
package cn.ralneza.android.core.base.util

import android.content.res.Resources

fun Resources.constraintFontDisplay() {
    FontUtil.constraintFontSize(this)
}
