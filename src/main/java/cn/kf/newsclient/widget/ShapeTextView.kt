/*
 * Text view that gets a white GradientDrawable background only when none was given, e.g. from XML.
 */
package cn.kf.newsclient.widget

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet

import androidx.appcompat.widget.AppCompatTextView

/**
 * 圆角背景的文字（数量角标）
 */
class ShapeTextView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AppCompatTextView(context, attrs, defStyleAttr) {

    init {
        if (background == null) {
            background = GradientDrawable().apply {
                setColor(Color.WHITE)
                // For a small view the drawable clamps this 100 dp radius to half the shorter
                // side, giving fully round ends.
                cornerRadius = 100 * resources.displayMetrics.density
            }
        }
    }
}
