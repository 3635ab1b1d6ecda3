/*
 * Like action that, when invoked, hands off to the activity's getLikeData.
 */
package cn.kf.newsclient.module.video.activity

/**
 * description :　点赞
 *
 */
internal class VideoGroupLikeAction(
    private val activity: VideoGroupDetailActivity,
) : () -> Unit {

    override fun invoke() {
        activity.getLikeData()
    }
}
