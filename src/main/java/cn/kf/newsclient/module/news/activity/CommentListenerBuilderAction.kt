/*
 * Registers a confirm handler that carries commentId on a comment popup's listener builder, so one
 * popup serves both new comments and replies.
 */
package cn.kf.newsclient.module.news.activity

import cn.kf.newsclient.widget.pop.CommentBottomPopup

internal class CommentListenerBuilderAction(private val commentId: String?, private val activity: AudioDetailActivity) : (CommentBottomPopup.ListenerBuilder) -> Unit {
    override fun invoke(builder: CommentBottomPopup.ListenerBuilder) {
        builder.onConfirm(CommentConfirmListener(commentId,activity))
                }

}
