/*
 * Image view that clips its drawing to a rounded rectangle covering the whole view once a positive
 * radius is set. The path is rebuilt on each draw, so size changes need no extra step.
 */
package cn.kf.newsclient.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Path
import android.graphics.RectF
import android.util.AttributeSet

import androidx.appcompat.widget.AppCompatImageView

/**
 * 圆角图片：按 setCornerRadius 的半径（px）裁剪
 */
class RoundedImageView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AppCompatImageView(context, attrs, defStyleAttr) {

    private var radius = 0f
    private val path = Path()
    private val rect = RectF()

    fun setCornerRadius(radius: Int) {
        this.radius = radius.toFloat()
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        // A radius of 0 or less skips clipping and draws as a plain image view.
        if (radius > 0) {
            rect.set(0f, 0f, width.toFloat(), height.toFloat())
            path.reset()
            path.addRoundRect(rect, radius, radius, Path.Direction.CW)
            // Clipping before super.onDraw rounds only the image; the background is drawn before
            // onDraw and keeps square corners.
            canvas.clipPath(path)
        }
        super.onDraw(canvas)
    }
}
