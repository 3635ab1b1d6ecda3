/*
 * Renders selectable rows from SelectData. Each item's own select flag, not its position, decides
 * whether the indicator view shows and whether the text uses color_d7000f. The adapter never
 * changes the flag itself, so any change in selection must come from outside.
 */
package cn.kf.newsclient.widget.pop.adapter

import android.view.View
import cn.kf.newsclient.R
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.ralnenor.module_main.pop.model.SelectData
import com.fenvoza.zvmodule.ext.gone
import com.fenvoza.zvmodule.ext.visible

class SelectAdapter :
    BaseQuickAdapter<SelectData, BaseViewHolder>(R.layout.item_pop_select_public) {
    override fun convert(holder: BaseViewHolder, item: SelectData) {
        // Each branch sets both visibility and color, so a recycled holder never keeps the
        // previous item's look.
        if (item.select) {
            holder.getView<View>(R.id.view_pop_select).visible()
            holder.setTextColor(R.id.tv_pop_select, context.getColor(R.color.color_d7000f))
        } else {
            holder.getView<View>(R.id.view_pop_select).gone()
            holder.setTextColor(R.id.tv_pop_select, context.getColor(R.color.color_333333))
        }
        holder.setText(R.id.tv_pop_select, item.content)
    }
}
