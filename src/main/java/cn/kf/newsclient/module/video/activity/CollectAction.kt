/*
 * Wraps the activity's requestCollect as a no-argument callback.
 */
package cn.kf.newsclient.module.video.activity

/**
 * 收藏
 */
class CollectAction(private val activity: VideoDetailActivity) : () -> Unit {
    override fun invoke() {
        activity.requestCollect()
    }
}
