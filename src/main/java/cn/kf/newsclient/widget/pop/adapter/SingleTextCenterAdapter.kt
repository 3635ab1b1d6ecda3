/*
 * Works as a single-selection string list with a centered row layout. convert highlights the row
 * whose data index is selectIndex. A tap on a row's text updates selectIndex, rebinds all rows and
 * reports the index to the listener's itemClick.
 */
package cn.kf.newsclient.widget.pop.adapter

import cn.kf.newsclient.R
import cn.kf.newsclient.listener.SingleListenerBuilder
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.fenvoza.zvmodule.ext.click
import com.fenvoza.zvmodule.ext.gone
import com.fenvoza.zvmodule.ext.textColor
import com.fenvoza.zvmodule.ext.visible
import kotlinx.android.synthetic.main.item_policy_branch_single_text_center.view.*

/**
 * 单行文本弹出框-居中
 */
class SingleTextCenterAdapter(data: MutableList<String>) :
    BaseQuickAdapter<String, BaseViewHolder>(R.layout.item_policy_branch_single_text_center, data) {

    private var mListener: SingleListenerBuilder? = null

    var selectIndex = -1

    override fun convert(holder: BaseViewHolder, item: String) {
        // Header rows are removed from the adapter position, so with two headers the row at
        // position 4 has index 2, and that is the value stored and reported on a tap.
        val pst = holder.adapterPosition - headerLayoutCount
        holder.itemView.run {
            txtMenu.text = item

            if (pst == selectIndex) {
                iv_pop_selected.visible()
                txtMenu.textColor(R.color.color_d7000f)
            } else {
                iv_pop_selected.gone()
                txtMenu.textColor(R.color.color_333333)
            }

            txtMenu.click {
                selectIndex = pst
                notifyDataSetChanged()
                // The callback runs after selectIndex has changed, so it can read the new value;
                // if no listener was set, a tap only moves the highlight.
                mListener?.itemClick?.invoke(pst)
            }
        }
    }

    fun listener(listenerBuilder: SingleListenerBuilder.() -> Unit) {
        val listener = SingleListenerBuilder()
        listenerBuilder.invoke(listener)
        mListener = listener
    }
}
