/*
 * Shows recommended NewsBean videos as a horizontal strip of cards. It falls back to a placeholder
 * image and to fileName when logo or title are missing. Card taps go to an optional click callback
 * registered through listener.
 */
package cn.kf.newsclient.module.video.adapter

import cn.kf.newsclient.R
import cn.kf.newsclient.entity.NewsBean
import cn.kf.newsclient.util.ext.loadCenterCrop
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.fenvoza.zvmodule.ext.click
import com.fenvoza.zvmodule.ext.margin
import com.fenvoza.zvmodule.util.UIUtils
import kotlinx.android.synthetic.main.item_video_detail_recommend_video.view.*

class VideoRecommendListAdapter(data: MutableList<NewsBean>) :
    BaseQuickAdapter<NewsBean, BaseViewHolder>(R.layout.item_video_detail_recommend_video, data) {

    private lateinit var mListener: ListenerBuilder

    override fun convert(helper: BaseViewHolder, item: NewsBean) {
        val pos = helper.adapterPosition - headerLayoutCount
        helper.itemView.apply {
            // Outer edges get 15dp and inner gaps 5dp per side. With a single item, the first-item
            // branch applies, so its right margin is 5dp.
            if (pos == 0){
                rlLayout.margin(left = UIUtils.dp2px(15), top = Int.MAX_VALUE, right = UIUtils.dp2px(5), bottom = Int.MAX_VALUE)
            }else if (pos == (data.size-1)){
                rlLayout.margin(left = UIUtils.dp2px(5), top = Int.MAX_VALUE, right = UIUtils.dp2px(15), bottom = Int.MAX_VALUE)
            }else{
                rlLayout.margin(left = UIUtils.dp2px(5), top = Int.MAX_VALUE, right = UIUtils.dp2px(5), bottom = Int.MAX_VALUE)
            }
            // A null or empty logoFile loads the placeholder drawable instead.
            ivLogo.loadCenterCrop(if (item.logoFile.isNullOrEmpty()) R.drawable.ico_rect_pic_placeholder else item.logoFile)
            // A null or empty title shows fileName.
            txtTitle.text = if (item.title.isNullOrEmpty()) item.fileName else item.title

            rlLayout.click {
                // Nothing happens on tap unless listener has been called with an onItemClick
                // action.
                if (::mListener.isInitialized) mListener.mItemClickAction?.invoke(pos)
            }
        }
    }

    // Builds a fresh ListenerBuilder and replaces any earlier one.
    fun listener(listenerBuilder: ListenerBuilder.() -> Unit) {
        mListener = ListenerBuilder().apply(listenerBuilder)
    }

    inner class ListenerBuilder {
        internal var mDeleteAction: ((index: Int) -> Unit)? = null
        internal var mItemClickAction: ((index: Int) -> Unit)? = null

        //删除事件
        fun onDelete(action: (index: Int) -> Unit) {
            mDeleteAction = action
        }

        //点击事件
        fun onItemClick(action: (index: Int) -> Unit) {
            mItemClickAction = action
        }

    }

}
