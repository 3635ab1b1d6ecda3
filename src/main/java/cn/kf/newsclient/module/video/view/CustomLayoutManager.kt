/*
 * Adds page tracking to LinearLayoutManager. currentPosition holds the selected page, and
 * hideHalfReported and firstPageSelected make the half-hidden and first-selected events fire only
 * once each. Scroll steps drive checkHideHalf, the idle scroll state drives page changes by asking
 * the snap helper which view it settled on, and child attach events drive onPageShow. The listener
 * must be set before the first layout, because the initial selection is sent only once.
 */
package cn.kf.newsclient.module.video.view

import android.content.Context
import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.PagerSnapHelper
import androidx.recyclerview.widget.RecyclerView

/**
 * 一屏一条的分页列表：PagerSnapHelper 让滑动停在整页上。
 * 第一页布局好时 onPageSelected(第一页)；
 * 停稳到新的一页时先 onPageRelease(上一页) 再 onPageSelected(新页)；当前页滑出一半时 onPageHideHalf；
 * 条目显示出来时 onPageShow。setPreloadItemCount(n) 让后面 n 页提前布局（提前绑定、准备播放）。
 */
class CustomLayoutManager(context: Context?, orientation: Int, reverseLayout: Boolean) :
    LinearLayoutManager(context, orientation, reverseLayout) {

    interface OnViewPagerListener {
        fun onPageShow(position: Int)
        fun onPageSelected(position: Int)
        fun onPageRelease(position: Int)
        fun onPageHideHalf(position: Int)
    }

    private val snapHelper = PagerSnapHelper()
    private var mListener: OnViewPagerListener? = null
    private var preloadItemCount = 0
    private var currentPosition = 0
    private var hideHalfReported = false
    private var firstPageSelected = false

    private val attachListener = object : RecyclerView.OnChildAttachStateChangeListener {
        override fun onChildViewAttachedToWindow(view: View) {
            mListener?.onPageShow(getPosition(view))
        }

        override fun onChildViewDetachedFromWindow(view: View) {}
    }

    fun setOnViewPagerListener(listener: OnViewPagerListener) {
        mListener = listener
    }

    fun setPreloadItemCount(count: Int) {
        preloadItemCount = count
    }

    override fun onAttachedToWindow(view: RecyclerView) {
        super.onAttachedToWindow(view)
        snapHelper.attachToRecyclerView(view)
        // Removing before adding means a second attach does not register the listener twice, which
        // would double every onPageShow.
        view.removeOnChildAttachStateChangeListener(attachListener)
        view.addOnChildAttachStateChangeListener(attachListener)
    }

    override fun calculateExtraLayoutSpace(state: RecyclerView.State, extraLayoutSpace: IntArray) {
        val page = if (orientation == VERTICAL) height else width
        extraLayoutSpace[0] = 0
        // Example: a 1920-pixel-tall vertical list with preloadItemCount 2 lays out 3840 extra
        // pixels past the end, which is two more pages. No extra space is added before the start.
        extraLayoutSpace[1] = page * preloadItemCount
    }

    override fun onLayoutCompleted(state: RecyclerView.State?) {
        super.onLayoutCompleted(state)
        if (!firstPageSelected && childCount > 0) {
            firstPageSelected = true
            // Reports currentPosition, which starts at 0.
            mListener?.onPageSelected(currentPosition)
        }
    }

    override fun onScrollStateChanged(state: Int) {
        super.onScrollStateChanged(state)
        if (state != RecyclerView.SCROLL_STATE_IDLE) return
        // When the snap helper finds no view, for example in an empty list, the idle event is
        // ignored.
        val position = getPosition(snapHelper.findSnapView(this) ?: return)
        if (position == currentPosition) {
            // 滑出一半又回到本页：重新选中，继续播放
            if (hideHalfReported) {
                hideHalfReported = false
                mListener?.onPageSelected(position)
            }
            return
        }
        // Release is sent before currentPosition moves, so the listener gets the old index.
        // Clearing the flag lets the new page report its own half-hide.
        mListener?.onPageRelease(currentPosition)
        currentPosition = position
        hideHalfReported = false
        mListener?.onPageSelected(position)
    }

    override fun scrollVerticallyBy(dy: Int, recycler: RecyclerView.Recycler?, state: RecyclerView.State?): Int {
        val scrolled = super.scrollVerticallyBy(dy, recycler, state)
        checkHideHalf()
        return scrolled
    }

    override fun scrollHorizontallyBy(dx: Int, recycler: RecyclerView.Recycler?, state: RecyclerView.State?): Int {
        val scrolled = super.scrollHorizontallyBy(dx, recycler, state)
        checkHideHalf()
        return scrolled
    }

    // 当前页露出的部分不到一半时报告一次
    private fun checkHideHalf() {
        if (hideHalfReported) return
        val view = findViewByPosition(currentPosition) ?: return
        val vertical = orientation == VERTICAL
        val size = if (vertical) view.height else view.width
        val start = if (vertical) getDecoratedTop(view) else getDecoratedLeft(view)
        val end = if (vertical) getDecoratedBottom(view) else getDecoratedRight(view)
        // Example: a 1000-pixel page whose top is at -600 in a 1000-pixel viewport has its bottom
        // at 400, so visible is 400 - 0 = 400. Since 800 < 1000, the half-hide is reported.
        val visible = minOf(end, if (vertical) height else width) - maxOf(start, 0)
        // The size > 0 check skips views that have not been measured yet.
        if (size > 0 && visible * 2 < size) {
            hideHalfReported = true
            mListener?.onPageHideHalf(currentPosition)
        }
    }
}
