/*
 * Adds a drag-start callback to the channel move callbacks in OnChannelListener.
 */
package cn.kf.newsclient.module.news.drag

import com.chad.library.adapter.base.viewholder.BaseViewHolder

interface OnChannelDragListener : OnChannelListener {
    /**
     * 拖拽开始
     * @param baseViewHolder
     */
    fun onStarDrag(baseViewHolder: BaseViewHolder)
}
