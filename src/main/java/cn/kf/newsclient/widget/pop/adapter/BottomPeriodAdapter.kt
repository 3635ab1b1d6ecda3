/*
 * Fills single-text bottom list rows from each PeriodBean's publish date. An empty date shows a
 * fixed placeholder text; any other date is shown as the text returned by
 * TimeUtils.LongStrToShortStr. The divider is hidden on the last data item.
 */
package cn.kf.newsclient.widget.pop.adapter

import cn.kf.newsclient.R
import cn.kf.newsclient.entity.PeriodBean
import cn.kf.newsclient.util.TimeUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.fenvoza.zvmodule.ext.gone
import com.fenvoza.zvmodule.ext.visible
import kotlinx.android.synthetic.main.item_bottom_single_text.view.*

class BottomPeriodAdapter(data: MutableList<PeriodBean>) :
    BaseQuickAdapter<PeriodBean, BaseViewHolder>(R.layout.item_bottom_single_text, data) {
    override fun convert(holder: BaseViewHolder, item: PeriodBean) {
        // This is the data index rather than the adapter position, because header rows are
        // subtracted before it is compared with the last index of data.
        val pst = holder.adapterPosition - headerLayoutCount
        holder.itemView.run {
            txtDes.text = if (item.publishDate.isEmpty()) "无时间" else TimeUtils.LongStrToShortStr(item.publishDate)
            if (pst == data.size - 1) {
                Line.gone()
            } else {
                Line.visible()
            }
        }
    }
}
