/*
 * Renders an event timeline. Each Trail row shows a formatted time, a status label from getText
 * and, when it has details, a nested list of ReplyProcess steps drawn by ProcessAdapter. The
 * nested list gets a new layout manager and a new adapter on every bind.
 */
package cn.kf.newsclient.module.policy.adapter

import android.text.TextUtils
import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import cn.kf.newsclient.R
import cn.kf.newsclient.entity.Trail

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.ralnenor.lib_base.utils.formatTime

class TimeAdapter(data: MutableList<Trail>) : BaseQuickAdapter<Trail, BaseViewHolder>(R.layout.item_path, data) {

    override fun convert(holder: BaseViewHolder, item: Trail) {
        // The iv_time view is shown only on the row at adapter position 0.
        holder.setGone(R.id.iv_time,  holder.adapterPosition != 0)
        item.time_timeStamp?.let { holder.setText(R.id.tv_time, formatTime(it.toLong(), "yyyy.MM.dd HH:mm")) }
        holder.setText(R.id.tv_status, getText(item.status?:""))

        val mRv = holder.getView<RecyclerView>(R.id.detail_rv)
        // A null detail hides the nested list. Otherwise the detail is copied into a new mutable
        // list that backs a new ProcessAdapter.
        if (item.detail == null) {
            mRv.visibility = View.GONE
        } else {
            mRv.visibility = View.VISIBLE
            val layoutManager =
                LinearLayoutManager(context)
            mRv.layoutManager = layoutManager
            mRv.adapter =
                ProcessAdapter(item.detail.toMutableList())
        }
    }

    /**
     * Lowercase and uppercase spellings of a status map to the same label. A null status, which
     * arrives here as empty, an empty status and any unrecognized status all give the event-start
     * label.
     */
    private fun getText(status:String): String {
        if (TextUtils.isEmpty(status)) {
            return "事件开始"
        } else {
            return when (status) {
                "invalid", "INVALID" -> "事件无效"
                "sendBack","SEND_BACK" -> "事件已退回"
                "finish","FINISH" -> "事件已办结"
                "opening","OPENING" -> "事件流转中"
                "close", "CLOSE" -> "事件已关闭"
                "rewrite", "REWRITE" -> "用户重新提交"
                else -> "事件开始"
            }
        }
    }
}
