package cn.kf.newsclient.module.video.activity

import cn.kf.newsclient.widget.pop.CommentBottomPopup

/**
 * Confirming the comment popup hands this comment id and activity to CommentPublishHandler.
 */
internal class VideoGroupShowCommentPopAction(private val commentId: String, private val activity: VideoGroupDetailActivity) : (CommentBottomPopup.ListenerBuilder) -> Unit {
    override fun invoke(builder: CommentBottomPopup.ListenerBuilder) {
        builder.apply {
            onConfirm(CommentPublishHandler(commentId, activity))
        }
    }

}
