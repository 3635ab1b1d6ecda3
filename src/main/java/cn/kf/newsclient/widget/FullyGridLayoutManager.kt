/*
 * GridLayoutManager that refuses vertical scrolling, so the RecyclerView leaves vertical drags to
 * an enclosing scroller.
 */
package cn.kf.newsclient.widget

import android.content.Context

import androidx.recyclerview.widget.GridLayoutManager

/**
 * 完全展开的网格：高度随全部行撑开（自动测量），自身不纵向滚动，由外层页面滚动
 */
class FullyGridLayoutManager(context: Context, spanCount: Int, orientation: Int, reverseLayout: Boolean) :
    GridLayoutManager(context, spanCount, orientation, reverseLayout) {

    override fun canScrollVertically(): Boolean = false
}
