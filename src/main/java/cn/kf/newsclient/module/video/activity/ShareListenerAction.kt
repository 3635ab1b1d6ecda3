/*
 * Sets up the share popup's listener builder so that a picked platform goes to a new
 * ShareMediaAction bound to this activity and popup.
 */
package cn.kf.newsclient.module.video.activity

import cn.kf.newsclient.widget.pop.BottomSharePopup

//分享监听
class ShareListenerAction(
    private val activity: VideoDetailActivity,
    private val popup: BottomSharePopup
) : (BottomSharePopup.ListenerBuilder) -> Unit {

    override fun invoke(listener: BottomSharePopup.ListenerBuilder) {
        listener.shareToPlatform(ShareMediaAction(activity, popup))
    }
}
