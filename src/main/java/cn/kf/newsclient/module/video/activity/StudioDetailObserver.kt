/*
 * Passes loaded studio details to the header view with a new AttentionHandler; nothing happens
 * while mHeaderView is null.
 */
package cn.kf.newsclient.module.video.activity

import cn.kf.newsclient.entity.StudioDetailBean

internal class StudioDetailObserver(
    private val activity: VideoDetailActivity
) : Function1<StudioDetailBean, Unit> {
    override fun invoke(it: StudioDetailBean) {
        activity.mHeaderView?.setLocalInfo(it, AttentionHandler(activity))
    }
}
