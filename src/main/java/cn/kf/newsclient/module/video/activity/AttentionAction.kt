/*
 * Sends the studio follow request with the opposite of nowState: already following sends "N",
 * otherwise "Y".
 */
package cn.kf.newsclient.module.video.activity

internal class AttentionAction(
    private val activity: VideoDetailActivity,
    private val nowState: Boolean
) : Function0<Unit> {
    override fun invoke() {
        activity.mViewModel.studioAttention(activity.studioId, if (nowState) "N" else "Y")
    }
}
