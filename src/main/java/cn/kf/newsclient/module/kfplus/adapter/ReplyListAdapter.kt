/*
 * Shows per-branch reply statistics as ranked rows. The first three indices get medal images and
 * the rest show a 1-based number. The divider under the last item is hidden. Each row shows the
 * reply ratio, message count and reply count from its BranchBean.
 */
package cn.kf.newsclient.module.kfplus.adapter

import cn.kf.newsclient.R
import cn.kf.newsclient.entity.BranchBean
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.fenvoza.zvmodule.ext.gone
import com.fenvoza.zvmodule.ext.visible
import kotlinx.android.synthetic.main.item_reply_list.view.*

class ReplyListAdapter : BaseQuickAdapter<BranchBean, BaseViewHolder>(R.layout.item_reply_list) {

    override fun convert(holder: BaseViewHolder, item: BranchBean) {
        val position = holder.adapterPosition - headerLayoutCount
        val view = holder.itemView
        // Hides the divider only on the final data row; with 5 items, index 4 hides it and indices
        // 0–3 show it.
        holder.setGone(R.id.line, position == data.size-1)
        // Both rank views are toggled in each branch because rows are recycled across positions.
        if (position < 3) {
            view.ivRank.visible()
            view.txtRank.gone()
            when (position) {
                0 -> {
                    view.ivRank.setImageResource(R.mipmap.ico_rank_01)
                }
                1 -> {
                    view.ivRank.setImageResource(R.mipmap.ico_rank_02)
                }
                else -> {
                    view.ivRank.setImageResource(R.mipmap.ico_rank_03)
                }
            }
        } else {
            view.ivRank.gone()
            view.txtRank.visible()
            view.txtRank.text = "${position + 1}"
        }

        view.tvCatalogName.text = item.branchName
        // replyRatio is printed as-is with a "%" after it, so a value of 85 displays as 85%.
        view.txtRatReply.text = "回复率: ${item.replyRatio}%"
        view.txtWordCount.text = "留言量: ${item.sumCount}条"
        view.txtReplyCount.text = "回复量: ${item.passCount}条"
    }
}
