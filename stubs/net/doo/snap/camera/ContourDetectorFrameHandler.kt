// Stand-in for the camera SDK's ContourDetectorFrameHandler, which no registry serves: only the
// result types that the finder overlay takes. It detects nothing; its caller hands in the frames.
package net.doo.snap.camera

import android.graphics.PointF
import net.doo.snap.lib.detector.DetectionResult
import net.doo.snap.lib.detector.PageAspectRatio

class ContourDetectorFrameHandler {

    interface ResultHandler {
        fun handleResult(detectedFrame: DetectedFrame?): Boolean
    }

    /**
     * One frame's detection: the polygon's points lie in 0..1 of the frame's width and height.
     */
    class DetectedFrame(
        val requiredPageAspectRatios: List<PageAspectRatio>,
        val detectionResult: DetectionResult,
        val frameWidth: Int,
        val frameHeight: Int,
        val frameOrientation: Int,
        val polygon: List<PointF>
    )
}
