/*
 * Custom view that draws one page bitmap fitted and centred by drawMatrix, with userMatrix applied
 * after it for zoom and pan. Touches go to a ScaleGestureDetector when canScale is set and always
 * to a GestureDetector. A confirmed tap is mapped back through the inverse draw matrix into bitmap
 * pixels and tested against the page's child areas. Scrolls pan only while zoomed, and horizontal
 * flings at the fitted scale turn the page through the listener.
 */
package cn.kf.newsclient.widget.digitalpaper

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.RectF
import android.util.AttributeSet
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.ScaleGestureDetector
import android.view.View
import kotlin.math.abs

/**
 * 数字报版面：居中完整显示版面大图，点击文章热区回调 OnClick，
 * 左滑下一版、右滑上一版；canScale 为 true 时可双指放大（最大 maxScale 倍）并拖动
 */
class HotClickView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    interface OnClickListener {
        fun OnClick(view: View?, hotArea: HotArea?)
        fun nextPage(view: View?)
        fun prePage(view: View?)
    }

    var canScale = false
    private var area: HotArea? = null
    private var bitmap: Bitmap? = null
    private var maxScale = 1f
    private var listener: OnClickListener? = null
    private val userMatrix = Matrix()
    private val drawMatrix = Matrix()
    private val values = FloatArray(9)

    private val scaleDetector = ScaleGestureDetector(context, object : ScaleGestureDetector.SimpleOnScaleGestureListener() {
        override fun onScale(detector: ScaleGestureDetector): Boolean {
            val scale = scale()
            // Clamps the total scale, not the step: at 2.5 with maxScale 3 and a 1.5 pinch, the
            // target 3.75 becomes 3, so the applied factor is 1.2.
            val factor = (scale * detector.scaleFactor).coerceIn(1f, maxScale) / scale
            userMatrix.postScale(factor, factor, detector.focusX, detector.focusY)
            // Back at 1 the panning offset is dropped too, so the page snaps to its fitted
            // position.
            if (scale() <= 1f) userMatrix.reset()
            invalidate()
            return true
        }
    })

    private val gestureDetector = GestureDetector(context, object : GestureDetector.SimpleOnGestureListener() {
        // Returning true on down lets the detector see the rest of the gesture.
        override fun onDown(e: MotionEvent) = true

        override fun onSingleTapConfirmed(e: MotionEvent): Boolean {
            val inverse = Matrix()
            // If the draw matrix cannot be inverted, the tap is ignored.
            if (!drawMatrix.invert(inverse)) return false
            val pt = floatArrayOf(e.x, e.y)
            inverse.mapPoints(pt)
            // Only the first child area that contains the point is reported; a tap outside all
            // areas does nothing.
            area?.areas?.firstOrNull { it.contains(pt[0], pt[1]) }?.let { listener?.OnClick(this@HotClickView, it) }
            return true
        }

        override fun onScroll(e1: MotionEvent?, e2: MotionEvent, distanceX: Float, distanceY: Float): Boolean {
            if (scale() <= 1f) return false
            userMatrix.postTranslate(-distanceX, -distanceY)
            invalidate()
            return true
        }

        override fun onFling(e1: MotionEvent?, e2: MotionEvent, velocityX: Float, velocityY: Float): Boolean {
            // Pages turn only at the fitted scale; e1 can be null when the down event was not
            // seen.
            if (e1 == null || scale() > 1f) return false
            val dx = e2.x - e1.x
            // The horizontal travel must reach a fifth of the width and exceed the vertical
            // travel, e.g. 216 px on a 1080 px view.
            if (abs(dx) < width / 5f || abs(dx) < abs(e2.y - e1.y)) return false
            if (dx < 0) listener?.nextPage(this@HotClickView) else listener?.prePage(this@HotClickView)
            return true
        }
    })

    /**
     * 显示版面 area 的大图 bitmap（热区坐标以该图的像素为准）
     */
    fun setImageBitmap(area: HotArea, bitmap: Bitmap?, maxScale: Int) {
        this.area = area
        this.bitmap = bitmap
        // Must be at least 1, since onScale passes it to coerceIn as the upper bound above a lower
        // bound of 1.
        this.maxScale = maxScale.toFloat()
        userMatrix.reset()
        invalidate()
    }

    fun setOnClickListener(listener: OnClickListener) {
        this.listener = listener
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        // The scale detector sees the event first, so a pinch updates the zoom before the gesture
        // detector reacts to the same event.
        if (canScale) scaleDetector.onTouchEvent(event)
        gestureDetector.onTouchEvent(event)
        // Always consumes, so the whole gesture stays with this view.
        return true
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val b = bitmap ?: return
        // Rebuilt on each draw from the current view and bitmap sizes; userMatrix is then applied
        // after it in screen space.
        drawMatrix.setRectToRect(RectF(0f, 0f, b.width.toFloat(), b.height.toFloat()),
            RectF(0f, 0f, width.toFloat(), height.toFloat()), Matrix.ScaleToFit.CENTER)
        drawMatrix.postConcat(userMatrix)
        canvas.drawBitmap(b, drawMatrix, null)
    }

    private fun scale(): Float {
        userMatrix.getValues(values)
        // Reads only the x scale; every change here scales both axes equally, so it stands for
        // both.
        return values[Matrix.MSCALE_X]
    }
}
