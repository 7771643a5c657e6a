/*
 * Lists match when each contains the other and the sizes agree, so [a, a, b] equals [a, b, b]; any
 * exception gives false.
 */
package cn.ralneza.android.core.base.util.ktx

fun List<String>.contentSame(otherList: List<String>): Boolean {
    return try {
        if (this.containsAll(otherList) && otherList.containsAll(this) && otherList.size == this.size) {
            true
        } else {
            false
        }
    } catch (throwable: Throwable) {
        false
    }
}
