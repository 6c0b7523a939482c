package io.gallero.sdk.persistence

import android.graphics.PointF

object PolygonHelper {
    /**
     * Width over height of a detected quadrilateral (top-left, top-right, bottom-right,
     * bottom-left, in 0..1 of the frame), in pixels of the frame as the user sees it: at 90 or 270
     * degrees the frame is turned, so width and height swap.
     */
    @JvmStatic
    fun approximatePolygonAspectRatio(polygon: List<PointF>, frameWidth: Int, frameHeight: Int, frameOrientation: Int): Float {
        if (polygon.size < 4) return 0f
        fun length(a: PointF, b: PointF): Float {
            val dx = (a.x - b.x) * frameWidth
            val dy = (a.y - b.y) * frameHeight
            return Math.sqrt((dx * dx + dy * dy).toDouble()).toFloat()
        }
        val width = (length(polygon[0], polygon[1]) + length(polygon[3], polygon[2])) / 2
        val height = (length(polygon[0], polygon[3]) + length(polygon[1], polygon[2])) / 2
        return if (frameOrientation % 180 == 0) width / height else height / width
    }
}
