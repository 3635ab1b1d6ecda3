/*
 * Publishes confirmed popup text on the article: a null or empty commentId makes a plain comment,
 * and any other id makes a reply to that comment.
 */
package cn.kf.newsclient.module.news.activity

class ArticleCommentConfirmListener(
    private val commentId: String?,
    private val activity: ArticleDetailActivity
) : (String) -> Unit {

    override fun invoke(content: String) {
        if (commentId == null || commentId.isEmpty()) {
            activity.mViewModel.publishComment(activity.id, content)
        } else {
            activity.nowReplyContent = content
            activity.mViewModel.publishComment(activity.id, content, commentId)
        }
    }
}
