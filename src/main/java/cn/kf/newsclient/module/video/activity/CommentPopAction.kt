/*
 * Wraps the activity's showCommentPop as a no-argument callback.
 */
package cn.kf.newsclient.module.video.activity

/**
 * 评论弹窗
 */
class CommentPopAction(private val activity: VideoDetailActivity) : () -> Unit {
    override fun invoke() {
        activity.showCommentPop()
    }
}
