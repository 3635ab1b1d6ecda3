/*
 * Sets horizontal gaps between RecyclerView items: the item at adapter position 0 gets initLeft on
 * its left, every other item gets space on its left, and the last item also gets initRight on its
 * right.
 */
package com.ralnenor.lib_base.view

import android.graphics.Rect
import android.view.View

import androidx.recyclerview.widget.RecyclerView

class SpacesItemHorizontalDecoration(val space: Int,val initLeft:Int=0,val initRight:Int=0): RecyclerView.ItemDecoration() {
    override fun getItemOffsets(
            outRect: Rect,
            view: View,
            parent: RecyclerView,
            state: RecyclerView.State
    ){
        if (parent.getChildAdapterPosition(view) == 0) {
            outRect.left = initLeft;
        }
        if (parent.getChildAdapterPosition(view) != 0) {
            outRect.left = space;
        }
        // a missing adapter counts as an empty list
        val itemCount = parent.adapter?.itemCount ?: 0
        // With 3 items only position 2 gets initRight, and a single item gets both initLeft and
        // initRight; an item count of 0 skips this.
        if (itemCount > 0 && itemCount - 1 == parent.getChildAdapterPosition(view)) {
            outRect.right = initRight;
        }
    }
}
