/*
 * Binds each StudioBean row of a followed-studio list. Tapping the row opens LocalDetailActivity
 * with the studio's id. The attention badge shows a followed or not-followed style according to
 * attentionStatus. The avatar, name and summary are filled from the same item. BaseQuickAdapter
 * calls convert for every row it binds, so each bind overwrites all of the row's views.
 */
package cn.kf.newsclient.module.kfplus.adapter

import android.content.Intent
import android.widget.LinearLayout
import cn.kf.newsclient.R
import cn.kf.newsclient.entity.StudioBean
import cn.kf.newsclient.module.kfplus.activity.LocalDetailActivity
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.fenvoza.zvmodule.ext.click
import com.fenvoza.zvmodule.ext.loadCircleWithHolder
import com.fenvoza.zvmodule.ext.textColor
import com.fenvoza.zvmodule.ext.toBundle
import kotlinx.android.synthetic.main.item_attention_list.view.*

class LocalAttentionAdapter :
    BaseQuickAdapter<StudioBean, BaseViewHolder>(R.layout.item_attention_list) {

    override fun convert(holder: BaseViewHolder, item: StudioBean) {
        val position = holder.adapterPosition - headerLayoutCount
        val view = holder.itemView
        // The listener is set again on every bind and captures this item, so a recycled row opens
        // the studio it currently shows.
        view.findViewById<LinearLayout>(R.id.llRoot).click {
            val context = view.context
            val intent = Intent(context, LocalDetailActivity::class.java)
            intent.putExtras(arrayOf("id" to item.studioID).toBundle())
            context.startActivity(intent)
        }

        // A null status counts as "N", so only the exact string "Y" gives the grey followed badge;
        // "y", "" or null all give the red follow badge.
        if ("Y" == (item.attentionStatus ?: "N")) {
            view.txtAttention.setBackgroundResource(R.drawable.shape_r12_cccccc)
            view.txtAttention.text = "已关注"
            view.txtAttention.textColor(R.color.color_CCCCCC)
        } else {
            view.txtAttention.setBackgroundResource(R.drawable.shape_r12_d7000f)
            view.txtAttention.text = "关注"
            view.txtAttention.textColor(R.color.white)
        }
        view.ivAvatar.loadCircleWithHolder(item.logoFile,R.mipmap.ico_local_number)

        // Null name or summary becomes empty text, so a recycled row never keeps the previous
        // item's text.
        view.tvCatalogName.text = item.studioName ?: ""
        view.tvCatalogIntro.text = item.summary?:""
    }
}
