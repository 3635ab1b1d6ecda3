/*
 * Collect action for the video group screen; invoking it calls the activity's requestCollect.
 */
package cn.kf.newsclient.module.video.activity

/**
 * description :　收藏
 *
 */
internal class VideoGroupCollectAction(
    private val activity: VideoGroupDetailActivity
) : () -> Unit {
    override fun invoke() {
        activity.requestCollect()
    }
}
