/*
 * Shows studios as a ranked list and supports paging through LoadMoreModule. Rank comes from the
 * row's index in data. The first three rows get a medal image and their own badge colours. Later
 * rows show a 1-based number in grey. The type field picks which label goes before item.count.
 * convert reads type on every bind, so after changing it the list must be rebound for existing
 * rows to update.
 */
package cn.kf.newsclient.module.kfplus.adapter

import android.content.Intent
import android.widget.LinearLayout
import cn.kf.newsclient.R
import cn.kf.newsclient.entity.StudioBean
import cn.kf.newsclient.module.kfplus.activity.LocalDetailActivity
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.fenvoza.zvmodule.ext.click
import com.fenvoza.zvmodule.ext.gone
import com.fenvoza.zvmodule.ext.loadCircleWithHolder
import com.fenvoza.zvmodule.ext.textColor
import com.fenvoza.zvmodule.ext.toBundle
import com.fenvoza.zvmodule.ext.visible
import kotlinx.android.synthetic.main.item_rank_list.view.*

class RankListAdapter :
    BaseQuickAdapter<StudioBean, BaseViewHolder>(R.layout.item_rank_list), LoadMoreModule {
    // Picks the metric label: "3" (the default) means posts, "1" means likes, and any other value
    // means follows.
    var type: String = "3"
    override fun convert(holder: BaseViewHolder, item: StudioBean) {
        val position = holder.adapterPosition - headerLayoutCount
        val view = holder.itemView
        // Each branch sets the visibility of both ivRank and txtRank, because a recycled row may
        // move between a medal rank and a numbered rank.
        if (position < 3) {
            view.ivRank.visible()
            view.txtRank.gone()
            when (position) {
                0 -> {
                    view.ivRank.setImageResource(R.mipmap.ico_rank_01)
                    view.txtData.setBackgroundResource(R.drawable.shape_r4_fff0d0)
                    view.txtData.textColor(R.color.color_754504)
                }
                1 -> {
                    view.ivRank.setImageResource(R.mipmap.ico_rank_02)
                    view.txtData.setBackgroundResource(R.drawable.shape_r4_e7edf5)
                    view.txtData.textColor(R.color.color_1d457b)
                }
                else -> {
                    view.ivRank.setImageResource(R.mipmap.ico_rank_03)
                    view.txtData.setBackgroundResource(R.drawable.shape_r4_f6e7dd)
                    view.txtData.textColor(R.color.color_7b4d24)
                }
            }
        } else {
            view.ivRank.gone()
            view.txtRank.visible()
            // Ranks are 1-based, so index 3 shows "4".
            view.txtRank.text = "${position + 1}"
            view.txtData.setBackgroundResource(R.drawable.shape_r4_f3f5f8)
            view.txtData.textColor(R.color.color_666666)
        }

        view.tvCatalogName.text = item.studioName ?: ""
        view.tvCatalogIntro.text = item.summary ?: ""


        // The comparison is on strings; type "2" or "" falls to the follows label.
        if (type == "3") {
            view.txtData.text = "发稿量: ${item.count}"
            // 发稿数量值
        }else if (type == "1") {
            view.txtData.text = "点赞量: ${item.count}"
            // 点赞数量值
        } else {
            view.txtData.text = "关注量: ${item.count}"
            // 关注数量值
        }

        // The click is set again on every bind, so a recycled row opens the studio it is bound to
        // now.
        view.findViewById<LinearLayout>(R.id.lRoot).click {
            val context = view.context
            val intent = Intent(context, LocalDetailActivity::class.java)
            intent.putExtras(arrayOf("id" to item.studioID).toBundle())
            context.startActivity(intent)
        }
        view.ivAvatar.loadCircleWithHolder(item.logoFile,R.mipmap.ico_local_number)
    }
}
