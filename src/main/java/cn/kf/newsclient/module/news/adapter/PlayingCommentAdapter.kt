/*
 * Fills item_playing_comment rows, in a list that supports load-more, with each comment's content,
 * display name, friendly time and circular avatar. The time text comes from getNewsTime, which
 * picks verifyTime before addTime. The name falls back from nickName to realName to addUser, and
 * finally to an empty string.
 */
package cn.kf.newsclient.module.news.adapter

import cn.kf.newsclient.R
import cn.kf.newsclient.entity.CommentBean
import cn.kf.newsclient.util.TimeUtils
import cn.kf.newsclient.util.ext.loadCircleWithHolder
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.fenvoza.zvmodule.util.UIUtils
import kotlinx.android.synthetic.main.item_playing_comment.view.*

class PlayingCommentAdapter(data: MutableList<CommentBean>) : BaseQuickAdapter<CommentBean,
        BaseViewHolder>(R.layout.item_playing_comment, data), LoadMoreModule {
    override fun convert(viewHolder: BaseViewHolder, bean: CommentBean) {
        viewHolder.run {
            itemView.run {
                var collectTime = ""
                // An empty or null time string becomes an empty label instead of being parsed.
                collectTime = if (getNewsTime(bean)?.isEmpty() ?: true) "" else TimeUtils.formatFriendlyPlay(TimeUtils.StrDateToDate(getNewsTime(bean)))
                val name = bean.nickName ?: (bean.realName ?: (bean.addUser ?: ""))
                // 内容最小宽度 = 昵称宽度 + 时间宽度 + 20dp
                val width = txtName.paint.measureText(name) +
                        txtTime.paint.measureText(collectTime) +
                        UIUtils.dp2px(20)
                txtContent.minWidth = width.toInt()
                setText(R.id.txtContent, bean.content)
                // Uses the same fallback chain as the measured name, so the measured width matches
                // the text shown.
                setText(R.id.txtName, bean.nickName ?: (bean.realName ?: (bean.addUser ?: "")))
                setText(R.id.txtTime, collectTime)
                ivLogo.loadCircleWithHolder(bean.avatar, R.mipmap.ico_comment_placeholder)

            }
        }
    }

    fun getNewsTime(bean: CommentBean): String? {
        // Example: an empty verifyTime with addTime set returns addTime, and when both are empty
        // the result is an empty string.
        return if (!bean.verifyTime.isNullOrEmpty()) bean.verifyTime else if (!bean.addTime.isNullOrEmpty()) bean.addTime else ""
    }
}
