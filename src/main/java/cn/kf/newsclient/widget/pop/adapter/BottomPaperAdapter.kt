/*
 * Binds each PaperBean's name into a single-text bottom list row and hides the divider on the last
 * data item, so the list ends without a trailing line.
 */
package cn.kf.newsclient.widget.pop.adapter

import cn.kf.newsclient.R
import cn.kf.newsclient.entity.PaperBean
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.fenvoza.zvmodule.ext.gone
import com.fenvoza.zvmodule.ext.visible
import kotlinx.android.synthetic.main.item_bottom_single_text.view.*

class BottomPaperAdapter(data: MutableList<PaperBean>) :
    BaseQuickAdapter<PaperBean, BaseViewHolder>(R.layout.item_bottom_single_text, data) {
    override fun convert(holder: BaseViewHolder, item: PaperBean) {
        // Subtracting the header rows gives the data index: with one header, adapter position 3 is
        // index 2, which is the last item of a three-item list.
        val pst = holder.adapterPosition - headerLayoutCount
        holder.itemView.run {
            txtDes.text = item.name
            if (pst == data.size - 1) {
                Line.gone()
            } else {
                Line.visible()
            }
        }
    }
}
