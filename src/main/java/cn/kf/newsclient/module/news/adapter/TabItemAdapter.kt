/*
 * Shows a horizontal row of channel tabs, gives the first and last tabs a wider outer margin, and
 * highlights the one tab whose position equals nowClick. A tap or a call to setClick stores the
 * new position, redraws every row and passes the position to the action registered through
 * listener. The caller therefore sees taps and programmatic selection the same way.
 */
package cn.kf.newsclient.module.news.adapter

import cn.kf.newsclient.R
import cn.kf.newsclient.entity.ChannelBean

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.fenvoza.zvmodule.ext.click
import com.fenvoza.zvmodule.ext.margin
import com.fenvoza.zvmodule.ext.textColor
import com.fenvoza.zvmodule.util.UIUtils

import kotlinx.android.synthetic.main.item_home_tab_layout.view.*

class TabItemAdapter(data: MutableList<ChannelBean>) :
    BaseQuickAdapter<ChannelBean, BaseViewHolder>(
        R.layout.item_home_tab_layout,
        data
    ) {
    // Data position of the highlighted tab; -1 highlights none.
    var nowClick = -1
    override fun convert(viewHolder: BaseViewHolder, bean: ChannelBean) {
        with(viewHolder) {
            // Subtracts header rows so positions match indexes in data, the same value stored in
            // nowClick and sent to the listener.
            val hlvPst: Int = adapterPosition - headerLayoutCount
            with(itemView) {
                txtContent.setText(bean.catalogName)
                // With a single tab the first branch wins, so that tab gets a 15dp left and a 3dp
                // right margin.
                if (hlvPst == 0) {
                    rlLayout.margin(left = UIUtils.dp2px(15), right = UIUtils.dp2px(3))
                } else if (hlvPst == data.size - 1) {
                    rlLayout.margin(left = UIUtils.dp2px(3), right = UIUtils.dp2px(15))
                } else {
                    rlLayout.margin(left = UIUtils.dp2px(3), right = UIUtils.dp2px(3))
                }
                if (hlvPst == nowClick) {
                    txtContent.setBackgroundResource(R.drawable.corner_d7000f_bg)
                    txtContent.textColor(R.color.white)
                } else {
                    txtContent.setBackgroundResource(R.drawable.corner_f5_bg)
                    txtContent.textColor(R.color.color_545454)
                }
                rlLayout.click {
                    nowClick = hlvPst
                    notifyDataSetChanged()
                    mListener?.mItemClickAction?.invoke(hlvPst)
                }
            }
        }

    }

    fun setClick(pst:Int){
        nowClick = pst
        notifyDataSetChanged()
        mListener?.mItemClickAction?.invoke(pst)
    }

    private var mListener: ListenerBuilder? = null

    inner class ListenerBuilder {
        internal var mItemClickAction: ((Int) -> Unit)? = null
        fun onItemClick(action: (Int) -> Unit) {
            mItemClickAction = action
        }
    }

    fun listener(listenerBuilder: ListenerBuilder.() -> Unit) {
        mListener = ListenerBuilder().apply(listenerBuilder)
    }
}
