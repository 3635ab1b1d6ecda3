/*
 * Wires a comment popup so that confirming passes the typed text to a CommentPublisher with the
 * same comment id and activity.
 */
package cn.kf.newsclient.module.video.activity

import cn.kf.newsclient.widget.pop.CommentBottomPopup

class CommentPopListenerSetup(
    private val commentId: String?,
    private val activity: VideoDetailActivity
) : (CommentBottomPopup.ListenerBuilder) -> Unit {
    override fun invoke(listener: CommentBottomPopup.ListenerBuilder) {
        listener.onConfirm(CommentPublisher(commentId, activity))
    }
}
