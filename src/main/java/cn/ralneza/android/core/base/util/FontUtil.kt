/*
 * Forces the font scale in a Resources configuration to 1.0. On API 23+ it also resets densityDpi
 * and smallestScreenWidthDp to the default display's initial density, read through reflection.
 * Edits go into the object from res.configuration and are applied with updateConfiguration only
 * when some value actually differs.
 */
package cn.ralneza.android.core.base.util

import android.content.res.Resources
import android.os.Build
import android.util.DisplayMetrics
import android.view.Display
import java.lang.reflect.Method

object FontUtil {

  /** 强制使用的字体缩放比例，1.0表示默认字体大小 */
  private const val FONT_SCALE = 1.0F

  /**
   * 全局修改字体，当字体改变时，强制修改改变之后的字体，没法修改改变前的字体
   */
  fun constraintFontSize(res: Resources?) {
    if (res == null) return
    val configuration = res.configuration
    // The float comparison is exact, so any scale other than 1.0 is rewritten.
    if (res.configuration.fontScale != FONT_SCALE) {
      configuration.fontScale = FONT_SCALE
      res.updateConfiguration(configuration, res.displayMetrics)
    }
  }

  /**
   * 全局修改字体,全局DPI及屏幕密度，当字体改变时，强制修改改变之后的字体，没法修改改变前的字体
   */
  fun constraintFontAndScreen(res: Resources?) {
    if (res == null) return
    val configuration = res.configuration
    // Both checks set this flag, so updateConfiguration runs at most once.
    var isChanged = false
    if (res.configuration.fontScale != FONT_SCALE) {
      configuration.fontScale = FONT_SCALE
      isChanged = true
    }
    //constraintScreenDensity
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
      val initialDisplayDensity = getDefaultDisplayDensity()
      // -1 means reflection failed, and the density is then left alone.
      if (initialDisplayDensity != res.configuration.densityDpi && initialDisplayDensity != -1) {
        configuration.densityDpi = initialDisplayDensity
        // The smallest width is recomputed from the new density so the two values stay consistent.
        configuration.smallestScreenWidthDp = getSmallDpi(initialDisplayDensity)
        isChanged = true
      }
    }
    if (isChanged) {
      res.updateConfiguration(configuration, res.displayMetrics)
    }
  }

  /**
   * 根据屏幕较短边的像素及dpi计算最小宽度dp
   */
  private fun getSmallDpi(densityDpi: Int): Int {
    var width = getScreenWidth()
    // For example, a 1080 px short side at 480 dpi gives 1080 * 160 / 480 = 360 dp.
    return width * DisplayMetrics.DENSITY_DEFAULT / densityDpi
  }

  private fun getScreenWidth(): Int {
    // System display metrics are used, not those of the passed Resources.
    val dm = Resources.getSystem().displayMetrics
    return dm.widthPixels.coerceAtMost(dm.heightPixels)
  }

  /**
   * 获取屏幕的初始密度，可用于判断是否修改过dpi
   */
  private fun getDefaultDisplayDensity(): Int {
    return try {
      // Any exception along this reflective chain is logged and turned into -1.
      val clazz = Class.forName("android.view.WindowManagerGlobal")
      val method = clazz.getMethod("getWindowManagerService")
      method.isAccessible = true
      val iwm = method.invoke(clazz)
      val getInitialDisplayDensity: Method = iwm.javaClass.getMethod("getInitialDisplayDensity", Int::class.javaPrimitiveType)
      getInitialDisplayDensity.isAccessible = true
      // Only the default display's initial density is queried.
      getInitialDisplayDensity.invoke(iwm, Display.DEFAULT_DISPLAY) as Int
    } catch (e: Exception) {
      e.printStackTrace()
      -1
    }
  }

}
