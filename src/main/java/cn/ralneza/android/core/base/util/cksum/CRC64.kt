package cn.ralneza.android.core.base.util.cksum

/**
 * CRC-64 as object stores report it (crc64ecma): the ECMA-182 polynomial, reflected,
 * with all bits set at the start and flipped at the end.
 */
class CRC64 {

    private var crc = -1L

    val value: Long
        get() = crc.inv()

    fun update(b: Int) {
        crc = TABLE[((crc xor b.toLong()) and 0xff).toInt()] xor (crc ushr 8)
    }

    private companion object {
        const val POLY = -0x3693a86a2878f0beL // 0xC96C5795D7870F42

        val TABLE = LongArray(256) { n ->
            var c = n.toLong()
            repeat(8) { c = if (c and 1L != 0L) (c ushr 1) xor POLY else c ushr 1 }
            c
        }
    }
}
