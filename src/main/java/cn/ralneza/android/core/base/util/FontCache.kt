package cn.ralneza.android.core.base.util

import android.content.Context
import android.graphics.Typeface

/**
 * 字体缓存管理器
 * 用于缓存已加载的 Typeface，避免重复读取 assets
 */
object FontCache {

  // 缓存已加载的字体，键为字体文件名
  private val fontCache = hashMapOf<String, Typeface>()

  /**
   * 获取字体，如果缓存中存在则直接返回，否则从 assets 加载
   *
   * @param fontName 字体文件名（如 "font1.ttf"）
   * @param context Context 对象
   * @return Typeface 对象，加载失败返回 null
   */
  fun getTypeface(fontName: String, context: Context): Typeface? {
    // 先从缓存中查找
    fontCache[fontName]?.let { return it }

    // 缓存中没有，从 assets 加载
    return try {
      // Failures are not cached, so a missing asset is retried on every call. Keys are the asset
      // path as given.
      val typeface = Typeface.createFromAsset(context.assets, fontName)
      fontCache[fontName] = typeface
      typeface
    } catch (e: Exception) {
      null
    }
  }

}
