/*
 * Registers AudioShareMediaHandler, built with the activity and popup, as the builder's handler
 * for a chosen share platform.
 */
package cn.kf.newsclient.module.news.activity

import cn.kf.newsclient.widget.pop.BottomSharePopup

internal class ShareListenerBuilderHandler(
	private val activity: AudioDetailActivity,
	private val popup: BottomSharePopup
): (BottomSharePopup.ListenerBuilder) -> Unit {
	override fun invoke(builder: BottomSharePopup.ListenerBuilder) {
		builder.shareToPlatform(AudioShareMediaHandler(activity, popup))
	}
}
