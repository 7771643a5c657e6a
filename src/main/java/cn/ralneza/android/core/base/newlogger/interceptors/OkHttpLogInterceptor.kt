/*
 * Logs each HTTP call that passes through an OkHttp client as a structured log bean. intercept
 * captures the request body, proceeds down the chain and times the call. It then captures the
 * response body and hands a file-request or API-request bean to WorkLogger at INFO or ERROR level.
 * Bodies are read into okio buffers and decoded with the content type's charset, decompressed for
 * gzip or zlib encodings, percent-decoded when they look URL-encoded, and pretty-printed when they
 * parse as JSON. Network failures are logged with -1 markers and then rethrown.
 */
package cn.ralneza.android.core.base.newlogger.interceptors

import android.annotation.SuppressLint
import android.text.TextUtils

import cn.ralneza.android.core.base.newlogger.entity.ApiRequestInfo
import cn.ralneza.android.core.base.newlogger.entity.FileRequestInfo
import cn.ralneza.android.core.base.newlogger.entity.LogBeanFactory
import cn.ralneza.android.core.base.newlogger.logger.WorkLogger
import cn.ralneza.jaltetro.android.base.network.ktx.isParseable
import cn.ralneza.jaltetro.android.base.network.ktx.toMap
import cn.ralneza.jaltetro.android.base.network.log.ZipHelper

import com.blankj.utilcode.util.LogUtils

import java.io.IOException
import java.net.URLDecoder
import java.nio.charset.Charset

import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response
import okhttp3.ResponseBody

import okio.BufferedSource

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

@SuppressLint("DefaultLocale")
class OkHttpLogInterceptor : Interceptor {
    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        var request = chain.request()
        val method = request.method
        val urlPath = request.url.toString()
        // Headers are flattened to a map once. The body text below is built only for non-HEAD
        // requests with a parseable content type, and is null otherwise. Line breaks are stripped
        // so the log stays on one line, but the indentation spaces added by jsonFormat remain.
        val requestHeaders = request.headers.toMap()

        /** 请求参数 */
        val requestLog =
            if (method != "HEAD") if (isParseable(request.body?.contentType())) parseParams(request).replace(
                "\n",
                ""
            ).replace(
                "\r",
                ""
            ) else null else null

        var response: Response
        try {
            // The timing covers only chain.proceed, meaning the rest of the chain plus the
            // network, measured in wall-clock milliseconds.
            val requestStartTime = System.currentTimeMillis()
            response = chain.proceed(request)
            val responseTime = System.currentTimeMillis() - requestStartTime
            val statusCode = response.code
            // The response text follows the same HEAD and content-type rules as the request text.
            val responseHeaders = response.headers.toMap()
            /** 返回值 */
            val responseLog: String? =
                if (method != "HEAD") if (isParseable(response.body?.contentType())) printResult(
                    response
                ).replace(
                    "\n",
                    ""
                ).replace("\r", "") else null else null
            // A dot anywhere in the encoded path, as in /img/a.png or /v1.2/users, marks a file
            // request, which is logged without its method or bodies. A path such as /api/user
            // becomes an API request.
            if (request.url.encodedPath.contains(".")) {
                // 图片、js等请求
                LogBeanFactory.createFileRequest(
                    FileRequestInfo(
                        url = urlPath,
                        responseTime = responseTime,
                        requestHeaders = requestHeaders,
                        statusCode = statusCode,
                        responseHeaders = responseHeaders
                    )
                )
            } else {
                LogBeanFactory.createApiRequest(
                    ApiRequestInfo(
                        url = urlPath,
                        method = method,
                        requestParams = requestLog,
                        requestHeaders = requestHeaders,
                        responseTime = responseTime,
                        responseData = responseLog,
                        statusCode = statusCode,
                        responseHeaders = responseHeaders
                    )
                )
            }.also {
                LogUtils.d(urlPath)
                LogUtils.d(it.type)
                // isSuccessful means a 2xx code, so 3xx, 4xx and 5xx responses are all logged as
                // ERROR.
                if (response.isSuccessful) {
                    it.level = "INFO"
                } else {
                    it.level = "ERROR"
                }
                WorkLogger.log(it)
            }
        } catch (e: IOException) {
            // Only IOException is caught here. The failure is logged as an API request with -1 as
            // both time and status and the exception message as the response data, then rethrown
            // so the caller still sees it.
            WorkLogger.log(
                LogBeanFactory.createApiRequest(
                    ApiRequestInfo(
                        url = urlPath,
                        method = method,
                        requestParams = requestLog,
                        requestHeaders = requestHeaders,
                        responseTime = -1L,
                        responseData = e.message,
                        statusCode = -1,
                        responseHeaders = null
                    )
                )
            )
            throw e
        }
        return response
    }

    private fun parseParams(request: Request): String {
        try {
            // newBuilder().build() yields a request that shares the same body, and a request with
            // no body gives an empty string. writeTo copies the body bytes into the buffer.
            val body = request.newBuilder().build().body ?: return ""
            val requestbuffer = okio.Buffer()
            body.writeTo(requestbuffer)
            // UTF-8 is the fallback when the content type declares no charset.
            var charset = Charset.forName("UTF-8")
            val contentType = body.contentType()
            if (contentType != null) {
                charset = contentType.charset(charset)
            }
            var json = requestbuffer.readString(charset!!)
            // Percent-encoded bodies, such as form posts, are decoded with the body's charset name
            // before formatting.
            if (hasUrlEncoded(json)) {
                json = URLDecoder.decode(json, convertCharset(charset))
            }
            return jsonFormat(json)
        } catch (e: Exception) {
            // Any failure comes back as a short JSON-like error string instead of aborting the
            // call.
            e.printStackTrace()
            return "{\"error\": \"${e.message}\"}"
        }

    }

    /***
     * 打印返回值
     */
    private fun printResult(response: Response): String {
        try {
            val responsebody = response.newBuilder().build().body
            val bufferedSource: BufferedSource =
                responsebody!!.source()
            bufferedSource.request(Long.MAX_VALUE) // Buffer the entire body.
            val buffer: okio.Buffer = bufferedSource.buffer
            // Reading from a clone leaves the source's buffer intact, so the app still receives
            // the full body after logging.
            return parseContent(responsebody, response.headers["Content-Encoding"], buffer.clone())
        } catch (e: Exception) {
            e.printStackTrace()
            return "{\"error\": \"${e.message}\"}"
        }

    }

    /**
     * 解析服务器响应的内容
     */
    private fun parseContent(
        responseBody: ResponseBody,
        encoding: String?,
        clone: okio.Buffer
    ): String {
        var charset = Charset.forName("UTF-8")
        val contentType = responseBody.contentType()
        if (contentType != null) {
            charset = contentType.charset(charset)
        }
        // The Content-Encoding header picks the decoding. Gzip and zlib bytes go through ZipHelper
        // with the charset's name, and any other value is read as text directly.
        return if (encoding != null && encoding.equals("gzip", ignoreCase = true)) {
            ZipHelper.decompressForGzip(clone.readByteArray(), convertCharset(charset!!))//解压
        } else if (encoding != null && encoding.equals("zlib", ignoreCase = true)) {
            ZipHelper.decompressToStringForZlib(
                clone.readByteArray(),
                convertCharset(charset!!)
            )//解压
        } else {
            clone.readString(charset!!)
        }
    }

    /**
     * Checks whether the string looks URL-encoded; the first '%' followed by two more chars decides.
     */
    private fun hasUrlEncoded(str: String): Boolean {
        // For "a%2Fb", the '%' is read at index 1, and '2' and 'F' are both hex, so the result is
        // true. For "100%", fewer than two chars follow the '%', so the scan reaches the end and
        // returns false.
        val len = str.length
        if (len > 0) {
            var i = 0
            do {
                val c = str[i++]
                if (c == '%' && i + 1 < str.length) {
                    if (isValidHexChar(str[i++]) && isValidHexChar(str[i]))
                        return true
                    else
                        return false
                }
            } while (i < len)
        }
        return false
    }

    /**
     * Charsets are passed to URLDecoder and ZipHelper by name. If toString holds a bracketed part,
     * as in "x[UTF-8]", only the text between '[' and the final char is kept, giving "UTF-8".
     */
    private fun convertCharset(charset: Charset): String {
        val s = charset.toString()
        val i = s.indexOf("[")
        return if (i == -1)
            s
        else
            s.substring(i + 1, s.length - 1)
    }

    private fun jsonFormat(jsonStr: String): String {
        var jsonStr = jsonStr
        // Empty input yields a fixed placeholder message rather than an empty string.
        if (TextUtils.isEmpty(jsonStr))
            return "Empty/Null json content"
        try {
            // All chars up to and including ' ' are trimmed from both ends. Objects and arrays are
            // then re-serialized with a 4-space indent, so {"a":1} becomes a multi-line block.
            jsonStr = jsonStr.trim { it <= ' ' }
            if (jsonStr.startsWith("{")) {
                val jsonObject = JSONObject(jsonStr)
                return jsonObject.toString(4)

            }
            if (jsonStr.startsWith("[")) {
                val jsonArray = JSONArray(jsonStr)
                return jsonArray.toString(4)
            }
        } catch (e: JSONException) {
            // Text that starts like JSON but fails to parse comes back trimmed and otherwise
            // unchanged, as does any text not starting with { or [.
            return jsonStr
        } catch (e1: OutOfMemoryError) {
            // Bodies so large that formatting exhausts memory are replaced by a short notice.
            return "Output omitted because of Object size"
        }

        return jsonStr
    }

    /**
     * Accepts the digits 0-9, a-f and A-F used in percent escapes.
     */
    private fun isValidHexChar(c: Char): Boolean {
        return c in '0'..'9' ||
                c in 'a'..'f' ||
                c in 'A'..'F'
    }
}
