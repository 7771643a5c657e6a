/*
 * Counts a file's line breaks with LineNumberReader by skipping to the end, and logs how long the
 * count took in milliseconds.
 */
package cn.ralneza.android.core.base.util.ktx

import com.blankj.utilcode.util.LogUtils

import java.io.File
import java.io.FileReader
import java.io.LineNumberReader

/**
 * 返回里面一共几行内容
 */
fun File.getTotalLines(): Int {
    val start = System.currentTimeMillis()
    val fileReader =
        FileReader(this)
    val lineNumberReader = LineNumberReader(fileReader)
    lineNumberReader.skip(Long.MAX_VALUE)
    // A last line with no trailing break is not counted.
    val lines = lineNumberReader.lineNumber
    lineNumberReader.close()
    LogUtils.d("统计文件行数运行时间：${System.currentTimeMillis() - start}ms")
    return lines
}
