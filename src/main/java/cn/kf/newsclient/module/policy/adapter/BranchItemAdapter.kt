/*
 * Renders a row of branch tabs in which one tab at a time is highlighted. convert sets each tab's
 * margins from its position and paints it as selected when that position equals nowClick. A tap,
 * or a call to setClick, stores the new position and redraws every item so the old highlight
 * clears. It then passes the position to the callback registered through the listener builder.
 */
package cn.kf.newsclient.module.policy.adapter

import cn.kf.newsclient.R
import cn.kf.newsclient.entity.BranchBean
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.fenvoza.zvmodule.ext.click
import com.fenvoza.zvmodule.ext.margin
import com.fenvoza.zvmodule.ext.textColor
import com.fenvoza.zvmodule.util.UIUtils
import kotlinx.android.synthetic.main.item_home_tab_layout.view.*

class BranchItemAdapter : BaseQuickAdapter<BranchBean, BaseViewHolder>(R.layout.item_home_tab_layout) {

    private var mListener: ListenerBuilder? = null
    // -1 matches no position, so no tab is highlighted until one is tapped or setClick is called.
    var nowClick = -1
    override fun convert(holder: BaseViewHolder, item: BranchBean) {
        val pst = holder.adapterPosition - headerLayoutCount
        holder.itemView.run {
            txtContent.text = item.name
            // The first tab gets 15dp on the left and 3dp on the right, the last tab the mirror,
            // and middle tabs 3dp on each side. With a single item the 0 branch matches first,
            // giving 15dp left and 3dp right.
            when (pst) {
                0 -> {
                    run {
                        rlLayout.margin(left = UIUtils.dp2px(15), right = UIUtils.dp2px(3))
                    }
                }
                data.size - 1 -> {
                    run {
                        rlLayout.margin(left = UIUtils.dp2px(3), right = UIUtils.dp2px(15))
                    }
                }
                else -> {
                    run {
                        rlLayout.margin(left = UIUtils.dp2px(3), right = UIUtils.dp2px(3))
                    }
                }
            }

            if (pst == nowClick) {
                txtContent.setBackgroundResource(R.drawable.corner_attention_state_blue_no)
                txtContent.textColor(R.color.white)
            } else {
                txtContent.setBackgroundResource(R.drawable.corner_f5_bg)
                txtContent.textColor(R.color.color_545454)
            }
            // The handler captures pst from this bind; notifyDataSetChanged rebinds every item, so
            // each handler is refreshed with its row's position.
            rlLayout.click {
                nowClick = pst
                notifyDataSetChanged()
                mListener?.mItemClickAction?.invoke(pst)
            }
        }

    }

    fun setClick(pst: Int) {
        nowClick = pst
        notifyDataSetChanged()
        mListener?.mItemClickAction?.invoke(pst)
    }

    // Used as listener { onItemClick { position -> ... } }; each call replaces any earlier
    // builder.
    fun listener(listenerBuilder: ListenerBuilder.() -> Unit) {
        mListener = ListenerBuilder().also(listenerBuilder)
    }

    inner class ListenerBuilder {
        internal var mItemClickAction: ((position: Int) -> Unit)? = null

        fun onItemClick(action: (position: Int) -> Unit) {
            mItemClickAction = action
        }
    }
}
