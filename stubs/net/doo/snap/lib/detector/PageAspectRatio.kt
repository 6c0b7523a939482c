// Stand-in for the camera SDK's PageAspectRatio, which no registry serves.
package net.doo.snap.lib.detector

/**
 * A page's width to height, e.g. 1.0 to 1.414 for A4 upright.
 */
class PageAspectRatio(val width: Double, val height: Double)
