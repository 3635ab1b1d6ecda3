/*
 * Shows a single-selection list of strings, where the row whose data index equals selectIndex gets
 * the indicator image and the color_d7000f text color. Tapping a row's text stores that index and
 * redraws every row, which clears the old highlight. It then passes the index to the callback set
 * through listener.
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
import kotlinx.android.synthetic.main.item_policy_branch_single_text.view.*

class SingleTextAdapter(data: MutableList<String>) :
    BaseQuickAdapter<String, BaseViewHolder>(R.layout.item_policy_branch_single_text, data) {

    private var mListener: SingleListenerBuilder? = null

    // The value -1 matches no row, so nothing is highlighted until a tap or an outside assignment.
    var selectIndex = -1

    override fun convert(holder: BaseViewHolder, item: String) {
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

            // The lambda keeps the pst computed at bind time, and notifyDataSetChanged rebinds
            // every row, so each bind replaces the handler with one holding the current index.
            txtMenu.click {
                selectIndex = pst
                notifyDataSetChanged()
                mListener?.itemClick?.invoke(pst)
            }
        }
    }

    // Builds a fresh SingleListenerBuilder, applies the caller's block to it and replaces any
    // earlier listener; only its itemClick is read here.
    fun listener(listenerBuilder: SingleListenerBuilder.() -> Unit) {
        val listener = SingleListenerBuilder()
        listenerBuilder.invoke(listener)
        mListener = listener
    }
}
