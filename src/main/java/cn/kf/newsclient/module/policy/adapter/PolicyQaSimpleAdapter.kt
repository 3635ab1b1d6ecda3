/*
 * Binds a single-layout question list in which each row shows the title, "ID:" followed by the
 * item's ID, the content and a state badge.
 */
package cn.kf.newsclient.module.policy.adapter

import android.widget.TextView

import cn.kf.newsclient.R
import cn.kf.newsclient.entity.WordBean

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder

/**
 * Description : 问政服务问题列表页面适配器
 */
class PolicyQaSimpleAdapter :
    BaseQuickAdapter<WordBean, BaseViewHolder>(R.layout.item_qa_simple_list) {

    override fun convert(holder: BaseViewHolder, item: WordBean) {
        val pst = holder.adapterPosition - headerLayoutCount
        val itemView = holder.itemView
        itemView.findViewById<TextView>(R.id.txtTitle).text = item.title
        itemView.findViewById<TextView>(R.id.txtId).text = "ID:${item.ID}"
        itemView.findViewById<TextView>(R.id.txtContent).text = item.content
        // Only a replyFlag of exactly "Y" shows the completed badge on the blue background. A null
        // flag or any other value shows the in-process badge on the yellow background.
        if ("Y" == item.replyFlag) {
            itemView.findViewById<TextView>(R.id.txtState).text = "已办结"
            itemView.findViewById<TextView>(R.id.txtState).setBackgroundResource(R.drawable.corner_blue_bg)
        } else {
            itemView.findViewById<TextView>(R.id.txtState).text = "处理中"
            itemView.findViewById<TextView>(R.id.txtState).setBackgroundResource(R.drawable.corner_yellow_bg)
        }

    }
}
