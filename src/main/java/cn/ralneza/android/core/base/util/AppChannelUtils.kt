package cn.ralneza.android.core.base.util

import android.content.Context
import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.FileIOUtils
import com.blankj.utilcode.util.LogUtils
import com.bytedance.hume.readapk.HumeSDK
import com.meituan.android.walle.WalleChannelReader

object AppChannelUtils {

  /**
   * Tried in order: device channel file, Walle, HumeSDK. A blank result falls through to the next
   * source, and "Ralneza" is the last resort.
   */
  fun getChannel(context: Context): String {
    var channel = ""
    channel = getInternalChannel()
    if (channel.isNotBlank()) {
      return channel
    }
    channel = WalleChannelReader.getChannelInfo(context)?.channel ?: ""
    if (channel.isNotBlank()) {
      return channel
    }
    channel = HumeSDK.getChannel(context) ?: ""
    if (channel.isNotBlank()) {
      return channel
    }
    return "Ralneza"
  }

  /**
   * 获取内部自定义渠道号
   * 读取 /data/etc/appchannel/<去掉点的包名>.txt 文件
   */
  private fun getInternalChannel(): String {
    // Any failure yields an empty string, so the lookup moves on.
    return try {
      val fileName = "/data/etc/appchannel/${AppUtils.getAppPackageName().replace(".", "")}.txt"
      LogUtils.d(fileName)
      return FileIOUtils.readFile2String(fileName)
    } catch (e: Throwable) {
      ""
    }
  }

}
