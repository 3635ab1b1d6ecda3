/*
 * Binds OpenBean rows showing a title and bracket-labelled lines for date, document number and
 * issuing organization.
 */
package cn.kf.newsclient.module.policy.adapter

import cn.kf.newsclient.R
import cn.kf.newsclient.entity.OpenBean
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import kotlinx.android.synthetic.main.item_policy_open_list.view.*

class OpenListAdapter : BaseQuickAdapter<OpenBean, BaseViewHolder>(R.layout.item_policy_open_list) {

    override fun convert(holder: BaseViewHolder, item: OpenBean) {
        val pst = holder.adapterPosition - headerLayoutCount
        holder.itemView.run {
            // The divider is hidden only on the last row, found by subtracting the header count
            // from the adapter position.
            holder.setGone(
                R.id.line, pst == data.size - 1

            )
            txtTitle.text = item.title
            txtTime.text = "[公开日期] ${item.addTime}"
            txtNumber.text = "[发文字号] "
            txtOrg.text = "[发文机构] ${item.organizationName}"
        }
    }
}
