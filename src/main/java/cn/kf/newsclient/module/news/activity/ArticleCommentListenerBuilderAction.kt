/*
 * Sets up a comment popup's listener builder so that confirming the popup passes the entered text
 * to an ArticleCommentConfirmListener with the same commentId and activity.
 */
package cn.kf.newsclient.module.news.activity

import cn.kf.newsclient.widget.pop.CommentBottomPopup

class ArticleCommentListenerBuilderAction(
    private val commentId: String?,
    private val activity: ArticleDetailActivity
) : (CommentBottomPopup.ListenerBuilder) -> Unit {

    override fun invoke(listenerBuilder: CommentBottomPopup.ListenerBuilder) {
        listenerBuilder.onConfirm(
            ArticleCommentConfirmListener(
                commentId,
                activity
            )
        )
    }
}
