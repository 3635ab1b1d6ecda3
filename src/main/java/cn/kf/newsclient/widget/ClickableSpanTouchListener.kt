/*
 * Touch listener for a TextView that fires the first ClickableSpan under the finger on ACTION_UP
 * and consumes both DOWN and UP over a span. Any other touch, or a view that is not a laid-out
 * TextView with Spanned text, returns false so the event goes on to the view and its parents.
 * Consuming DOWN over a span is what lets the matching UP arrive here.
 */
package cn.kf.newsclient.widget

import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.MotionEvent
import android.view.View
import android.widget.TextView

/**
 * 让 TextView 中的 ClickableSpan 可点击，点在其他位置时事件交还给 TextView 和它的父控件
 */
class ClickableSpanTouchListener : View.OnTouchListener {

    override fun onTouch(v: View, event: MotionEvent): Boolean {
        val widget = v as? TextView ?: return false
        val text = widget.text as? Spanned ?: return false
        val layout = widget.layout ?: return false
        val action = event.action
        if (action != MotionEvent.ACTION_DOWN && action != MotionEvent.ACTION_UP) return false
        // Moves the touch into text-layout coordinates by removing padding and adding scroll; e.g.
        // x 50 with 16 px left padding and no scroll gives 34.
        val x = event.x.toInt() - widget.totalPaddingLeft + widget.scrollX
        val y = event.y.toInt() - widget.totalPaddingTop + widget.scrollY
        val line = layout.getLineForVertical(y)
        val off = layout.getOffsetForHorizontal(line, x.toFloat())
        val spans = text.getSpans(off, off, ClickableSpan::class.java)
        if (spans.isEmpty()) return false
        if (action == MotionEvent.ACTION_UP) spans[0].onClick(widget)
        return true
    }
}
