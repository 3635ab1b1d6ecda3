/*
 * Shows one numbered chip per chapter and tracks a single selected index in nowClick. Tapping a
 * chip and calling setClick both store the index and redraw every row. Both then call the optional
 * onItemClick callback registered through listener.
 */
package cn.kf.newsclient.module.video.adapter

import cn.kf.newsclient.R
import cn.kf.newsclient.entity.SimpleVideoChapterBean
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.fenvoza.zvmodule.ext.click
import com.fenvoza.zvmodule.ext.textColor
import kotlinx.android.synthetic.main.item_video_group_chapter.view.*

class VideoChapterAdapter(data: MutableList<SimpleVideoChapterBean>) :
    BaseQuickAdapter<SimpleVideoChapterBean, BaseViewHolder>(R.layout.item_video_group_chapter, data) {

    // Stays uninitialized until listener is called, so each use is guarded by isInitialized.
    private lateinit var mListener: ListenerBuilder
    // Index of the highlighted chip; -1 means no chip is highlighted.
    var nowClick = -1
    override fun convert(viewHolder: BaseViewHolder, bean: SimpleVideoChapterBean) {
        val postion = viewHolder.adapterPosition - headerLayoutCount
        viewHolder.itemView.apply {
            // Only the row whose data index equals nowClick gets the blue background and white
            // text. Every other row is reset to gray, so recycled views don't keep an old
            // highlight.
            if (postion == nowClick) {
                rlItemView.setBackgroundResource(R.drawable.corner_video_list_blue_bg)
                tvChannel.textColor(R.color.white)
            } else {
                rlItemView.setBackgroundResource(R.drawable.corner_video_list_gray_bg)
                tvChannel.textColor(R.color.color_545454)
            }
            // Labels are 1-based, so index 0 shows "1".
            tvChannel.text = "${postion + 1}"
            rlItemView.click {
                nowClick = postion
                // A full refresh is needed because the previously selected row must also be
                // redrawn gray.
                notifyDataSetChanged()
                if (::mListener.isInitialized) mListener.mItemClickAction?.invoke(postion)
            }
        }
    }

    fun getClickPst():Int{
        return nowClick
    }

    // Selects a chip from code with the same effects as a tap, including firing the click
    // callback.
    fun setClick(pst:Int){
        nowClick = pst
        notifyDataSetChanged()
        if (::mListener.isInitialized) mListener.mItemClickAction?.invoke(pst)
    }

    fun listener(listenerBuilder: ListenerBuilder.() -> Unit) {
        mListener = ListenerBuilder().apply(listenerBuilder)
    }

    inner class ListenerBuilder {
        internal var mItemClickAction: ((index: Int) -> Unit)? = null

        //点击事件
        fun onItemClick(action: (index: Int) -> Unit) {
            mItemClickAction = action
        }

    }

}
