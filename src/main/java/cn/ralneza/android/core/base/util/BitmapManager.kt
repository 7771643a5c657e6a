package cn.ralneza.android.core.base.util

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.util.LruCache
import kotlin.jvm.JvmOverloads

object BitmapManager {
  private val mMemoryCache: LruCache<String, Bitmap>

  init {
    // Use 1/8th of the available memory for this memory cache.
    val cacheSize = (Runtime.getRuntime().maxMemory() / 1024 / 8).toInt()
    mMemoryCache = object : LruCache<String, Bitmap>(cacheSize) {
      override fun sizeOf(key: String, bitmap: Bitmap): Int {
        // The cache size will be measured in kilobytes rather than
        // number of items.
        return bitmap.byteCount / 1024
      }
    }
  }

  /**
   * 获取缓存的bitmap
   *
   * @param fileKey
   * @param reqWidth
   * @param reqHeight
   * @param needScale
   * @return
   */
  @JvmOverloads
  fun getBitmap(fileKey: String, reqWidth: Int, reqHeight: Int, needScale: Boolean = false): Bitmap? {
    // Non-positive sizes would also keep the sampling loop from ever stopping.
    if (reqWidth <= 0 || reqHeight <= 0) {
      return null
    }
    // Keyed by fileKey only, so a hit returns whatever was cached first, whatever size or scaling
    // this call asks for.
    var bitmap = getBitmapForCache(fileKey)
    if (bitmap == null) {
      bitmap = getOriginBitmap(fileKey, reqWidth, reqHeight) ?: return null
      // Only the scaled bitmap is cached, and scale recycles the decoded original.
      if (needScale && bitmap.width != reqWidth) {
        bitmap = scale(bitmap, reqWidth, reqHeight) ?: return null
        addBitmapToCache(fileKey, bitmap)
      } else {
        addBitmapToCache(fileKey, bitmap)
      }
    }
    return bitmap
  }

  /**
   * 获取原始的bitmap
   *
   * @param file
   * @param reqWidth
   * @param reqHeight
   * @return
   */
  private fun getOriginBitmap(file: String, reqWidth: Int, reqHeight: Int): Bitmap? {
    val options = BitmapFactory.Options()
    // The first pass reads only outWidth and outHeight, without allocating pixels.
    options.inJustDecodeBounds = true
    BitmapFactory.decodeFile(file, options)
    options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight)
    options.inJustDecodeBounds = false
    return BitmapFactory.decodeFile(file, options)
  }

  /**
   * @param options
   * @param reqWidth
   * @param reqHeight
   * @return 获取压缩比例
   */
  private fun calculateInSampleSize(options: BitmapFactory.Options, reqWidth: Int, reqHeight: Int): Int {
    val height = options.outHeight
    val width = options.outWidth
    var inSampleSize = 1
    if (height > reqHeight || width > reqWidth) {
      val halfHeight = height / 2
      val halfWidth = width / 2
      // Doubles while the halved size still covers the request, so the decoded image stays at
      // least the requested size. For example, 4000x3000 for 1000x750 gives 4.
      while (halfHeight / inSampleSize >= reqHeight && halfWidth / inSampleSize >= reqWidth) {
        inSampleSize *= 2
      }
    }
    return inSampleSize
  }

  /**
   * scale图片，缩放后回收原图
   *
   * @param src
   * @param newWidth
   * @param newHeight
   * @return
   */
  private fun scale(src: Bitmap, newWidth: Int, newHeight: Int): Bitmap? {
    if (isEmptyBitmap(src)) {
      return null
    }
    val bitmap = Bitmap.createScaledBitmap(src, newWidth, newHeight, true)
    // createScaledBitmap may return src itself, which must not be recycled then.
    if (!src.isRecycled && bitmap != src) {
      src.recycle()
    }
    return bitmap
  }

  /**
   * @param bitmap
   * @return 是不合法的Bitmap
   */
  private fun isEmptyBitmap(bitmap: Bitmap?): Boolean {
    return bitmap == null || bitmap.width == 0 || bitmap.height == 0
  }

  /**
   * @param key
   * @param bitmap
   * @return 加入缓存
   */
  private fun addBitmapToCache(key: String, bitmap: Bitmap) {
    if (getBitmapForCache(key) == null) {
      mMemoryCache.put(key, bitmap)
    }
  }

  /**
   * @param key
   * @return 获取Bitmap的缓存
   */
  private fun getBitmapForCache(key: String): Bitmap? {
    return mMemoryCache.get(key)
  }

}
