/*
 * Translates the canvas so content drawn behind moves rigidly with the sliding child, staying
 * against its leading edge. This differs from the cover and parallax transforms, where that
 * content stays in place or moves at half speed.
 */
package com.fenvoza.zvmodule.thirdpart.parallaxbacklayout.transform

import android.graphics.Canvas
import android.view.View
import com.fenvoza.zvmodule.thirdpart.parallaxbacklayout.widget.ParallaxBackLayout

class SlideTransform : ITransform {
    override fun transform(canvas: Canvas, parallaxBackLayout: ParallaxBackLayout, child: View) {
        val edge = parallaxBackLayout.edgeFlag
        val width = parallaxBackLayout.width
        val height = parallaxBackLayout.height
        val childOffsetLeft = parallaxBackLayout.systemLeft
        val childOffsetTop = parallaxBackLayout.systemTop
        // edge flags: 1 left, 2 right, 4 top, 8 bottom
        when (edge) {
            // Example: a child 1080 wide at left 300, with systemLeft 0, shifts content by -780,
            // so its right edge meets the child's left edge at 300.
            1 -> canvas.translate(
                (child.left - child.width - childOffsetLeft).toFloat(),
                0f
            )
            // Only the right and bottom cases clip, so drawing never starts before systemLeft or
            // systemTop.
            2 -> {
                canvas.translate((child.right - childOffsetLeft).toFloat(), 0f)
                canvas.clipRect(childOffsetLeft, 0, width, height)
            }
            4 -> canvas.translate(
                0f,
                (child.top - child.height + childOffsetTop).toFloat()
            )
            8 -> {
                canvas.translate(0f, (child.bottom - childOffsetTop).toFloat())
                canvas.clipRect(0, childOffsetTop, child.right, height)
            }
        }
    }
}
