// Stand-in for the camera SDK's DetectionResult, which no registry serves: the values the finder
// overlay checks and one failure.
package net.doo.snap.lib.detector

enum class DetectionResult {
    OK, OK_BUT_BAD_ANGLES, OK_BUT_BAD_ASPECT_RATIO, OK_BUT_TOO_SMALL, OK_OFF_CENTER, ERROR_NOTHING_DETECTED
}
