/*
 * Presents TypeBean values as a single-choice radio list whose selection starts on the first row.
 * Tapping a row moves nowClick there and redraws all rows so only one shows the checked icon.
 * getNowSelect reads the chosen item back.
 */
package cn.kf.newsclient.module.policy.adapter

import cn.kf.newsclient.R
import cn.kf.newsclient.entity.TypeBean
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.fenvoza.zvmodule.ext.click
import kotlinx.android.synthetic.main.item_open_type.view.*

class ItemRadioListAdapter : BaseQuickAdapter<TypeBean, BaseViewHolder>(R.layout.item_open_type) {

    var nowClick = 0
    override fun convert(holder: BaseViewHolder, item: TypeBean) {
        val pst = holder.adapterPosition - headerLayoutCount
        holder.itemView.run {
            txtTitle.text = item.value
            if (pst == nowClick) {
                ivChoose.setImageResource(R.mipmap.ico_open_radio_checked)
            } else {
                ivChoose.setImageResource(R.mipmap.ico_open_radio_uncheck)
            }
            lContent.click {
                nowClick = pst
                notifyDataSetChanged()
            }
        }
    }

    fun getNowSelect(): TypeBean {
        // Needs a non-empty list, since index 0 is read even when nothing was tapped.
        return data[nowClick]
    }
}
