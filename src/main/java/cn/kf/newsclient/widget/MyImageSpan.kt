/*
 * ImageSpan that centres its drawable vertically on the surrounding text. getSize widens the line
 * metrics when the image is taller than the font, and draw places the image so both share a
 * midline.
 */
package cn.kf.newsclient.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.text.style.ImageSpan

/**
 * 与文字垂直居中对齐的图片
 */
class MyImageSpan(context: Context, resourceId: Int) : ImageSpan(context, resourceId) {

    override fun getSize(paint: Paint, text: CharSequence?, start: Int, end: Int, fm: Paint.FontMetricsInt?): Int {
        val rect = drawable.bounds
        if (fm != null) {
            val fmPaint = paint.fontMetricsInt
            val fontHeight = fmPaint.descent - fmPaint.ascent
            // Image top when its centre sits on the font's centre; e.g. ascent -30, descent 10 and
            // an image 60 high give -30 + 20 - 30 = -40, so ascent becomes -40 and descent max(20,
            // 10) = 20.
            val top = fmPaint.ascent + fontHeight / 2 - rect.height() / 2
            fm.ascent = minOf(top, fmPaint.ascent)
            fm.top = fm.ascent
            fm.descent = maxOf(top + rect.height(), fmPaint.descent)
            fm.bottom = fm.descent
        }
        // The span's width is the drawable's right bound, which equals its width when the bounds
        // start at 0.
        return rect.right
    }

    override fun draw(canvas: Canvas, text: CharSequence?, start: Int, end: Int, x: Float, top: Int, y: Int, bottom: Int, paint: Paint) {
        val d = drawable
        val fm = paint.fontMetricsInt
        canvas.save()
        // (y + descent + y + ascent) / 2 is the font's midline at baseline y; subtracting half the
        // image height puts the image centre on it.
        canvas.translate(x, (y + fm.descent + y + fm.ascent) / 2f - d.bounds.height() / 2f)
        d.draw(canvas)
        canvas.restore()
    }
}
