/*
 * Checks that a string holds only ASCII digits; an empty string passes.
 */
package cn.ralneza.android.core.base.util.ktx

import java.util.regex.Pattern

fun String.isNumber(): Boolean {
    return Pattern.compile("[0-9]*").matcher(this).matches()
}
