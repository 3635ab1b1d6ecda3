/*
 * Handles a TextView's touches itself, choosing between long click, span click and plain click.
 * Down records the time, and an up without a long click calls the first ClickableSpan under the
 * finger or else performClick.
 */
package cn.kf.newsclient.widget

import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.TextView

class FixClickSpanTouchListener : View.OnTouchListener {
    //ACTION_DOWN 的时间，-1 表示未记录
    private var mLastActionDownTime = -1L
    //本次按下后是否已触发长按
    private var mLongClickFired = false

    override fun onTouch(v: View, event: MotionEvent): Boolean {
        val action = event.action
        if (v is TextView) {
            val widget = v
            val text = widget.text
            if (action == MotionEvent.ACTION_DOWN) {
                mLastActionDownTime = System.currentTimeMillis()
                mLongClickFired = false
            } else {
                val currentTimeMillis = System.currentTimeMillis()
                //点击过程中长按的时间 > 定义的长按时间，则表示长按事件
                if (mLastActionDownTime != -1L && currentTimeMillis - mLastActionDownTime >= ViewConfiguration.getLongPressTimeout()) {
                    //将此时间恢复成默认值
                    mLastActionDownTime = -1L
                    mLongClickFired = true
                    //调用长按事件
                    return v.performLongClick()
                }

                // The flag makes the up after a long click do nothing.
                if (action == MotionEvent.ACTION_UP && !mLongClickFired) {
                    if (text is Spanned) {
                        var x = event.x.toInt()
                        var y = event.y.toInt()

                        x -= widget.totalPaddingLeft
                        y -= widget.totalPaddingTop

                        x += widget.scrollX
                        y += widget.scrollY

                        val layout = widget.layout
                        val line = layout.getLineForVertical(y)
                        val off = layout.getOffsetForHorizontal(line, x.toFloat())

                        val spans =
                            text.getSpans(off, off, ClickableSpan::class.java)
                        if (spans == null || spans.isEmpty()) {
                            //当点击的地方，没有 ClickableSpan 时，就调用控件自身的点击事件
                            v.performClick()
                        } else {
                            //否则就调用 ClickableSpan 的 onClick 方法
                            spans[0].onClick(v)
                        }
                    } else {
                        v.performClick()
                    }
                }
            }
            // Returning true for a TextView means its own onTouchEvent and movement method do not
            // run.
            return true
        } else {
            return false
        }
    }
}
