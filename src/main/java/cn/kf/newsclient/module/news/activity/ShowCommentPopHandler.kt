/*
 * No-argument callback that forwards to the activity's showCommentPop.
 */
package cn.kf.newsclient.module.news.activity

internal class ShowCommentPopHandler(
	private val activity: AudioDetailActivity
): Function0<Unit> {
	override fun invoke() {
		activity.showCommentPop()
	}
}
