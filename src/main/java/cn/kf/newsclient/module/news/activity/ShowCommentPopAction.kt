/*
 * Opens the comment popup targeting the comment at pst and records pst as nowReplyPst.
 * CommentPostResultHandler later uses that index to place the reply locally.
 */
package cn.kf.newsclient.module.news.activity

import cn.kf.newsclient.entity.CommentBean

/**显示评论回复Pop Action*
 */
internal class ShowCommentPopAction(private val activity: ArticleDetailActivity, private val pst: Int) : () -> Unit {
    override fun invoke() {
        activity.showCommentPop(activity.commentAdapter.data[pst].id)
        activity.nowReplyPst = pst
    }

}
