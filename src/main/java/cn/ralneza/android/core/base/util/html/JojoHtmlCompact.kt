/*
 * Renders an HTML string into a TextView in three steps: rewrite the markup, parse it with
 * JojoHtml, then trim trailing line breaks from the result. The rewrite maps left and right
 * text-align to start and end, and turns newlines into <br>. It also rescales text-indent and
 * font-size values against the TextView's current text size in pixels, so the parser receives px
 * values.
 */
package cn.ralneza.android.core.base.util.html

import android.text.SpannableStringBuilder
import android.text.Spanned
import android.widget.TextView

import java.util.regex.Matcher
import java.util.regex.Pattern

object JojoHtmlCompact {
    private const val TEXT_INDENT = "text-indent"
    private const val FONT_SIZE = "font-size"
    /**
     * Group 1 captures a number with an optional lowercase unit, such as 2em or 14px.
     */
    private const val TEXT_INDENT_PATTERN = "${TEXT_INDENT}\\s*:\\s*([0-9]+[a-z]*)"
    private const val FONT_SIZE_PATTERN = "${FONT_SIZE}\\s*:\\s*([0-9]+[a-z]*)"
    private const val VALUE_PATTERN = "[0-9]+[a-z]*"
    /**
     * Reference size for px values in the markup: a value equal to it maps to the TextView's own
     * text size.
     */
    private const val FONT_DEFAULT_SIZE = 16F

    /**
     * 从html文本中解析出富文本
     *
     * @param removeLastLineBreak 移除末尾无用换行符
     */
    fun parseFromHtml(content: String, textView: TextView, removeLastLineBreak: Boolean = true) {
        // html前置处理
        val preHandleContent = htmlPreHandle(content, textView)

        val fromHtml = JojoHtml.fromHtml(preHandleContent, 1)

        // html后置处理
        htmlPostHandle(fromHtml, removeLastLineBreak)

        // The TextView gets the Spanned after its trailing breaks were trimmed in place.
        textView.text = fromHtml
    }

    /**
     * html前置处理
     */
    private fun htmlPreHandle(originContent: String, textView: TextView): String {
        // JojoHtml 不能解析 text-align，转成系统支持的 start/end
        var content = originContent.replace("text-align:left;", "text-align:start;")
            .replace("text-align:right;", "text-align:end;")
            .replace("\n", "<br>")

        // TextView 字号
        val textSize = textView.textSize.toInt()

        // 解析 text-indent - 首行缩进
        content = handleTextIndent(content, textSize)

        // 解析 font-size - 字号
        content = handleFontSize(content, textSize)
        return content
    }

    /**
     * 解析 text-indent - 首行缩进
     */
    private fun handleTextIndent(originContent: String, textSize: Int): String {
        // Each match is rewritten in place as the matcher scans the string it was created on, so a
        // rewritten value is never matched again.
        val pattern = Pattern.compile(TEXT_INDENT_PATTERN)
        val matcher: Matcher = pattern.matcher(originContent)
        val result = StringBuffer()
        while (matcher.find()) {
            val value = matcher.group(1)

            if (value.isNullOrEmpty()) {
                continue
            }

            // Any unit other than em or px, and any value that fails to parse, falls back to one
            // text size in px.
            val newStyle = try {
                if (value.endsWith("em", true)) {
                    // em is a multiple of the text size: 2em with a 42px TextView gives 84px.
                    val floatValue = value.removeSuffix("em").removeSuffix("EM").toFloat() * textSize
                    "$TEXT_INDENT:${floatValue.toInt()}px"
                } else if (value.endsWith("px", true)) {
                    // px values scale by textSize / 16: 32px with a 48px TextView gives rate 3 and
                    // 96px.
                    val rate = textSize / FONT_DEFAULT_SIZE
                    val floatValue = rate * value.removeSuffix("px").removeSuffix("PX").toFloat()
                    "$TEXT_INDENT:${floatValue.toInt()}px"
                } else {
                    "$TEXT_INDENT:${textSize}px"
                }
            } catch (e: Exception) {
                e.printStackTrace()
                "$TEXT_INDENT:${textSize}px"
            }

            // The replacement holds no $ or backslash, so appendReplacement copies it literally,
            // together with the text before the match.
            matcher.appendReplacement(result, newStyle)
        }
        return matcher.appendTail(result).toString()
    }

    /**
     * 解析 font-size - 字号
     */
    private fun handleFontSize(originContent: String, textSize: Int): String {
        val pattern = Pattern.compile(FONT_SIZE_PATTERN)
        val matcher: Matcher = pattern.matcher(originContent)
        val result = StringBuffer()
        while (matcher.find()) {
            val value = matcher.group(1)

            if (value.isNullOrEmpty()) {
                continue
            }

            // Values in other units are skipped, and a later appendReplacement or appendTail
            // copies them unchanged.
            if (!value.endsWith("px", true)) {
                continue
            }

            // Same scaling as px indents: 14px with a 32px TextView gives rate 2 and 28px.
            val rate = textSize / FONT_DEFAULT_SIZE
            val newStyle = try {
                val floatValue = rate * value.removeSuffix("px").removeSuffix("PX").toFloat()
                "$FONT_SIZE:${floatValue.toInt()}px"
            } catch (e: Exception) {
                e.printStackTrace()
                "$FONT_SIZE:${textSize}px"
            }

            matcher.appendReplacement(result, newStyle)
        }
        return matcher.appendTail(result).toString()
    }


    /**
     * html后置处理
     */
    private fun htmlPostHandle(spanned: Spanned, removeLastLineBreak: Boolean) {
        // 移除末尾无用换行符
        if (removeLastLineBreak) {
            removeLastLineBreak(spanned)
        }
    }

    /**
     * 移除末尾无用换行符
     */
    private fun removeLastLineBreak(spanned: Spanned) {
        // Only a SpannableStringBuilder can be edited here; any other Spanned is left as it is.
        if (spanned is SpannableStringBuilder) {
            val length = spanned.length
            if (length <= 0) {
                return
            }
            // forward ends one past the count of trailing newlines. The bound stops it at length +
            // 1 when every character is a newline.
            var forward = 1
            while (forward <= length && spanned[length - forward] == '\n') {
                forward++
            }
            // For "ab" plus two newlines (length 4), forward stops at 3, so start is 2 and both
            // breaks are deleted. With no trailing break, start equals length and nothing is
            // deleted.
            val start = length - forward + 1
            spanned.delete(start, length)
        }
    }
}
