/*
 * Renders BranchBean rows showing each name, and highlights at most one selected row with red text
 * and a visible marker image, tracked by nowClick. A row tap or a setClick call stores the
 * position, redraws every row, then passes the position to the callback registered through
 * listener { onItemClick { } }.
 */
package cn.kf.newsclient.module.policy.adapter

import cn.kf.newsclient.R
import cn.kf.newsclient.entity.BranchBean

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.fenvoza.zvmodule.ext.click
import com.fenvoza.zvmodule.ext.gone
import com.fenvoza.zvmodule.ext.textColor
import com.fenvoza.zvmodule.ext.visible

import kotlinx.android.synthetic.main.item_org_detail.view.*

class WordOnlineDetailAdapter :
    BaseQuickAdapter<BranchBean, BaseViewHolder>(R.layout.item_org_detail) {

    private var mListener: ListenerBuilder? = null

    // A value of -1 matches no row, so nothing is highlighted until a tap or setClick.
    var nowClick = -1

    override fun convert(holder: BaseViewHolder, item: BranchBean) {

        // Header rows are subtracted so that pos is a data index, the same index space nowClick
        // and the callback use.
        val pos = holder.adapterPosition - headerLayoutCount

        holder.itemView.apply {

            tvTitle.text = item.name

            if (pos == nowClick) {
                tvTitle.textColor(R.color.color_d7000f)
                iv_pop_selected.visible()
            } else {
                tvTitle.textColor(R.color.color_333333)
                iv_pop_selected.gone()
            }

            lRoot.click {
                nowClick = pos
                // A full redraw is needed because the previously highlighted row must also be
                // reset to grey.
                notifyDataSetChanged()
                mListener?.mItemClickAction?.invoke(pos)
            }


        }
    }

    inner class ListenerBuilder {

        internal var mItemClickAction: ((Int) -> Unit)? = null

        fun onItemClick(action: (position: Int) -> Unit) {
            mItemClickAction = action
        }
    }

    fun setClick(pst: Int) {
        nowClick = pst
        notifyDataSetChanged()
        mListener?.mItemClickAction?.invoke(pst)
    }

    fun listener(listenerBuilder: ListenerBuilder.() -> Unit) {
        mListener = ListenerBuilder().also(listenerBuilder)
    }
}
