/*
 * Extends AppCompatTextView so that a touched ClickableSpan is tinted while pressed and text that
 * overflows maxLines is cut at the last allowed line with three dots. Touch handling finds the
 * character under the finger and attaches one shared BackgroundColorSpan over the touched span,
 * with hasSpan recording whether it is attached. Drawing first rewrites overflowing text, then
 * shifts the canvas up by the gap between the font's top and ascent.
 */
package cn.kf.newsclient.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint.FontMetricsInt
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.method.LinkMovementMethod
import android.text.style.BackgroundColorSpan
import android.text.style.ClickableSpan
import android.util.AttributeSet
import android.view.MotionEvent

import androidx.appcompat.widget.AppCompatTextView

/**
 * ClickableSpan增强型TextView
 *
 * <pre>
 *     点击ClickableSpan时进行高亮处理，
 *     超过最大行数时在末尾以"..."截断。
 * </pre>
 */
class ClickableSpanTextView : AppCompatTextView {
    /**
     * 折叠字符（str = ...)
     */
    private val THREE_DOTS: String = "..."
    /**
     * Used both to check that there is room for the dots and to know how many visible characters
     * to drop for them.
     */
    private val THREE_DOTS_LENGTH: Int = THREE_DOTS.length


    /**
     * 是否需要调整头顶大小将多出ascent的距离空出
     */
    private var adjustTopForAscent = true
    /**
     * Filled from the paint on the first draw and then reused, so a later text size change is not
     * picked up unless this is set back to null.
     */
    var fontMetricsInt: FontMetricsInt? = null

    private var spannableStringBuilder: SpannableStringBuilder? = null

    /**
     * True while backgroundColorSpan is attached; it stops a second down from adding it again and
     * lets a later event remove it.
     */
    private var hasSpan = false
    private var backgroundColorSpan: BackgroundColorSpan? = null

    constructor(context: Context) : super(context) {
        init()
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        init()
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context, attrs, defStyleAttr
    ) {
        init()
    }

    /**
     * 设置一些基本配置
     */
    private fun init() {

        includeFontPadding =false
        movementMethod = LinkMovementMethod.getInstance()
        // Reads highlightColor once, so a highlight colour set after construction does not change
        // this span.
        backgroundColorSpan = BackgroundColorSpan(highlightColor)
    }


    /**
     * Returns true when a down or up lands on a ClickableSpan and false when it lands elsewhere;
     * other actions return what super gave.
     */
    override fun onTouchEvent(event: MotionEvent): Boolean {
        val ret: Boolean = super.onTouchEvent(event)

        val action = event.action
        val text: CharSequence = this.text
        if (text !is Spannable) {
            return ret
        }
        val spannable: Spannable = text

        val isActionDown: Boolean = action == MotionEvent.ACTION_DOWN
        if (isActionDown || action == MotionEvent.ACTION_UP) {
            // 获得当前点击的ClickableSpan
            var x: Float = event.x
            var y: Float = event.y
            // Turns view coordinates into layout coordinates by removing padding and adding
            // scroll.
            x -= this.totalPaddingLeft
            y -= this.totalPaddingTop
            x += this.scrollX
            y += this.scrollY
            val layout = this.layout
            val line = layout.getLineForVertical(y.toInt())
            val off = layout.getOffsetForHorizontal(line, x)
            // An offset at or past the end that stays the same one text size further left means
            // the touch is beyond the last character, so no span counts as hit.
            if ((off >= this.text.length) &&
                (off == layout.getOffsetForHorizontal(
                    line,
                    x - this.textSize
                ))
            ) {
                return ret
            }
            val links: Array<ClickableSpan> =
                spannable.getSpans(off, off, ClickableSpan::class.java)
            if (links.size != 0) {
                val link: ClickableSpan = links[0]
                // 点击时高亮展示
                val start: Int = spannable.getSpanStart(link)
                val end: Int = spannable.getSpanEnd(link)
                // Down adds the highlight once; any later down or up over a span removes it.
                if (isActionDown && !hasSpan) {
                    spannable.setSpan(
                        backgroundColorSpan,
                        start,
                        end,
                        Spannable.SPAN_INCLUSIVE_INCLUSIVE
                    )
                    hasSpan = true
                } else if (hasSpan) {
                    spannable.removeSpan(backgroundColorSpan)
                    hasSpan = false
                }
            }

            return links.isNotEmpty()
        } else if (hasSpan && action != MotionEvent.ACTION_MOVE) {
            spannable.removeSpan(backgroundColorSpan)
            hasSpan = false
        }

        return ret
    }

    override fun onDraw(canvas: Canvas?) {
        // 未进行布局的，立即返回
        if (layout == null) {
            return
        }
        // lineVisibleEnd is the offset just after the last visible character of the last allowed
        // line.
        if (layout.lineCount >= maxLines) {
            val charSequence = text
            val lineVisibleEnd = layout
                .getLineVisibleEnd(maxLines - 1)
            // Needs three characters to replace and text past the cut. With lineVisibleEnd 40 and
            // a 60-character text without newlines, the first 37 characters are kept and three
            // dots appended, giving 40.
            if (lineVisibleEnd >= THREE_DOTS_LENGTH && charSequence.length > lineVisibleEnd) {
                if (spannableStringBuilder == null) {
                    spannableStringBuilder = SpannableStringBuilder()
                } else {
                    spannableStringBuilder!!.clear()
                }
                // Both branches append subSequence of the original, so a Spanned text keeps its
                // spans, ClickableSpans included, in the kept part.
                if (charSequence is String) {
                    // 截取到最后一行可见内容的末尾
                    val subStr =
                        charSequence.substring(0, lineVisibleEnd)
                    if (subStr.contains("\n")) {
                        // 截取内容中有换行的时候，不进行"..."替换。
                        spannableStringBuilder!!.append(
                            charSequence.subSequence(
                                0,
                                lineVisibleEnd
                            )
                        )
                    } else {
                        spannableStringBuilder!!.append(
                            charSequence.subSequence(
                                0,
                                lineVisibleEnd - THREE_DOTS_LENGTH
                            )
                        )
                            .append(THREE_DOTS)
                    }
                } else {
                    val subStr = charSequence.toString().substring(0, lineVisibleEnd)
                    if (subStr.contains("\n")) {
                        // 截取内容中有换行的时候，不进行"..."替换。
                        spannableStringBuilder!!.append(
                            charSequence.subSequence(
                                0,
                                lineVisibleEnd
                            )
                        )
                    } else {
                        spannableStringBuilder!!.append(
                            charSequence.subSequence(
                                0,
                                lineVisibleEnd - THREE_DOTS_LENGTH
                            )
                        )
                            .append(THREE_DOTS)
                    }
                }
                // Replaces the view's text, so the characters after the cut are no longer held by
                // the view.
                text = spannableStringBuilder
            }
        }
        if (adjustTopForAscent) {
            /*
             * 去掉ascent的空距
             */
            if (fontMetricsInt == null) {
                fontMetricsInt = FontMetricsInt()
                paint.getFontMetricsInt(fontMetricsInt)
            }
            // top lies at or above ascent, so this moves drawing up; with top -20 and ascent -18
            // it moves up 2 pixels.
            canvas?.translate(0f, (fontMetricsInt!!.top - fontMetricsInt!!.ascent).toFloat())
        }
        super.onDraw(canvas)
    }
}
