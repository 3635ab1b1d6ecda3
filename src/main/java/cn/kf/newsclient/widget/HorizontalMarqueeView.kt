/*
 * FrameLayout wrapping a single-line TextView that fills it. setMarqueeTv sets the text, and
 * startAndTextAnim selects the TextView, which is what lets its MARQUEE ellipsize start moving.
 */
package cn.kf.newsclient.widget

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.view.Gravity
import android.widget.FrameLayout
import android.widget.TextView

/**
 * 单行横向滚动（跑马灯）的文字
 */
class HorizontalMarqueeView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    val andTextView = TextView(context).apply {
        isSingleLine = true
        ellipsize = TextUtils.TruncateAt.MARQUEE
        // -1 repeats the marquee without limit.
        marqueeRepeatLimit = -1
        gravity = Gravity.CENTER_VERTICAL
    }

    init {
        addView(andTextView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
    }

    fun setMarqueeTv(text: String) {
        andTextView.text = text
    }

    /**
     * 开始滚动（文字超出宽度时）
     */
    fun startAndTextAnim() {
        andTextView.isSelected = true
    }
}
