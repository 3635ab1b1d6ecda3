/*
 * Binds each topic section as a title above a nested vertical list of news items. On every bind it
 * builds a fresh `NewsAdapter` and layout manager. A tap on a nested item is routed to
 * `NewsJumpUtil` with that item's fields.
 */
package cn.kf.newsclient.module.topic.adapter

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import cn.kf.newsclient.R
import cn.kf.newsclient.entity.TopicListItemInfoBean
import cn.kf.newsclient.module.news.adapter.NewsAdapter
import cn.kf.newsclient.util.NewsJumpUtil

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder

class TopicAdapter:BaseQuickAdapter<TopicListItemInfoBean,BaseViewHolder>(R.layout.item_topic) {
    override fun convert(holder: BaseViewHolder, item: TopicListItemInfoBean) {
        holder.setText(R.id.tvTitle,item.name)
        var rvItem=holder.getView<RecyclerView>(R.id.rvItem)
        var newsAdapter=NewsAdapter();
        newsAdapter.listener{
            // `position` indexes the nested adapter's data, not the outer topic list.
            this.onItemClick{position->
                    val type = newsAdapter.data[position].contentType.toString()
                                // Null `jsonLink` and `url` become empty strings, and a null
                                // `contributeUID` becomes "0", before the jump.
                                val jsonLink = newsAdapter.data[position].jsonLink ?: ""
                val url = newsAdapter.data[position].url ?: ""
                val contributeUID = newsAdapter.data[position].contributeUID ?: "0"
                NewsJumpUtil.jumpTo(context,type,jsonLink,url,contributeUID,newsAdapter.data[position].title,newsAdapter.data[position].summary,newsAdapter.data[position].logoFile,newsAdapter.data[position].alias)

            }
        }
        rvItem.layoutManager = LinearLayoutManager(context,LinearLayoutManager.VERTICAL,false)
        rvItem.adapter=newsAdapter
        // Stops the inner list from scrolling on its own inside the outer one.
        rvItem.isNestedScrollingEnabled=false
        // Replaces the nested data with a mutable copy of the section's list.
        newsAdapter.setNewInstance(item.list.toMutableList())
    }
}
