/*
 * No-argument callback that forwards to the activity's requestCollect.
 */
package cn.kf.newsclient.module.news.activity

internal class RequestCollectHandler(
	private val activity: AudioDetailActivity
): Function0<Unit> {
	override fun invoke() {
		activity.requestCollect()
	}
}
