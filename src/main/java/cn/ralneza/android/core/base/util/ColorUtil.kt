/*
 * Normalizes color strings to start with '#', parses them into color ints with a fallback instead
 * of throwing, and tints GradientDrawable backgrounds through that parser.
 */
package cn.ralneza.android.core.base.util

import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.view.View
import kotlin.jvm.JvmStatic

object ColorUtil {

  @JvmStatic
  fun getColor(color: String?): String? {
    // A null or empty input gives null rather than a lone "#".
    if (color.isNullOrEmpty()) {
      return null
    }
    return if (!color.startsWith("#")) {
      "#$color"
    } else color
  }

  @JvmStatic
  fun parseColor(color: String?): Int {
    return parseColor(color, Color.BLACK)
  }

  @JvmStatic
  fun parseColor(color: String?, defaultColor: Int): Int {
    if (color == null) return defaultColor
    return try {
      // Only bare hex digits get a '#' prefix: "FF0000" becomes "#FF0000", while a name such as
      // "red" goes to Color.parseColor unchanged.
      if (!color.startsWith("#") && color.matches(Regex("[0-9a-fA-F]+"))) {
        Color.parseColor("#$color")
      } else {
        Color.parseColor(color)
      }
    } catch (e: Exception) {
      // Any string Color.parseColor rejects falls back to defaultColor, which is black in the
      // one-argument overload.
      defaultColor
    }
  }

  @JvmStatic
  fun setShapeColor(view: View?, color: String?) {
    view?.background?.let { bg ->
      if (bg is GradientDrawable) {
        // Only GradientDrawable backgrounds are recolored; a null color uses the fixed fallback
        // string.
        bg.setColor(parseColor(color ?: "#0D000000"))
      }
    }
  }
}
