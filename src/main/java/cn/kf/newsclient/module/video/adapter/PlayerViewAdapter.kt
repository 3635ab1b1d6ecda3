/*
 * Binds each NewsBean to a list row by loading its url into the thumbnail, putting author in
 * tv_name and title in tv_nick_name.
 */
package cn.kf.newsclient.module.video.adapter

import android.widget.ImageView
import cn.kf.newsclient.R
import cn.kf.newsclient.entity.NewsBean
import cn.kf.newsclient.util.ext.load
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder

class PlayerViewAdapter : BaseQuickAdapter<NewsBean, BaseViewHolder>(R.layout.layout_recycler_view_item) {

    override fun convert(holder: BaseViewHolder, item: NewsBean) {
        holder.getView<ImageView>(R.id.img_thumb)?.load(item.url)
        holder.setText(R.id.tv_name, item.author)
        holder.setText(R.id.tv_nick_name, item.title)

    }
}
