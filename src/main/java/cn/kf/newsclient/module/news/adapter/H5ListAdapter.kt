/*
 * Shows NewsBean items as a two-column grid of tall cover cards with titles. Each card's margins
 * depend on which column it falls in. Its image size comes from the screen width, so two cards
 * plus their gaps fill one row.
 */
package cn.kf.newsclient.module.news.adapter

import android.view.View
import android.widget.ImageView

import cn.kf.newsclient.R
import cn.kf.newsclient.entity.NewsBean

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.fenvoza.zvmodule.ext.loadCenterCropWithHolder
import com.fenvoza.zvmodule.ext.margin
import com.fenvoza.zvmodule.util.UIUtils.dp2px
import com.fenvoza.zvmodule.util.UIUtils.screenWidth

class H5ListAdapter : BaseQuickAdapter<NewsBean, BaseViewHolder>(R.layout.item_visual_h5), LoadMoreModule {

    override fun convert(viewHolder: BaseViewHolder, bean: NewsBean) {
        // Header-adjusted index, so column parity follows the data order rather than adapter
        // order.
        val position = viewHolder.adapterPosition - headerLayoutCount

        // Even indexes form the left column with a 15/15/9/0 dp margin set, and odd ones mirror it
        // with 9/15/15/0, so outer edges get 15dp and the inner gap gets 9dp per card.
        if (position %2 ==0){
            viewHolder.getView<View>(R.id.rvTopic).margin(dp2px(15),dp2px(15),dp2px(9),0)
        }else{
            viewHolder.getView<View>(R.id.rvTopic).margin(dp2px(9),dp2px(15),dp2px(15),0)
        }

        val params = viewHolder.getView<ImageView>(R.id.ivImg).layoutParams
        // The 48dp removed is the sum of the horizontal margins (15+9+9+15). On a 1080px screen at
        // 3x density, width = (1080-144)/2 = 468px and height = 468*270/162 = 780px.
        params.width = (screenWidth - dp2px(48))/2
        params.height = params.width*270/162
        // Reassigns the params so the view applies the changed size.
        viewHolder.getView<ImageView>(R.id.ivImg).layoutParams =params
        viewHolder.getView<ImageView>(R.id.ivImg).loadCenterCropWithHolder(bean.logoFile, R.drawable.ico_vertical_pic_placeholder)
        viewHolder.setText(R.id.txtTitle, bean.title)
    }

}
