/*
 * Wraps a RequestBody so that its upload reports progress. Length and type come from the delegate,
 * and writeTo sends the delegate's bytes through a counting sink. Each chunk written adds to a
 * running total and posts UploadProgress(total, contentLength) to the callback on the Android main
 * thread.
 */
package cn.ralneza.jaltetro.android.base.uploader.network

import android.annotation.SuppressLint

import cn.ralneza.jaltetro.android.base.uploader.ProgressCallBack
import cn.ralneza.jaltetro.android.base.uploader.bean.UploadProgress

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers

import okhttp3.MediaType
import okhttp3.RequestBody

import okio.Buffer
import okio.BufferedSink
import okio.ForwardingSink
import okio.Sink
import okio.buffer

/**
 * **上传** 进度封装.
 *
 * @constructor
 *
 * @param delegate RequestBody
 * @param progressCallBack ProgressCallBack
 */
class ProgressRequestBody(
  private val delegate: RequestBody,
  val progressCallBack: ProgressCallBack
) : RequestBody() {
  override fun contentLength(): Long {
    return delegate.contentLength()
  }

  override fun contentType(): MediaType? {
    return delegate.contentType()
  }

  override fun writeTo(sink: BufferedSink) {
    // A new counting sink is made on each writeTo, so the count starts again from zero if the body
    // is written more than once.
    val bufferedSink = wrapSink(sink).buffer()
    delegate.writeTo(bufferedSink)
    // Flush pushes bytes still held in the buffer through the counting sink; without it the last
    // chunk would be neither sent nor reported.
    bufferedSink.flush()
  }

  private fun wrapSink(sink: Sink): Sink {
    return object : ForwardingSink(sink) {
      var cur: Long = 0

      @SuppressLint("CheckResult")
      override fun write(source: Buffer, byteCount: Long) {
        super.write(source, byteCount)
        cur += byteCount.toInt()
        Observable.just((UploadProgress(cur, contentLength())))
          .observeOn(AndroidSchedulers.mainThread())
          .subscribe({ progressCallBack.update(it) }, { it.printStackTrace() })
      }
    }
  }
}
