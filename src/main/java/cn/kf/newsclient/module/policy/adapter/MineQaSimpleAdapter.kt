/*
 * Binds a user's submitted items as list rows with title, ID, time, handling branch and a colored
 * status badge. The divider under the last row is hidden.
 */
package cn.kf.newsclient.module.policy.adapter

import cn.kf.newsclient.R
import cn.kf.newsclient.entity.WordBean
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import kotlinx.android.synthetic.main.item_my_qa_simple_list.view.*

class MineQaSimpleAdapter : BaseQuickAdapter<WordBean, BaseViewHolder>(R.layout.item_my_qa_simple_list) {

    override fun convert(holder: BaseViewHolder, item: WordBean) {
        val pst = holder.adapterPosition - headerLayoutCount
        holder.itemView.run {
            holder.setGone(
                R.id.line, pst == data.size - 1
            )
            txtTitle.text = item.title
            txtId.text = "ID:${item.ID}"
            txtTime.text = item.addTime ?: ""
            txtBranchName.text =
                "处理单位：${item.replyBranchName ?: item.branchName ?: ""}"
            // replyFlag "Y" takes priority over every other field and gives the blue completed
            // badge. Anything else gets the yellow badge, with its text chosen below.
            when {
                "Y" == item.replyFlag -> {
                    txtState.text = "已办结"
                    txtState.setBackgroundResource(R.drawable.corner_blue_bg)
                }
                else -> {
                    txtState.setBackgroundResource(R.drawable.corner_yellow_bg)
                    // Checks run in order: status "sendBack" or letterStatus "20" both show the
                    // returned text, then status "invalid", otherwise in progress. For example,
                    // status "invalid" with letterStatus "20" shows the returned text.
                    when {
                        "sendBack" == item.status ?: "" -> {
                            //被退回
                            txtState.text = "事件被退回"
                        }
                        "20" == item.letterStatus ?: "" -> {
                            txtState.text = "事件被退回"
                        }
                        "invalid" == item.status ?: "" -> {
                            //无效事件
                            txtState.text = "事件无效"
                        }
                        else -> {
                            txtState.text = "处理中"
                        }
                    }
                }
            }
        }
    }
}
