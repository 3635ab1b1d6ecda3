/*
 * Fills the notification list layout. Every row shows the same fixed title, time and content text,
 * whatever String the data list holds for it. The data list only sets how many rows appear.
 */
package cn.kf.newsclient.module.mine.adapter

import android.widget.TextView
import cn.kf.newsclient.R
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder

class MessageListAdapter(data: MutableList<String>) : BaseQuickAdapter<String, BaseViewHolder>(R.layout.item_mine_notify, data) {


    override fun convert(viewHolder: BaseViewHolder, bean: String) {
        val pst = viewHolder.adapterPosition - headerLayoutCount

        viewHolder.itemView.apply {
            findViewById<TextView>(R.id.tvTitle).text = "刷新评论刷新页面返回"
            findViewById<TextView>(R.id.tvAddTime).text = "2017年6月19日"
            findViewById<TextView>(R.id.txtContent).text = "能发表评论刷新评论刷新页面返回顶部注册用户登录后才能发表评论"
        }
    }
}
