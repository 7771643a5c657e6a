/*
 * Answers device questions by comparing Build brand, manufacturer and model strings. It also
 * decides whether a portrait app window counts as compat mode by comparing its width against the
 * physical display. App width and height come from the hosting Activity's decor view, with
 * ScreenUtils values used when that is unavailable or not yet measured.
 */
package cn.ralneza.android.core.base.util

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.graphics.Rect
import android.os.Build
import androidx.core.hardware.display.DisplayManagerCompat
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.ScreenUtils

object DevicesUtil {
  /** 小于此倍数则判定为兼容模式 */
  private const val WIDTH_FACTOR = 0.75

  /**
   * True only in portrait when the app is narrower than 75% of the physical display's short side,
   * e.g. 1000 < 1600 x 0.75 = 1200. A width <= 0 uses the display's reported size.
   */
  fun isCompatPortrait(activity: Activity?, width: Int = 0): Boolean {
    // Landscape is never compat mode.
    if (!ScreenUtils.isPortrait()) return false
    // A null activity skips every check and ends at false.
    activity?.let {
      // Display modes are only read from API 23 on, so older versions report false.
      if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) return false
      // A picture-in-picture window never counts as compat.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && it.isInPictureInPictureMode) return false
      val displays = DisplayManagerCompat.getInstance(it).displays
      if (displays.isNotEmpty()) {
        // Only the first display returned is checked.
        displays[0]?.let { d ->
          val size = Rect()
          d.getRectSize(size)
          val appWidth = if (width <= 0) size.width() else width
          // The shorter physical side is used, so the result does not depend on how the mode
          // reports orientation.
          val physicalWidth = minOf(d.mode.physicalWidth, d.mode.physicalHeight)
          LogUtils.i("当前应用宽度：$appWidth,当前屏幕宽度:$physicalWidth")
          // The comparison is strict: 1200 against 1600 x 0.75 = 1200 is false.
          return appWidth < physicalWidth * WIDTH_FACTOR
        }
      }
    }
    return false
  }

  /**
   * 使用 TextureView 的设备
   */
  fun isUseTextureViewDevices(): Boolean {
    return isDevices("seewo") || isDevices("nextclass.ai")
  }

  //nextclass.ai
  fun isNextClassAiDevices(): Boolean {
    return isDevices("nextclass.ai")
  }

  //seewo
  fun isSeewoDevices(): Boolean {
    return isDevices("seewo")
  }

  /**
   * 蓝莓设备
   */
  fun isBlueBerryDevices(): Boolean {
    return Build.MODEL.equals("X-01", ignoreCase = true)
  }

  /**
   * 学习桌设备
   */
  fun isDesktopStudyDevices(): Boolean {
    return isSeewoDevices() || isNextClassAiDevices() || Build.MODEL.equals("TC01-E", ignoreCase = true)
  }

  fun isDevices(name: String): Boolean {
    // A name matches if either BRAND or MANUFACTURER equals it, ignoring case.
    return Build.BRAND.equals(name, ignoreCase = true) || Build.MANUFACTURER.equals(name, ignoreCase = true)
  }

  fun getAppWidthCompat(context: Context?): Int {
    // The decor view width is 0 before layout, and then the ScreenUtils width is used.
    var width = getContextActivity(context)?.window?.decorView?.width ?: 0
    if (width <= 0) {
      width = ScreenUtils.getAppScreenWidth()
    }
    return width
  }

  fun getAppHeightCompat(context: Context?): Int {
    var height = getContextActivity(context)?.window?.decorView?.height ?: 0
    if (height <= 0) {
      height = ScreenUtils.getAppScreenHeight()
    }
    return height
  }

  /**
   * Unwraps ContextWrapper layers recursively until an Activity is found; an application context
   * or null yields null.
   */
  private fun getContextActivity(context: Context?): Activity? {
    return if (context is Activity) {
      context
    } else if (context is ContextWrapper) {
      getContextActivity(context.baseContext)
    } else null
  }
}
