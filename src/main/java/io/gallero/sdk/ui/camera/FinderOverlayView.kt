/*
 * FinderOverlayView covers the camera preview with a coloured mask that has a rounded transparent
 * window and an outlined border, and the view's own padding sets where that window sits. Padding
 * is worked out from the preview size, the preview mode, the minimum padding and a page aspect
 * ratio. It is set directly when camera parameters or ratios arrive, and animated when contour
 * detection reports a polygon. The mask is cached in a bitmap that is cleared on layout or style
 * changes and rebuilt in dispatchDraw. Each padding change also moves the sibling
 * finder_description view's bottom margin.
 */
package io.gallero.sdk.ui.camera

import android.animation.AnimatorSet
import android.animation.LayoutTransition
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PointF
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.RectF
import android.os.Build
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

import androidx.core.content.ContextCompat

import io.gallero.sdk.persistence.PolygonHelper

import kotlin.math.abs

import net.doo.snap.R
import net.doo.snap.camera.CameraPreviewMode
import net.doo.snap.camera.ContourDetectorFrameHandler
import net.doo.snap.lib.detector.DetectionResult
import net.doo.snap.lib.detector.PageAspectRatio

open class FinderOverlayView(context: Context?, attr: AttributeSet?) 
    : FrameLayout(context, attr), ContourDetectorFrameHandler.ResultHandler, IFinderView {

    /**
     * Cached mask; null means dispatchDraw must rebuild it before drawing.
     */
    private var bitmap: Bitmap? = null

    /**
     * Preview size from setCameraParameters; stays 0 until then, and FIT_IN sizing then falls back
     * to the view's own ratio.
     */
    private var initialPreviewHeight = 0
    private var initialPreviewWidth = 0
    /**
     * setInitialFinderViewSize uses only the first entry, while detection picks among all entries.
     */
    private var requiredPageAspectRatios: List<PageAspectRatio>? = null

    private var overlayColor = Color.WHITE
    private var strokeColor = Color.WHITE
    /**
     * -1 marks "unset" and is replaced by a resource default in init when a context is given.
     */
    private var strokeWidth = -1f
    /**
     * When both fixed sizes are positive, the window is centred at that size and detection results
     * are ignored.
     */
    private var fixedFinderWidth = -1
    private var fixedFinderHeight = -1

    /**
     * Replaced for every padding animation; while it runs, new detection results are dropped.
     */
    private var finderAnimation = AnimatorSet()

    private var initialPreviewMode = CameraPreviewMode.FILL_IN

    private var cornerRadius = 0f
    private var minFinderPadding = 0

    /**
     * Builds the mask at the view's current size, using the current padding as the window edges.
     */
    private fun createWindowFrame() {
        // The stroke is centred on the rectangle's edge, so insetting by half its width puts the
        // stroke's outer edge on the padding line: padding 40 and stroke 4 give an edge at 42, and
        // the stroke spans 40 to 44.
        val offset = strokeWidth / 2

        val computedLeft = paddingLeft + offset
        val computedRight = paddingRight + offset
        
        val computedTop = paddingTop + offset
        val computedBottom = paddingBottom + offset

        val w = width
        val h = height

        bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888)

        val displayCanvas = Canvas(bitmap!!)

        val outerRectangle = RectF(0f, 0f, w.toFloat(), h.toFloat())
        val outerPaint = Paint(Paint.ANTI_ALIAS_FLAG)
        outerPaint.color = overlayColor
        displayCanvas.drawRect(outerRectangle, outerPaint)
        outerPaint.color = Color.TRANSPARENT
        // With a fully transparent source, SRC_OUT writes zero alpha wherever the shape is drawn,
        // which punches the window out of the mask.
        outerPaint.xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_OUT)

        val innerRectangle = RectF(computedLeft,
                computedTop,
                w - computedRight,
                h - computedBottom)

        displayCanvas.drawRoundRect(innerRectangle, cornerRadius, cornerRadius, outerPaint)

        val framePaint = Paint(Paint.ANTI_ALIAS_FLAG)
        framePaint.color = strokeColor
        framePaint.style = Paint.Style.STROKE
        framePaint.strokeJoin = Paint.Join.ROUND
        framePaint.strokeCap = Paint.Cap.ROUND
        framePaint.strokeWidth = strokeWidth

        val border = RectF(computedLeft,
                computedTop,
                w - computedRight,
                h - computedBottom)

        displayCanvas.drawRoundRect(border, cornerRadius, cornerRadius, framePaint)
    }

    /**
     * setPadding requests a layout, so dropping the bitmap here is what makes a new window
     * position or view size show on the next draw.
     */
    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        bitmap = null
    }

    /**
     * Children are drawn first, so the mask is painted over them.
     */
    override fun dispatchDraw(displayCanvas: Canvas) {
        super.dispatchDraw(displayCanvas)

        if (bitmap == null) {
            createWindowFrame()
        }

        displayCanvas.drawBitmap(bitmap!!, 0f, 0f, null)
    }

    /**
     * Each style setter drops the bitmap so the next draw rebuilds it with the new value.
     */
    fun setOverlayColor(overlayColor: Int) {
        this.overlayColor = overlayColor
        this.bitmap = null
        this.invalidate()
    }

    fun setStrokeColor(strokeColor: Int) {
        this.strokeColor = strokeColor
        this.bitmap = null
        this.invalidate()
    }

    fun setStrokeWidth(strokeWidth: Int) {
        this.strokeWidth = strokeWidth.toFloat()
        this.bitmap = null
        this.invalidate()
    }

    fun setFixedFinderWidth(fixedFinderWidth: Int) {
        this.fixedFinderWidth = fixedFinderWidth
        this.invalidate()
    }

    fun setFixedFinderHeight(fixedFinderHeight: Int) {
        this.fixedFinderHeight = fixedFinderHeight
        this.invalidate()
    }

    /**
     * Pure white acts as the "not set" marker for both colours, so a colour set explicitly to
     * white is replaced by the default resource colour; -1 plays the same role for the dimensions.
     */
    init {
        if (context != null) {
            val attributes = context.theme.obtainStyledAttributes(
                    attr,
                    R.styleable.FinderOverlayView,
                    0, 0)
            try {
                overlayColor = attributes.getColor(R.styleable.FinderOverlayView_overlay_color, Color.WHITE)
                if (overlayColor == Color.WHITE) overlayColor = ContextCompat.getColor(context, R.color.default_finder_overlay_color)
                strokeColor = attributes.getColor(R.styleable.FinderOverlayView_overlay_stroke_color, Color.WHITE)
                if (strokeColor == Color.WHITE) strokeColor = ContextCompat.getColor(context, R.color.default_finder_overlay_stroke_color)
                strokeWidth = attributes.getDimensionPixelSize(R.styleable.FinderOverlayView_stroke_width, -1).toFloat()
                if (strokeWidth.toInt() == -1) strokeWidth = resources.getDimensionPixelSize(R.dimen.default_finder_stroke_width).toFloat()
                cornerRadius = attributes.getDimensionPixelSize(R.styleable.FinderOverlayView_corner_radius, -1).toFloat()
                if (cornerRadius.toInt() == -1) cornerRadius = resources.getDimensionPixelSize(R.dimen.default_finder_corner_radius).toFloat()
                minFinderPadding = attributes.getDimensionPixelSize(R.styleable.FinderOverlayView_min_padding, -1)
                if (minFinderPadding == -1) minFinderPadding = resources.getDimensionPixelSize(R.dimen.default_min_finder_padding)
                fixedFinderWidth = attributes.getDimensionPixelSize(R.styleable.FinderOverlayView_fixed_width, -1)
                fixedFinderHeight = attributes.getDimensionPixelSize(R.styleable.FinderOverlayView_fixed_height, -1)
            } finally {
                attributes.recycle()
            }
            // CHANGING also animates child layout changes that are not caused by adding or
            // removing views, such as margin updates on the description.
            val transition = LayoutTransition()
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                transition.enableTransitionType(LayoutTransition.CHANGING)
            }
            layoutTransition = transition
        }
    }

    fun setRequiredAspectRatios(requiredAspectRatios: List<PageAspectRatio>) {
        this.requiredPageAspectRatios = requiredAspectRatios

        // Posted so that sizing runs after the current message, when measured sizes are normally
        // available.
        this.post { setInitialFinderViewSize() }
    }

    override fun setCameraParameters(previewWidth: Int, previewHeight: Int, cameraPreviewMode: CameraPreviewMode) {
        this.initialPreviewWidth = previewWidth
        this.initialPreviewHeight = previewHeight
        this.initialPreviewMode = cameraPreviewMode

        this.post { setInitialFinderViewSize() }
    }

    /**
     * Centres the window. Example in FILL_IN with a 1000x2000 view, padding 50 and a required
     * ratio of 0.707: the free area is 900x1900 (ratio 0.474), which is narrower than 0.707. The
     * else branch then keeps 50 on the sides and gives (2000 - 900/0.707)/2 = 363 at top and
     * bottom.
     */
    private fun setInitialFinderViewSize() {
        var finderWidth: Double
        var finderHeight: Double
        var paddingLeftAndRight: Int
        var paddingTopAndBottom: Int
        if (fixedFinderWidth > 0 && fixedFinderHeight > 0) {
            paddingTopAndBottom = (measuredHeight - fixedFinderHeight) / 2
            paddingLeftAndRight = (measuredWidth - fixedFinderWidth) / 2
        } else {
            var horizontalMargin = 0
            var previewSizeWidth: Double
            var previewSizeHeight: Double
            if (initialPreviewMode == CameraPreviewMode.FIT_IN) {
                // A zero preview dimension makes the preview ratio equal the view ratio, so the
                // preview is taken to fill the view.
                val previewRatio = if (initialPreviewWidth == 0 || initialPreviewHeight == 0)
                    measuredWidth.toDouble() / measuredHeight
                else
                    initialPreviewWidth.toDouble() / initialPreviewHeight

                val measuredRatio = measuredWidth.toDouble() / measuredHeight

                // Letterboxing: a view narrower than the preview keeps full width and shortens the
                // height, otherwise it keeps full height and narrows the width.
                if (measuredRatio < previewRatio) {
                    previewSizeWidth = measuredWidth.toDouble()
                    previewSizeHeight = (measuredWidth / previewRatio).toInt().toDouble()
                } else {
                    previewSizeHeight = measuredHeight.toDouble()
                    previewSizeWidth = (measuredHeight * previewRatio).toInt().toDouble()
                }

                // Centres the narrowed preview horizontally; this is 0 when the width was kept.
                // The vertical offset is added in the padding formulas below.
                horizontalMargin = (measuredWidth - previewSizeWidth).toInt() / 2
            } else {
                previewSizeWidth = measuredWidth.toDouble()
                previewSizeHeight = measuredHeight.toDouble()
            }

            finderWidth = previewSizeWidth - minFinderPadding * 2
            finderHeight = previewSizeHeight - minFinderPadding * 2
            var finderAspectRatio = finderWidth / finderHeight
            if (requiredPageAspectRatios != null && requiredPageAspectRatios!!.isNotEmpty()) {
                val aspectRatio = requiredPageAspectRatios!![0]
                finderAspectRatio = aspectRatio.width / aspectRatio.height
            }

            // If the target is narrower than the free area, the height is kept and the sides grow.
            // A ratio of 0.3 in the example above gives (1000 - 1900*0.3)/2 = 215 on each side.
            if (finderAspectRatio < finderWidth / finderHeight) {
                paddingTopAndBottom = minFinderPadding + (measuredHeight - previewSizeHeight).toInt() / 2
                paddingLeftAndRight = (previewSizeWidth - finderHeight * finderAspectRatio).toInt() / 2
            } else {
                paddingTopAndBottom = (previewSizeHeight - finderWidth / finderAspectRatio).toInt() / 2
                paddingTopAndBottom += (measuredHeight - previewSizeHeight).toInt() / 2
                paddingLeftAndRight = minFinderPadding
            }
            paddingLeftAndRight += horizontalMargin
        }

        setPadding(paddingLeftAndRight, paddingTopAndBottom, paddingLeftAndRight, paddingTopAndBottom)
        adjustDescriptionPosition(paddingTopAndBottom)
        invalidate()
    }

    /**
     * Sets the description's bottom margin to the vertical padding minus its height and top
     * margin. With padding 363, height 60 and top margin 10, the bottom margin is 293.
     */
    private fun adjustDescriptionPosition(paddingTopAndBottom: Int) {
        val parentView = parent as ViewGroup?
        if (parentView != null) {
            val textView = parentView.findViewById<View>(R.id.finder_description)
            if (textView != null) {
                val bottomMargin = paddingTopAndBottom - textView.measuredHeight - 
                    ((textView.layoutParams as? ViewGroup.MarginLayoutParams)?.topMargin ?: 0)
                val layoutParams = textView.layoutParams as ViewGroup.MarginLayoutParams
                layoutParams.setMargins(layoutParams.leftMargin,
                        layoutParams.topMargin,
                        layoutParams.rightMargin,
                        bottomMargin)
                textView.setLayoutParams(layoutParams)
                textView.invalidate()
            }
        }
    }

    /**
     * Forwards only non-null frames and always returns false.
     */
    override fun handleResult(detectedFrame: ContourDetectorFrameHandler.DetectedFrame?): Boolean {
        if (detectedFrame != null) {
            handleDetectionResult(detectedFrame.requiredPageAspectRatios, detectedFrame.detectionResult, detectedFrame.frameWidth, detectedFrame.frameHeight, detectedFrame.frameOrientation, detectedFrame.polygon)
        }
        return false
    }

    protected fun handleDetectionResult(requiredAspectRatios: List<PageAspectRatio>, detectionResult: DetectionResult, frameWidth: Int, frameHeight: Int, frameOrientation: Int, polygon: List<PointF>) {
        if (fixedFinderWidth > 0 && fixedFinderHeight > 0) return

        // An empty list from the frame keeps the previously stored ratios.
        if (!requiredAspectRatios.isEmpty()) {
            requiredPageAspectRatios = requiredAspectRatios
        }
        // Dropping results while an animation runs keeps each animation from being restarted
        // before it finishes.
        if (requiredPageAspectRatios == null || requiredPageAspectRatios!!.isEmpty() || finderAnimation.isRunning) {
            return
        }

        // Only these results with a non-empty polygon move the finder; any other result leaves it
        // where it is.
        if (polygon.isNotEmpty() && (detectionResult == DetectionResult.OK
                        || detectionResult == DetectionResult.OK_BUT_BAD_ANGLES
                        || detectionResult == DetectionResult.OK_BUT_BAD_ASPECT_RATIO
                        || detectionResult == DetectionResult.OK_BUT_TOO_SMALL
                        || detectionResult == DetectionResult.OK_OFF_CENTER)) {
            val finderWidth: Double
            val finderHeight: Double
            var paddingLeftAndRight: Int
            var paddingTopAndBottom: Int
            var horizontalMargin = 0
            val previewSizeWidth: Double
            val previewSizeHeight: Double
            if (initialPreviewMode == CameraPreviewMode.FIT_IN) {
                val frameRatio: Double
                // For 90 or 270 degrees, width and height are swapped so the ratio matches the
                // rotated preview: 1920x1080 at 90 gives 0.5625.
                if (frameOrientation % 180 == 0) {
                    frameRatio = frameWidth.toDouble() / frameHeight
                } else {
                    frameRatio = frameHeight.toDouble() / frameWidth
                }

                val measuredRatio = measuredWidth.toDouble() / measuredHeight

                if (measuredRatio < frameRatio) {
                    previewSizeWidth = measuredWidth.toDouble()
                    previewSizeHeight = (measuredWidth / frameRatio).toInt().toDouble()
                } else {
                    previewSizeHeight = measuredHeight.toDouble()
                    previewSizeWidth = (measuredHeight * frameRatio).toInt().toDouble()
                }

                horizontalMargin = (measuredWidth - previewSizeWidth).toInt() / 2
            } else {
                previewSizeWidth = measuredWidth.toDouble()
                previewSizeHeight = measuredHeight.toDouble()
            }
            finderWidth = previewSizeWidth - minFinderPadding * 2
            finderHeight = previewSizeHeight - minFinderPadding * 2
            
            val finderAspectRatio = finderWidth / finderHeight
            val polygonAspectRatio = PolygonHelper.approximatePolygonAspectRatio(polygon,
                    frameWidth, frameHeight, frameOrientation).toDouble()

            // pick the required ratio closest to the detected polygon's ratio
            var bestRatio: PageAspectRatio? = null
            // Keeps the candidate whose width/height is closest to the polygon's ratio, and an
            // earlier entry wins a tie. For a polygon ratio of 0.72, candidates 0.707 and 0.75
            // differ by 0.013 and 0.03, so 0.707 is chosen.
            for (aspectRatio in requiredPageAspectRatios!!) {
                if (bestRatio == null)
                    bestRatio = aspectRatio
                else {
                    val bestRatioDiff = abs(polygonAspectRatio - bestRatio.width / bestRatio.height)
                    val curRatioDiff = abs(polygonAspectRatio - aspectRatio.width / aspectRatio.height)
                    if (bestRatioDiff.compareTo(curRatioDiff) > 0) bestRatio = aspectRatio
                }
            }
            var newAspectRatio = finderAspectRatio
            if (bestRatio != null) newAspectRatio = bestRatio.width / bestRatio.height

            if (newAspectRatio < finderAspectRatio) {
                paddingTopAndBottom = minFinderPadding + (measuredHeight - previewSizeHeight).toInt() / 2
                paddingLeftAndRight = (previewSizeWidth - finderHeight * newAspectRatio).toInt() / 2
            } else {
                paddingTopAndBottom = (previewSizeHeight - finderWidth / newAspectRatio).toInt() / 2
                paddingTopAndBottom += (measuredHeight - previewSizeHeight).toInt() / 2
                paddingLeftAndRight = minFinderPadding
            }
            paddingLeftAndRight += horizontalMargin
            // Same padding formulas as setInitialFinderViewSize, but with the detected ratio, and
            // applied through an animation.
            this.post { animatePaddingChanges(paddingLeftAndRight, paddingTopAndBottom) }
        }
    }

    override fun isInEditMode() = true
    
    /**
     * Animates the padding on all four sides towards the given values.
     */
    private fun animatePaddingChanges(paddingLeftAndRight: Int, paddingTopAndBottom: Int) {
        // Skipping when all four sides are already at the target stops identical results from
        // restarting the animation.
        if (paddingRight == paddingLeftAndRight && paddingLeft == paddingLeftAndRight && paddingTop == paddingTopAndBottom && paddingBottom == paddingTopAndBottom) return


        // Each animator writes only its own side and reads the other three from the current
        // padding, so the four can run together without overwriting each other.
        val rightAnimator = ValueAnimator.ofInt(paddingRight, paddingLeftAndRight)
        rightAnimator.addUpdateListener { animation -> setPadding(paddingLeft, paddingTop, animation.animatedValue as Int, paddingBottom) }

        val leftAnimator = ValueAnimator.ofInt(paddingLeft, paddingLeftAndRight)
        leftAnimator.addUpdateListener { animation -> setPadding(animation.animatedValue as Int, paddingTop, paddingRight, paddingBottom) }

        val topAnimator = ValueAnimator.ofInt(paddingTop, paddingTopAndBottom)
        topAnimator.addUpdateListener { animation -> setPadding(paddingLeft, animation.animatedValue as Int, paddingRight, paddingBottom) }

        val bottomAnimator = ValueAnimator.ofInt(paddingBottom, paddingTopAndBottom)
        // Only the bottom animator moves the description and redraws, once per frame for all four
        // sides.
        bottomAnimator.addUpdateListener { animation ->
            setPadding(paddingLeft, paddingTop, paddingRight, animation.animatedValue as Int)
            adjustDescriptionPosition(animation.animatedValue as Int)
            invalidate()
        }

        // end() jumps a running animation to its final padding before the new set starts from the
        // current values.
        finderAnimation.end()
        finderAnimation.cancel()
        finderAnimation = AnimatorSet()
        finderAnimation.playTogether(rightAnimator, leftAnimator, topAnimator, bottomAnimator)
        finderAnimation.duration = 200
        finderAnimation.start()
    }
}
