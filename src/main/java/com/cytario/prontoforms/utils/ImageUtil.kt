package com.cytario.prontoforms.utils

import kotlin.math.abs

object ImageUtil {
    class Size(val width: Int, val height: Int)

    /**
     * The EXIF rational text "deg/1,min/1,sec/1000" of the value's absolute size; the N/S/E/W
     * reference is written apart.
     */
    @JvmStatic
    fun convertToDegMinSec(value: Double): String {
        var rest = abs(value)
        val degrees = rest.toInt()
        rest = (rest - degrees) * 60
        val minutes = rest.toInt()
        val seconds = Math.round((rest - minutes) * 60 * 1000)
        return "$degrees/1,$minutes/1,$seconds/1000"
    }
}
