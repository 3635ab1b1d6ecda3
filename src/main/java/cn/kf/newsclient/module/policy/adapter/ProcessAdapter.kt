/*
 * Lists the processing steps of a reply, showing each step's notice text and its createTime
 * formatted as yyyy.MM.dd HH:mm.
 */
package cn.kf.newsclient.module.policy.adapter

import cn.kf.newsclient.R
import cn.kf.newsclient.entity.ReplyProcess

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.ralnenor.lib_base.utils.formatTime

class ProcessAdapter(data: MutableList<ReplyProcess>) : BaseQuickAdapter<ReplyProcess, BaseViewHolder>(R.layout.item_path_process, data) {

    override fun convert(holder: BaseViewHolder, item: ReplyProcess) {

        holder.setText(R.id.tv_time, formatTime(item.createTime.toLong(), "yyyy.MM.dd HH:mm"))
        // The row at layout position 0 hides its time, and every later row shows it.
        holder.setGone(R.id.tv_time, holder.layoutPosition==0)
        holder.setText(R.id.tvText,  item.showNotice)
    }
}
