/*
 * Blurs a bitmap by shrinking it to a fifth of its size, then running RenderScript's intrinsic
 * blur on four 8-bit channels per pixel.
 */
package cn.ralneza.android.core.base.util.ktx

import android.content.Context
import android.graphics.Bitmap
import android.renderscript.Allocation
import android.renderscript.Element
import android.renderscript.RenderScript
import android.renderscript.ScriptIntrinsicBlur

import kotlin.math.roundToInt

fun Bitmap.gaussianBlur(context: Context, radius: Float): Bitmap {
    val scale = 0.2

    // Bitmap缩放
    val scaleWidth = (width * scale).roundToInt()
    val scaleHeight = (height * scale).roundToInt()

    // The returned bitmap keeps this reduced size: 1000x500 becomes 200x100.
    val input = Bitmap.createScaledBitmap(this, scaleWidth, scaleHeight, false)
    val output = Bitmap.createBitmap(input)

    // 配置rs，获取RenderScript
    val rs = RenderScript.create(context)
    val scriptIntrinsicBlur = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs))

    val allIn = Allocation.createFromBitmap(rs, input)
    val allOut = Allocation.createFromBitmap(rs, output)

    scriptIntrinsicBlur.setRadius(radius)
    scriptIntrinsicBlur.setInput(allIn)
    scriptIntrinsicBlur.forEach(allOut)
    // Copies the blurred pixels back. The receiver is recycled next, so callers must not use the
    // source bitmap afterwards.
    allOut.copyTo(output)

    // 回收无用Bitmap
    recycle()
    rs.destroy()

    return output
}
