/*
 * No-argument callback that forwards to the activity's getLikeData.
 */
package cn.kf.newsclient.module.news.activity

internal class LikeDataHandler(
	private val activity: AudioDetailActivity
): Function0<Unit> {
	override fun invoke() {
		activity.getLikeData()
	}
}
