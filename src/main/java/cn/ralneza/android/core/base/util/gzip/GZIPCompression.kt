/*
 * Turns strings into gzip bytes and back, using UTF-8 for the text. compress writes the bytes
 * through a GZIPOutputStream into memory. decompress checks for the gzip header with isCompressed,
 * then either inflates the data or decodes it directly as text. getGZipBase64String wraps compress
 * and Base64-encodes its output.
 */
package cn.ralneza.android.core.base.util.gzip

import com.blankj.utilcode.util.EncodeUtils

import java.io.BufferedReader
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.io.InputStreamReader
import java.nio.charset.Charset
import java.util.zip.GZIPInputStream
import java.util.zip.GZIPOutputStream

object GZIPCompression {

    fun compress(str: String): ByteArray? {
        // Empty input yields null, not an empty gzip stream.
        if (str.isEmpty()) {
            return null
        }

        val out = ByteArrayOutputStream()
        val gzip = GZIPOutputStream(out)
        val bytes = str.toByteArray(charset("UTF-8"))
        gzip.write(bytes)
        gzip.flush()
        // Closing writes the gzip trailer, so it must happen before the buffer is read.
        gzip.close()
        return out.toByteArray()
    }

    fun decompress(compressed: ByteArray): String? {
        if (compressed.isEmpty()) {
            return null
        }

        val sb = StringBuilder()
        // Input without the gzip header is taken as plain UTF-8 text, so both compressed and raw
        // bytes decode.
        if (isCompressed(compressed)) {
            val gis = GZIPInputStream(compressed.inputStream())
            val bf = BufferedReader(InputStreamReader(gis, "UTF-8"))
            sb.append(bf.use { it.readText() })
        } else {
            sb.append(String(compressed, Charset.forName("UTF-8")))
        }
        return sb.toString()
    }

    fun isCompressed(compressed: ByteArray): Boolean {
        // GZIP_MAGIC is stored little-endian, so byte 0 is its low byte and byte 1 its high byte.
        // Arrays shorter than two bytes are not gzip.
        return compressed.size > 1 && compressed[0] == GZIPInputStream.GZIP_MAGIC.toByte() && compressed[1] == (GZIPInputStream.GZIP_MAGIC shr 8).toByte()
    }

    /**
     * Null when the string is empty or compression throws an IOException.
     */
    fun getGZipBase64String(str: String) = try {
        val bytes = compress(str)
        if (bytes != null) {
            EncodeUtils.base64Encode2String(bytes)
        } else {
            null
        }
    } catch (e: IOException) {
        null
    }
}
