/*
 * Opens a bottom popup listing replies to the comment at the given adapter position. It passes the
 * article id (empty when detailBean is null), that comment's id and isEdit.
 */
package cn.kf.newsclient.module.news.activity

import cn.kf.newsclient.entity.CommentBean
import cn.kf.newsclient.widget.pop.BottomReplyListPop

import com.lxj.xpopup.XPopup

/**
 * 打开评论回复弹框
 * */
internal class OpenReplyPopHandler(private val activity: ArticleDetailActivity) : (Int) -> Unit {
    override fun invoke(pst: Int) {
        // pst must be a valid index into commentAdapter.data, or the lookup throws before the
        // popup is built.
        XPopup.Builder(activity).moveUpToKeyboard(false)
            .asCustom(
                BottomReplyListPop(
                    activity,
                    activity.detailBean?.id ?: "",
                    activity.commentAdapter.data[pst].id,
                    activity.isEdit
                )
            ).show()
    }

}
