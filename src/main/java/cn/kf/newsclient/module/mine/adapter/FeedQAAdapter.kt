/*
 * Lists feedback questions by title. Tapping a row passes the item's type, links, contributor and
 * title, together with the summary, logo and alias read from the data list, to NewsJumpUtil.jumpTo
 * for navigation.
 */
package cn.kf.newsclient.module.mine.adapter

import android.widget.LinearLayout
import android.widget.TextView
import cn.kf.newsclient.R
import cn.kf.newsclient.entity.NewsBean
import cn.kf.newsclient.util.NewsJumpUtil
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.fenvoza.zvmodule.ext.click

/**
 * <pre>
 *     desc   : 民生反馈提问处理回复列表
 * </pre>
 */
class FeedQAAdapter :
    BaseQuickAdapter<NewsBean, BaseViewHolder>(R.layout.item_feed_qa_list) {

    override fun convert(holder: BaseViewHolder, item: NewsBean) {
        // Turns the holder position into a data index by removing header rows; with one header,
        // the view at adapter position 3 is data[2].
        val pst = holder.adapterPosition - headerLayoutCount

        holder.itemView.apply {
            // Hides the divider only on the last data row: with 5 items, the row at index 4 has no
            // line.
            holder.setGone(R.id.line, pst == data.size - 1)
            findViewById<TextView>(R.id.txtName).text = item.title
            // A missing contributor id is passed as "0".
            findViewById<LinearLayout>(R.id.lContent).click {
                NewsJumpUtil.jumpTo(
                    context,
                    item.contentType.toString(),
                    item.jsonLink,
                    item.url,
                    item.contributeUID ?: "0",
                    item.title,
                    data[pst].summary,
                    data[pst].logoFile,
                    data[pst].alias
                )
            }
        }
    }
}
