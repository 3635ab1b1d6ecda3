/*
 * Turns a follow tap in the video header into an AttentionAction run through toNextPageNeedLogin,
 * but only when the studio id is not null, not empty and not "0".
 */
package cn.kf.newsclient.module.video.activity

import cn.kf.newsclient.module.video.view.VideoHeaderView
import cn.kf.newsclient.util.ext.toNextPageNeedLogin

class AttentionHandler(private val activity: VideoDetailActivity) : VideoHeaderView.AttentionListener {
    override fun onAttention(nowState: Boolean) {
        if (!activity.studioId.isNullOrEmpty() && activity.studioId != "0") {
            activity.toNextPageNeedLogin(
                AttentionAction(activity, nowState)
            )
        }
    }
}
