/*
 * Shows daily newspaper entries as a list that can load more pages. Each row gets the paper name
 * in two text views and a logo picked by name or ID. It also gets a cover image whose path is made
 * absolute by getLogoFile, and a divider that is hidden on the last row.
 */
package cn.kf.newsclient.module.news.adapter

import android.widget.ImageView
import android.widget.TextView

import cn.kf.newsclient.R
import cn.kf.newsclient.entity.PaperDailyInfoBean
import cn.kf.newsclient.util.ext.loadFitTop

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder

class DigitalListAdapter : BaseQuickAdapter<PaperDailyInfoBean, BaseViewHolder>(R.layout.item_digital_list), LoadMoreModule {

    override fun convert(viewHolder: BaseViewHolder, bean: PaperDailyInfoBean) {
        // Subtracts header views so position matches the index in data; with one header, adapter
        // position 5 becomes data index 4.
        val position = viewHolder.adapterPosition - headerLayoutCount
        val itemView = viewHolder.itemView

        itemView.findViewById<TextView>(R.id.txtDigitalNameSmall).text = bean.name
        itemView.findViewById<TextView>(R.id.txtDigitalNameBig).text = bean.name
        //按报纸名称或ID选择标识
        if(bean.name=="开封日报"|| bean.ID == 48){
            itemView.findViewById<ImageView>(R.id.ivAdsLogo).setImageResource(R.mipmap.ico_kf_digital)
        }else{
            itemView.findViewById<ImageView>(R.id.ivAdsLogo).setImageResource(R.mipmap.ico_bl_digital)
        }

        itemView.findViewById<ImageView>(R.id.ivDaily).loadFitTop(getLogoFile(bean.ImgPath))
        // Hides the divider only for the last data item; with 10 items, index 9 hides it.
        viewHolder.setGone(R.id.line, position == data.size - 1)
    }

    /**
     * A null or empty path gives an empty string. A relative path such as "a/b.jpg" gets the
     * e-paper host prefixed, and a path that already contains that host is returned unchanged.
     */
    private fun getLogoFile(pic: String?): String = when {
        pic.isNullOrEmpty() -> ""
        else -> if (!pic.contains("https://epaper.newspaper.example/")) "https://epaper.newspaper.example/$pic" else pic
    }
}
