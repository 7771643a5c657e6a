/*
 * Renders views into ARGB_8888 bitmaps and saves bitmaps as PNG images in the device gallery.
 * Saving always compresses to a file first. On Android Q and above that file sits in app-private
 * storage, is copied into a new MediaStore entry, and is deleted in the finally block. Below Q the
 * file is written straight into external storage and stays there, and the media scanner is asked
 * to index it. The result is true only when compression succeeded and, on Q and above, MediaStore
 * returned a Uri.
 */
package cn.ralneza.android.core.base.util

import android.content.ContentValues
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.media.MediaScannerConnection
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.os.FileUtils
import android.provider.MediaStore
import android.view.View
import android.view.View.MeasureSpec
import cn.ralneza.android.core.base.util.ktx.getMimeType
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.io.OutputStream

object ImageUtils {

    /**
     * Names the folder under the external storage root below Q, and the subfolder of Pictures
     * given as RELATIVE_PATH on Q and above.
     */
    private val GALLERY_NAME = "JoJo"

    //View转bitmap
    fun view2Bitmap(view: View): Bitmap {
        // Uses the view's current size, so the view must already be laid out; a zero width or
        // height makes createBitmap throw, and this overload does not catch it.
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        canvas.drawColor(Color.TRANSPARENT)
        view.draw(canvas)
        return bitmap
    }

    // 根据目标view宽、高驱动measure、layout、然后转bitmap
    fun view2Bitmap(view: View, viewWidth: Int, viewHeight: Int): Bitmap? {
        // AT_MOST lets the view measure smaller than the target, but the bitmap is always the full
        // target size. For example, a view that wraps to 100x50 inside a 300x200 target yields a
        // 300x200 bitmap with the view in the top-left 100x50 and the rest transparent.
        view.measure(
            MeasureSpec.makeMeasureSpec(viewWidth, MeasureSpec.AT_MOST),
            MeasureSpec.makeMeasureSpec(viewHeight, MeasureSpec.AT_MOST)
        )
        view.layout(0, 0, view.measuredWidth, view.measuredHeight)
        try {
            val bitmap =
                Bitmap.createBitmap(viewWidth, viewHeight, Bitmap.Config.ARGB_8888)
            val canvas = Canvas(bitmap)
            canvas.drawColor(Color.TRANSPARENT)
            view.draw(canvas)
            return bitmap
        } catch (e: IllegalArgumentException) {
            e.printStackTrace()
        }
        // Reached when createBitmap rejects the size, for example when viewWidth or viewHeight is
        // zero or negative.
        return null
    }


    // 将bitmap绘制到透明背景的新bitmap上
    fun clearBlackBgBitmap(bitmap: Bitmap): Bitmap {
        // The copy is always ARGB_8888 whatever the source config, and the source pixels are drawn
        // unchanged at the origin.
        val newBitmap = Bitmap.createBitmap(bitmap.width, bitmap.height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(newBitmap)
        canvas.drawColor(Color.TRANSPARENT)
        canvas.drawBitmap(bitmap, 0f, 0f, Paint())
        return newBitmap
    }


    /**
     * 将图片保存到相册
     *
     * @param context :context
     * @param bmp :bitmap
     * @return 压缩、写入或创建相册文件失败时返回false
     */
    fun saveImageToGallery(context: Context, bmp: Bitmap): Boolean {

        val parentPath: String = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // Android Q及以上的应用沙盒
            context.filesDir.absolutePath + File.separator + "temp_gallery"
        } else {
            // Android Q以下，使用外部存储目录
            val externalStorageDirectory: File = Environment.getExternalStorageDirectory()
            externalStorageDirectory.path + File.separator + GALLERY_NAME
        }
        // 父目录路径
        val parent = File(parentPath)
        if (!parent.exists()) {
            // mkdir creates only the last path segment and its result is ignored; if the directory
            // is still missing, FileOutputStream throws, and the catch below returns false.
            parent.mkdir()
        }

        //文件名字部分（时间戳+后缀名）
        // The name is the current time in milliseconds, so two saves in the same millisecond
        // target the same file.
        val fileName = "${System.currentTimeMillis()}.png";
        //父目录和文件名组成的文件
        val imageFile = File(parent, fileName)

        //保存文件
        var fos: FileOutputStream? = null
        var os: OutputStream? = null
        var inputStream: FileInputStream? = null
        try {
            fos = FileOutputStream(imageFile)
            //只要这个东西compress（压缩）成功，就说明你已经保存成功了，异不异常其实无所谓
            if (bmp.compress(Bitmap.CompressFormat.PNG, 100, fos)) {
                val values: ContentValues
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    values = ContentValues()
                    // 文件名
                    values.put(MediaStore.Images.Media.DISPLAY_NAME, imageFile.name)
                    // mime_type
                    values.put(MediaStore.Images.Media.MIME_TYPE, imageFile.getMimeType())
                    // 存储路径Q才引入
                    values.put(
                        MediaStore.Images.Media.RELATIVE_PATH,
                        Environment.DIRECTORY_PICTURES + File.separator + GALLERY_NAME
                    )
                    // 插入文件信息，并获取到输出流
                    val contentResolver = context.contentResolver
                    // A null Uri returns false from inside the try, so the finally block still
                    // closes the streams and deletes the temporary file.
                    val uri: Uri? = contentResolver
                        .insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values)
                    if (uri == null) {
                        // 创建文件失败
                        return false
                    }
                    os = contentResolver.openOutputStream(uri)
                    inputStream = FileInputStream(imageFile)
                    if (os != null) {
                        FileUtils.copy(inputStream, os)
                    }
                } else {
                    // 通知媒体库扫描新文件
                    MediaScannerConnection.scanFile(
                        context,
                        arrayOf(imageFile.path),
                        arrayOf("image/png")
                    ) { path, uri ->

                    }
                }
            } else {

                return false
            }
            //操作结束，收尾
            fos.flush()
            fos.close()

        } catch (e: IOException) {
            e.printStackTrace()
            return false
        } finally {
            fos?.apply {
                flush()
                close()
            }
            inputStream?.close()
            os?.close()
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                // The file in app storage is only a temporary copy on Q and above, so it is
                // removed on every outcome; below Q it is the gallery image itself and is kept.
                imageFile.delete()
            }
        }
        return true

    }
}
