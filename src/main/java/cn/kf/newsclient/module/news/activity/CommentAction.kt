/*
 * Click action that opens the activity's comment popup through showCommentPop.
 */
package cn.kf.newsclient.module.news.activity

/**
 *  评论弹窗的点击事件
 */
internal class CommentAction(val activity: ArticleDetailActivity) : () -> Unit {
    override fun invoke() {
        activity.showCommentPop()
    }
}
