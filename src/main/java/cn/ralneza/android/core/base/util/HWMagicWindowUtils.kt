/*
 * Detects split-window mode by searching the configuration's string form for the
 * "hw-magic-windows" marker.
 */
package cn.ralneza.android.core.base.util

import android.content.Context

object HWMagicWindowUtils {

  /**
   * 是否处于华为平板的分屏模式
   */
  fun isHWMagicWindow(context: Context): Boolean {
    return context.resources
        .configuration
        .toString()
        .contains("hw-magic-windows")
  }
}
