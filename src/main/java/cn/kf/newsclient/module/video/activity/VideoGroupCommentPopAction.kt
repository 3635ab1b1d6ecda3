/*
 * Callback that opens the comment popup by calling the activity's showCommentPop.
 */
package cn.kf.newsclient.module.video.activity

/**
 * description :　打开评论弹窗
 *
 */
internal class VideoGroupCommentPopAction(private val activity: VideoGroupDetailActivity) : () -> Unit {

    override fun invoke() {
        activity.showCommentPop()
    }
}
