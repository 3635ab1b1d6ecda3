/*
 * Binds notification entries into list rows, showing each one's time, content, an ID label and a
 * title rendered from HTML. Tapping a row's link area opens the Q&A detail screen, passing the
 * item's dataID as a string extra named "id".
 */
package cn.kf.newsclient.module.mine.adapter

import android.content.Intent
import android.text.Html
import android.widget.LinearLayout
import android.widget.TextView

import cn.kf.newsclient.R
import cn.kf.newsclient.entity.NotifyBean
import cn.kf.newsclient.module.policy.activity.QaDetailActivity

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.fenvoza.zvmodule.ext.click

class NotifyAdapter : BaseQuickAdapter<NotifyBean, BaseViewHolder>(R.layout.item_notify_notify_list) {

    override fun convert(holder: BaseViewHolder, item: NotifyBean) {
        // Subtracting the header count turns the adapter position into an index within data, so
        // with one header the first item gets 0.
        val position = (holder.adapterPosition - headerLayoutCount)
        with(holder.itemView) {
            // Hides the divider only on the last data row; with 5 items, the row at index 4 hides
            // it.
            holder.setGone(R.id.line, position == (data.size - 1))
            findViewById<TextView>(R.id.txtReplyTime).text = item.addTime
            findViewById<TextView>(R.id.txtContent).text = item.content
            findViewById<LinearLayout>(R.id.lLink).click {
                val intent = Intent(context, QaDetailActivity::class.java)
                // dataID is turned into text, so the detail screen must read this extra as a
                // string.
                intent.putExtra("id", item.dataID.toString())
                context.startActivity(intent)
            }
            findViewById<TextView>(R.id.txtId).text = "ID:${item.dataID}"
            findViewById<TextView>(R.id.txtNotify).text = Html.fromHtml(item.title)
        }
    }
}
