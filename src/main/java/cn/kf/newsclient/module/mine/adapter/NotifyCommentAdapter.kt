/*
 * Fills rows for comments others posted, showing the commenter's name and round avatar, a
 * formatted time with a fixed suffix, the comment text and the title of the content commented on.
 * Tapping the link area passes the item's content type, links, contributor ID and title to
 * NewsJumpUtil.jumpTo, which opens that content.
 */
package cn.kf.newsclient.module.mine.adapter

import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import cn.kf.newsclient.R
import cn.kf.newsclient.entity.CommentBean
import cn.kf.newsclient.util.NewsJumpUtil
import cn.kf.newsclient.util.TimeUtils

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.fenvoza.zvmodule.ext.click
import com.fenvoza.zvmodule.ext.loadCircle

class NotifyCommentAdapter : BaseQuickAdapter<CommentBean, BaseViewHolder>(R.layout.item_notify_comment_list) {

    override fun convert(holder: BaseViewHolder, item: CommentBean) {
        // Header rows are left out so the index lines up with data, which the divider check below
        // needs.
        val position = holder.adapterPosition - headerLayoutCount
        with(holder.itemView) {
            holder.setGone(R.id.line, position == (data.size - 1))
            findViewById<TextView>(R.id.txtName).text = item.addUser
            // addTime is first parsed into a date by TimeUtils.StrDateToDate, then formatted by
            // formatFriendlyReply before the suffix is added.
            findViewById<TextView>(R.id.txtTime).text = "${TimeUtils.formatFriendlyReply(TimeUtils.StrDateToDate(item.addTime))}  发表了评论"
            findViewById<TextView>(R.id.txtReplyContent).text = item.content
            findViewById<ImageView>(R.id.ivLogo).loadCircle(item.avatar)
            findViewById<TextView>(R.id.txtContent).text = item.title
            findViewById<LinearLayout>(R.id.lLink).click {
                // A null contributeUID is sent as "0".
                NewsJumpUtil.jumpTo(context, item.contentType, item.contentJsonLink, item.contentLink, item.contributeUID
                    ?: "0", item.title)
            }
        }
    }
}
