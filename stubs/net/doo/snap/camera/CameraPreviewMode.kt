// Stand-in for the camera SDK's CameraPreviewMode, which no registry serves: the members the
// finder overlay uses, no more.
package net.doo.snap.camera

/**
 * How the camera preview sits in its view: whole and letterboxed, or filling it and cropped.
 */
enum class CameraPreviewMode {
    FIT_IN, FILL_IN
}
