/*
 * Builds the request body sent to fetch an upload strategy, holding the file's extension,
 * checksums, storage space key, content-type header and optional target key prefix. The two nested
 * classes group the checksum values and the signature header. The companion factory fills every
 * field from an UploadInfo, changing only the extension's format.
 */
package cn.ralneza.jaltetro.android.base.uploader.bean

import androidx.annotation.Keep

/**
 * 获取上传策略接口请求时的封装请求结构体
 * */
@Keep
class UploadStrategyRequestInfo(
    /**
     * 采用表单上传或预签名地址上传时，指定该文件对应的扩展名。
     * 格式：.doc
     * 类型：string
     * 例如：.jpg
     * */
    val ext: String,

    /**
     * 校验和列表，用于指定要上传的文件的何种形式的校验值。
     *
     * {"crc64":"6261380834929972963","md5Hex":"028dccb64ae2935d02050fb6c973b3c1"}
     * */
    val objectChecksumV2: ObjectChecksumV2,

    /**
     * 对外提供上传操作的业务空间名称，对应 ImageX 的服务 ID。
     *
     * */
    val objectStorageSpaceKey: String,

    /**
     * 签名请求头header结构体
     *
     * {"Content-Type":"image/jpeg"}
     * */
    val signatureRequestHeader: SignatureRequestHeader,

    /**
     * 对象上传目标路径，包含的关键字：
     * {OrgId}: 产品id + APP_nonce 的16进制字符串, header中存在,优先取header, header中存在则可不传
     * {UserId}替换为当前的登录的用户 ID;
     * {YY}、{MM}、{DD}:替换为当前时间的年、月和某天；
     * {UUID}:提供者传入，请 SRE 生从其生成的 UUID 列表中批量分配，在 UUIDGen 中管理
     *
     * */
    val fileKeyPrefix: String? = null
) {

    /**
     * 校验和列表，用于指定要上传的文件的何种形式的校验值。
     *
     * {"crc64":"6261380834929972963","md5Hex":"028dccb64ae2935d02050fb6c973b3c1"}
     * */
    data class ObjectChecksumV2(
        /**
         * 文件的 CRC64 校验值
         * */
        val crc64: String?,
        /**
         * 文件的 MD5 校验值
         * */
        val md5Hex: String?,
    )

    /**
     * 签名请求头header结构体
     *
     * {"Content-Type":"image/jpeg"}
     * */
    data class SignatureRequestHeader(
        val contentType: String,
    )

    companion object {
        /**
         * Copies crc64, md5Hex, mimeContentType, spaceKey and fileKeyPrefix from uploadInfo as
         * given; only ext is rewritten before it is stored.
         */
        fun generateUploadStrategyRequestInfo(uploadInfo: UploadInfo): UploadStrategyRequestInfo {
            val objectChecksumV2 = ObjectChecksumV2(uploadInfo.crc64, uploadInfo.md5Hex)
            val signatureRequestHeader = SignatureRequestHeader(uploadInfo.mimeContentType)
            return UploadStrategyRequestInfo(
                ext = convertExt2StrategyExt(uploadInfo.ext),
                objectChecksumV2 = objectChecksumV2,
                objectStorageSpaceKey = uploadInfo.spaceKey,
                signatureRequestHeader = signatureRequestHeader,
                fileKeyPrefix = uploadInfo.fileKeyPrefix
            )
        }

        /**
         * jpeg --> .jpeg
         *
         * */
        private fun convertExt2StrategyExt(ext: String): String {
            // Adds a leading dot without checking the input, so callers must pass the extension
            // without its dot: "jpg" becomes ".jpg".
            return "." + ext
        }

    }


}
