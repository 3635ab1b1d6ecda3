/*
 * Carries a Context and drawable resource ids for the like animation, and is built only through
 * the nested Builder.
 */
package cn.kf.newsclient.widget.slike

import android.content.Context

/**
 * 点赞动画的图片来源（图片资源 id）
 */
class BitmapProvider private constructor(val context: Context, val drawableArray: IntArray) {

    class Builder(private val context: Context) {
        /**
         * Stays empty until setDrawableArray is called.
         */
        private var drawableArray = IntArray(0)

        fun setDrawableArray(drawableArray: IntArray): Builder {
            this.drawableArray = drawableArray
            return this
        }

        fun build() = BitmapProvider(context, drawableArray)
    }
}
