/*
 * Contract for views told the camera preview size and mode.
 */
package io.gallero.sdk.ui.camera

import net.doo.snap.camera.CameraPreviewMode

interface IFinderView { fun setCameraParameters(previewWidth: Int, previewHeight: Int, cameraPreviewMode: CameraPreviewMode) }
