/*
 * Shows each plain string in a single-text bottom list row, with a divider under every row except
 * the last data item.
 */
package cn.kf.newsclient.widget.pop.adapter

import cn.kf.newsclient.R
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.fenvoza.zvmodule.ext.gone
import com.fenvoza.zvmodule.ext.visible
import kotlinx.android.synthetic.main.item_bottom_single_text.view.*

class BottomTextAdapter(data: MutableList<String>) :
    BaseQuickAdapter<String, BaseViewHolder>(R.layout.item_bottom_single_text, data) {
    override fun convert(holder: BaseViewHolder, item: String) {
        val pst = holder.adapterPosition - headerLayoutCount
        holder.itemView.run {
            txtDes.text = item
            // Both branches set the divider, because a recycled row may still carry the visibility
            // it had for its previous item.
            if (pst == data.size - 1) {
                Line.gone()
            } else {
                Line.visible()
            }
        }
    }
}
