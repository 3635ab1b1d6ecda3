/*
 * Contract for drawing the previous page during swipe-back: an implementation changes the canvas
 * for the given child inside a ParallaxBackLayout.
 */
package com.fenvoza.zvmodule.thirdpart.parallaxbacklayout.transform

import android.graphics.Canvas
import android.view.View
import com.fenvoza.zvmodule.thirdpart.parallaxbacklayout.widget.ParallaxBackLayout

/**
 * 滑动返回时，上一页的绘制变换
 */
interface ITransform {
    fun transform(canvas: Canvas, parallaxBackLayout: ParallaxBackLayout, child: View)
}
