/*
 * Shows NewsBean shortcuts as a two-column grid of tiles. Each tile gets a fixed size and a
 * column-dependent gap. A tap opens ShortCutDetailActivity with the item's jsonLink.
 */
package cn.kf.newsclient.module.video.adapter

import android.content.Intent
import cn.kf.newsclient.R
import cn.kf.newsclient.entity.NewsBean
import cn.kf.newsclient.module.news.activity.ShortCutDetailActivity
import cn.kf.newsclient.util.ext.hostPre
import cn.kf.newsclient.util.ext.loadCenterCrop
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.fenvoza.zvmodule.ext.click
import com.fenvoza.zvmodule.ext.margin
import com.fenvoza.zvmodule.ext.toBundle
import com.fenvoza.zvmodule.util.UIUtils
import kotlinx.android.synthetic.main.item_video_shortcut.view.*

class ShortCutAdapter(data: MutableList<NewsBean>) :
    BaseQuickAdapter<NewsBean, BaseViewHolder>(R.layout.item_video_shortcut, data) {
    override fun convert(viewHolder: BaseViewHolder, bean: NewsBean) {
        viewHolder.itemView.apply {
            // Subtracting the header count gives the index within data, so column parity ignores
            // headers.
            val postion = viewHolder.adapterPosition - headerLayoutCount

            flLayout.layoutParams.apply {
                // Each tile is half the screen wide with a 185:295 aspect ratio. For example, a
                // 1080px screen gives width 540 and height 540*295/185 = 861 after integer
                // division.
                width = UIUtils.getScreenWidth() / 2
                height = width * 295 / 185
                flLayout.layoutParams = this
            }
            // Even indices sit in the left column and get a 3dp gap on their right. Odd indices
            // sit in the right column and get it on their left. Both get 3dp below.
            if (postion % 2 == 0 ) {
                flLayout.margin(left = 0, top = 0, right = UIUtils.dp2px(3), bottom = UIUtils.dp2px(3))
            } else {
                flLayout.margin(left = UIUtils.dp2px(3), top = 0, right = 0, bottom = UIUtils.dp2px(3))
            }
            ivLogo.loadCenterCrop(hostPre(bean.logoFile))
            flLayout.click {
                val intent = Intent(context, ShortCutDetailActivity::class.java)
                // The detail screen receives the link under the key "jsonLink".
                intent.putExtras(arrayOf("jsonLink" to bean.jsonLink).toBundle())
                context.startActivity(intent)
            }
            txtTitle.text = bean.title
        }
    }
}
