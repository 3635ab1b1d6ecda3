/*
 * Binds each audio entry to a ranked list row that shows its title and its duration as a clock
 * time.
 */
package cn.kf.newsclient.module.news.adapter

import android.widget.TextView
import cn.jzvd.JZUtils
import cn.kf.newsclient.R
import cn.kf.newsclient.entity.SimpleAudioBean
import cn.kf.newsclient.widget.ClickableSpanTextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder

class AudioDetailAdapter :
    BaseQuickAdapter<SimpleAudioBean, BaseViewHolder>(R.layout.item_news_detail_audio_list) {


    override fun convert(holder: BaseViewHolder, item: SimpleAudioBean) {
        // Header views count in adapterPosition, so subtracting them gives the item index; with
        // one header, adapter position 1 shows rank 1.
        val position = holder.adapterPosition - headerLayoutCount
        holder.itemView.run {
            findViewById<TextView>(R.id.txtRank).text = (position + 1).toString()
            findViewById<ClickableSpanTextView>(R.id.tvSingleTitle).text = item.aTitle
            // 时长单位为秒，无法解析时显示 00:00
            try {
                // A duration of "90" becomes 90000 ms before formatting; text that is not a number
                // throws NumberFormatException and falls into the catch.
                findViewById<TextView>(R.id.txtTime).text =
                    if (item.duration == "0") "00:00" else JZUtils.stringForTime(item.duration.toInt() * 1000L)
            } catch (e: Exception) {
                findViewById<TextView>(R.id.txtTime).text = "00:00"
            }
            // The comment count is fixed at "0" for every row.
            findViewById<TextView>(R.id.txtCommentCount).text = "0"
        }
    }

}
