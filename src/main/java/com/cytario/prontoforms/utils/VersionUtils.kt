package com.cytario.prontoforms.utils

object VersionUtils {
    /**
     * Compares dotted versions number by number, a missing number counting as 0: "1.10" is after
     * "1.9" and "2" equals "2.0". Negative, 0 or positive as a is before, equal to or after b.
     */
    @JvmStatic
    fun compare(a: String, b: String): Int {
        val left = a.split('.')
        val right = b.split('.')
        for (i in 0 until maxOf(left.size, right.size)) {
            val diff = (left.getOrNull(i)?.toInt() ?: 0).compareTo(right.getOrNull(i)?.toInt() ?: 0)
            if (diff != 0) return diff
        }
        return 0
    }
}
