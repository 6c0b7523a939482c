package com.cytario.prontoforms.utils

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

object DateTimeUtil {
    /**
     * The date in the local zone, as EXIF writes it.
     */
    @JvmStatic
    fun formatDateTimeToLocal(date: Date): String = SimpleDateFormat("yyyy:MM:dd HH:mm:ss", Locale.US).format(date)
}
