/*
 * Shifts and clips the canvas so content drawn behind the sliding child moves at half the child's
 * speed and shows only in the uncovered gap. Each edge case computes an offset equal to half the
 * child's displacement, translates by it, then clips in the translated coordinates. This keeps the
 * clip's moving side on the child's edge.
 */
package com.fenvoza.zvmodule.thirdpart.parallaxbacklayout.transform

import android.graphics.Canvas
import android.view.View
import com.fenvoza.zvmodule.thirdpart.parallaxbacklayout.widget.ParallaxBackLayout

class ParallaxTransform : ITransform {
    override fun transform(canvas: Canvas, parallaxBackLayout: ParallaxBackLayout, child: View) {
        val edge = parallaxBackLayout.edgeFlag
        val width = parallaxBackLayout.width
        val height = parallaxBackLayout.height
        val childOffsetLeft = parallaxBackLayout.systemLeft
        val childOffsetTop = parallaxBackLayout.systemTop
        // edge flags: 1 left, 2 right, 4 top, 8 bottom
        when (edge) {
            1 -> {
                // Example: width 1080 and child.left 300 give offset (300-1080)/2 = -390. The clip
                // 0..690 then spans -390..300 on screen, ending at the child's left edge.
                val offset = (child.left - width) / 2
                canvas.translate(offset.toFloat(), 0f)
                canvas.clipRect(0, 0, offset + width, child.bottom)
            }
            2 -> {
                // Integer division truncates toward zero before the float translate, so odd
                // displacements lose half a pixel.
                val offset = (child.left + child.width - childOffsetLeft) / 2
                canvas.translate(offset.toFloat(), 0f)
                canvas.clipRect(offset + childOffsetLeft, 0, width, child.bottom)
            }
            4 -> {
                val offset = (child.top - child.height) / 2
                canvas.translate(0f, offset.toFloat())
                canvas.clipRect(0, 0, child.right, offset + child.height + childOffsetTop)
            }
            8 -> {
                val offset = (child.bottom - childOffsetTop) / 2
                canvas.translate(0f, offset.toFloat())
                canvas.clipRect(0, offset + childOffsetTop, child.right, height)
            }
        }
    }
}
