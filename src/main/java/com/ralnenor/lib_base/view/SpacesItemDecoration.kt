/*
 * Adds space pixels above every item except the one at adapter position 0.
 */
package com.ralnenor.lib_base.view

import android.graphics.Rect
import android.view.View

import androidx.recyclerview.widget.RecyclerView

/**
 * 纵向列表的条目间距：第一条之外，每条上方留 space
 */
class SpacesItemDecoration(val space: Int) : RecyclerView.ItemDecoration() {
    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        // A view being removed reports NO_POSITION (-1), so it also gets the space.
        if (parent.getChildAdapterPosition(view) != 0) {
            outRect.top = space
        }
    }
}
