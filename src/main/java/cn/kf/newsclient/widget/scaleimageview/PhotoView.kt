/*
 * Zoomable image view driven by three matrices: baseMatrix fits and centres the drawable,
 * suppMatrix holds the user's zoom and pan, and drawMatrix is their product and becomes the image
 * matrix. Pinch, double tap and scroll each change suppMatrix and then call applyMatrix.
 * applyMatrix rebuilds drawMatrix and moves both matrices by the same offset to keep the image
 * centred or edge-filling. A drawable change detected in onDraw resets the zoom.
 */
package cn.kf.newsclient.widget.scaleimageview

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.RectF
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.ScaleGestureDetector
import android.widget.ImageView

import androidx.appcompat.widget.AppCompatImageView

/**
 * 可缩放的图片：居中完整显示，双指缩放、双击放大/还原、放大后拖动；
 * 单击图片回调 setOnPhotoTapListener（x、y 为点击处在图片中的相对位置 0~1），单击任意处触发 click
 */
class PhotoView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AppCompatImageView(context, attrs, defStyleAttr) {

    private val baseMatrix = Matrix()
    private val suppMatrix = Matrix()
    private val drawMatrix = Matrix()
    /**
     * Scratch buffer reused each time the suppMatrix scale is read.
     */
    private val values = FloatArray(9)
    /**
     * The drawable the current zoom belongs to, compared by identity in onDraw.
     */
    private var fitted: Drawable? = null
    private var onPhotoTap: ((ImageView, Float, Float) -> Unit)? = null

    private val scaleDetector = ScaleGestureDetector(context, object : ScaleGestureDetector.SimpleOnScaleGestureListener() {
        override fun onScale(detector: ScaleGestureDetector): Boolean {
            val scale = scale()
            // Total scale stays within 1..MAX_SCALE; e.g. at 2.5 a 1.5 pinch would give 3.75, so
            // the step becomes 3 / 2.5 = 1.2.
            val factor = (scale * detector.scaleFactor).coerceIn(1f, MAX_SCALE) / scale
            suppMatrix.postScale(factor, factor, detector.focusX, detector.focusY)
            applyMatrix()
            return true
        }
    })

    private val gestureDetector = GestureDetector(context, object : GestureDetector.SimpleOnGestureListener() {
        override fun onSingleTapConfirmed(e: MotionEvent): Boolean {
            // Uses the on-screen image rectangle, so taps on blank bands around a fitted image are
            // not reported; e.g. a tap at x 300 in a rectangle from 100 to 500 gives 0.5.
            displayRect()?.takeIf { it.contains(e.x, e.y) }?.let {
                onPhotoTap?.invoke(this@PhotoView, (e.x - it.left) / it.width(), (e.y - it.top) / it.height())
            }
            performClick()
            return true
        }

        override fun onDoubleTap(e: MotionEvent): Boolean {
            // Any zoom above 1 returns to the fitted size; otherwise it zooms to MID_SCALE around
            // the tap, and applyMatrix then corrects the position.
            if (scale() > 1f) suppMatrix.reset() else suppMatrix.postScale(MID_SCALE, MID_SCALE, e.x, e.y)
            applyMatrix()
            return true
        }

        override fun onScroll(e1: MotionEvent?, e2: MotionEvent, distanceX: Float, distanceY: Float): Boolean {
            // Scrolling is accepted at any scale; at the fitted scale the centring in applyMatrix
            // undoes the move.
            suppMatrix.postTranslate(-distanceX, -distanceY)
            applyMatrix()
            return true
        }
    })

    init {
        scaleType = ScaleType.MATRIX
    }

    fun setOnPhotoTapListener(listener: ((ImageView, Float, Float) -> Unit)?) {
        onPhotoTap = listener
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        // Both detectors see every event, the scale detector first.
        scaleDetector.onTouchEvent(event)
        gestureDetector.onTouchEvent(event)
        // 放大时不让父控件（如 ViewPager）拦截拖动
        parent?.requestDisallowInterceptTouchEvent(scale() > 1f)
        return true
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // The fit depends on the view size, so it is rebuilt when the size changes; before layout
        // applyMatrix does nothing.
        applyMatrix()
    }

    override fun onDraw(canvas: Canvas) {
        // 换图后还原缩放
        if (fitted !== drawable) {
            fitted = drawable
            suppMatrix.reset()
            applyMatrix()
        }
        super.onDraw(canvas)
    }

    private fun scale(): Float {
        suppMatrix.getValues(values)
        return values[Matrix.MSCALE_X]
    }

    private fun displayRect(): RectF? {
        val d = drawable ?: return null
        return RectF(0f, 0f, d.intrinsicWidth.toFloat(), d.intrinsicHeight.toFloat()).also { drawMatrix.mapRect(it) }
    }

    private fun applyMatrix() {
        val d = drawable ?: return
        // Skipped until the view is laid out and the drawable has a real size; e.g. a
        // ColorDrawable reports an intrinsic size of -1.
        if (width == 0 || height == 0 || d.intrinsicWidth <= 0 || d.intrinsicHeight <= 0) return
        val w = width.toFloat()
        val h = height.toFloat()
        baseMatrix.setRectToRect(RectF(0f, 0f, d.intrinsicWidth.toFloat(), d.intrinsicHeight.toFloat()),
            RectF(0f, 0f, w, h), Matrix.ScaleToFit.CENTER)
        drawMatrix.set(baseMatrix)
        drawMatrix.postConcat(suppMatrix)
        // 图片比控件小时居中，比控件大时边缘不留空
        val r = displayRect()!!
        // Narrower than the view: centre it. Wider: close any gap at the left or right edge; e.g.
        // w 1080 and an image 2160 wide with its left at 100 gives dx -100.
        val dx = when {
            r.width() <= w -> (w - r.width()) / 2 - r.left
            r.left > 0 -> -r.left
            r.right < w -> w - r.right
            else -> 0f
        }
        val dy = when {
            r.height() <= h -> (h - r.height()) / 2 - r.top
            r.top > 0 -> -r.top
            r.bottom < h -> h - r.bottom
            else -> 0f
        }
        // Both matrices move by the same offset so suppMatrix matches what is drawn and the next
        // gesture starts from the corrected position.
        suppMatrix.postTranslate(dx, dy)
        drawMatrix.postTranslate(dx, dy)
        // Takes effect only because init sets scaleType to MATRIX.
        imageMatrix = drawMatrix
    }

    companion object {
        /**
         * MID_SCALE is the double-tap zoom and MAX_SCALE the pinch limit, both relative to the
         * fitted size.
         */
        private const val MID_SCALE = 2f
        private const val MAX_SCALE = 3f
    }
}
