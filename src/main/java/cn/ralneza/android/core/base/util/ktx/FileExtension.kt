/*
 * File helpers that find a MIME type from the file extension and compute checksums. The checksums
 * are a CRC64 over a read-only memory map of the file, and an MD5 digest as Base64 or lowercase
 * hex.
 */
package cn.ralneza.android.core.base.util.ktx

import android.webkit.MimeTypeMap

import cn.ralneza.android.core.base.util.long2UnsignedLongString
import cn.ralneza.android.core.base.util.cksum.CRC64

import com.blankj.utilcode.util.EncodeUtils
import com.blankj.utilcode.util.EncryptUtils
import com.blankj.utilcode.util.FileUtils

import java.io.File
import java.io.FileInputStream
import java.nio.channels.FileChannel
import java.util.Locale

fun File.getMimeType(): String? {
    val extension = FileUtils.getFileExtension(this)
    if (extension.isNullOrEmpty()) {
        return null
    }
    // Lowercasing lets MimeTypeMap, which is keyed by lowercase extensions, match JPG as jpg;
    // unknown extensions give null.
    return MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.lowercase(Locale.getDefault()))
}

fun File.getCrc64UnsignedString(): String {
    val inputStream = FileInputStream(this)
    val fileChannel = inputStream.channel
    val fileSize = fileChannel.size()
    val buffer = fileChannel.map(
        FileChannel.MapMode.READ_ONLY,
        0,
        fileSize
    )
    val crc = CRC64()
    // Bytes go to the checksum one at a time, in file order.
    for (i in 0 until fileSize) {
        crc.update(buffer[i.toInt()].toInt())
    }
    inputStream.close()
    return crc.value.long2UnsignedLongString()
}

fun File.getMd5Base64String(): String {
    return EncodeUtils.base64Encode2String(
        EncryptUtils.encryptMD5File(this)
    )
}

fun File.getMd5HexString(): String {
    return EncryptUtils.encryptMD5File2String(this).lowercase(Locale.getDefault())
}
