/*
 * Limits channel reordering to drags, with swipe turned off by a swipe flag of 0. Grid layouts can
 * drag in four directions and other layouts only vertically. Each accepted move is reported at
 * once through onItemMove.
 */
package cn.kf.newsclient.module.news.drag

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView

/**
 * 频道拖拽排序：拖拽由适配器（长按、按住拖动）调用 startDrag 开始，
 * 只能和同一类型（我的频道）的条目交换位置，移动交给 onChannelListener.onItemMove。
 */
class ItemDragHelperCallBack(private val onChannelListener: OnChannelListener) : ItemTouchHelper.Callback() {

    override fun getMovementFlags(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder): Int {
        // A GridLayoutManager allows side-to-side moves between columns, while a list only needs
        // up and down.
        val dragFlags = if (recyclerView.layoutManager is GridLayoutManager) {
            ItemTouchHelper.UP or ItemTouchHelper.DOWN or ItemTouchHelper.LEFT or ItemTouchHelper.RIGHT
        } else {
            ItemTouchHelper.UP or ItemTouchHelper.DOWN
        }
        return makeMovementFlags(dragFlags, 0)
    }

    override fun onMove(
        recyclerView: RecyclerView,
        viewHolder: RecyclerView.ViewHolder,
        target: RecyclerView.ViewHolder
    ): Boolean {
        // A false return rejects the swap, so an item cannot cross into a section of a different
        // view type.
        if (viewHolder.itemViewType != target.itemViewType) return false
        // The listener must move the item in its data and notify the adapter, because
        // ItemTouchHelper itself reorders nothing.
        onChannelListener.onItemMove(viewHolder.adapterPosition, target.adapterPosition)
        return true
    }

    /**
     * Swiping is never enabled, so this is never reached.
     */
    override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {}

    /**
     * Long-press drag is turned off here, so the helper starts a drag only when startDrag is
     * called.
     */
    override fun isLongPressDragEnabled(): Boolean = false
}
