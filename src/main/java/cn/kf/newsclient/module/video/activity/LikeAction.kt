/*
 * Wraps the activity's getLikeData as a no-argument callback.
 */
package cn.kf.newsclient.module.video.activity

/**
 * 点赞
 */
class LikeAction(private val activity: VideoDetailActivity) : () -> Unit {
    override fun invoke() {
        activity.getLikeData()
    }
}
