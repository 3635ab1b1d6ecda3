/*
 * Clips the canvas to the strip the sliding child has uncovered on the side named by the layout's
 * edge flag. Later drawing on this canvas is then limited to that gap and stays in place. Any edge
 * value other than 1, 2, 4 or 8 leaves the canvas untouched.
 */
package com.fenvoza.zvmodule.thirdpart.parallaxbacklayout.transform

import android.graphics.Canvas
import android.view.View
import com.fenvoza.zvmodule.thirdpart.parallaxbacklayout.widget.ParallaxBackLayout

class CoverTransform : ITransform {
    override fun transform(canvas: Canvas, parallaxBackLayout: ParallaxBackLayout, child: View) {
        val edge = parallaxBackLayout.edgeFlag
        // edge flags: 1 left, 2 right, 4 top, 8 bottom
        when (edge) {
            // Example: a child dragged to left 300 leaves a clip 300 px wide, from the top down to
            // the child's bottom.
            1 -> canvas.clipRect(
                0,
                0,
                child.left,
                child.bottom
            )
            2 -> canvas.clipRect(
                child.right,
                0,
                parallaxBackLayout.width,
                child.bottom
            )
            // Only the top case adds systemTop, so the gap ends at the child's top plus that
            // offset.
            4 -> canvas.clipRect(
                0,
                0,
                child.right,
                parallaxBackLayout.systemTop + child.top
            )
            8 -> canvas.clipRect(
                0,
                child.bottom,
                child.right,
                parallaxBackLayout.height
            )
        }
    }
}
