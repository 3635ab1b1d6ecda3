/*
 * ReplacementSpan that measures and draws its text with a copy of the line's paint set to
 * fontSizePx, centred on the line box.
 */
package cn.kf.newsclient.widget

import android.graphics.Canvas
import android.graphics.Paint
import android.text.TextPaint
import android.text.style.ReplacementSpan

/**
 * 以 fontSizePx 大小绘制文字，并与所在行垂直居中
 */
class VerticalAlignTextSpan(private val fontSizePx: Int) : ReplacementSpan() {

    /**
     * Copies the paint so the size change does not leak into the surrounding text.
     */
    private fun textPaint(paint: Paint) = TextPaint(paint).apply { textSize = fontSizePx.toFloat() }

    override fun getSize(paint: Paint, text: CharSequence, start: Int, end: Int, fm: Paint.FontMetricsInt?): Int {
        // fm is left untouched, so a larger fontSizePx does not make the line taller.
        return textPaint(paint).measureText(text, start, end).toInt()
    }

    override fun draw(canvas: Canvas, text: CharSequence, start: Int, end: Int, x: Float, top: Int, y: Int, bottom: Int, paint: Paint) {
        val p = textPaint(paint)
        val fm = p.fontMetricsInt
        // 让文字的中线落在行的中线
        val baseline = (top + bottom) / 2f - (fm.descent + fm.ascent) / 2f
        // E.g. top 0, bottom 60, ascent -24, descent 6: baseline is 30 + 9 = 39.
        canvas.drawText(text, start, end, x, baseline, p)
    }
}
