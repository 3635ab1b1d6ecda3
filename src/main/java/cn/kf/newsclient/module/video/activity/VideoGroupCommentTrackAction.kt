/*
 * Records a comment event through UmengAnalyticsHelper with the current detail's id, author and
 * publish date. It does nothing while detailBean is null.
 */
package cn.kf.newsclient.module.video.activity

import cn.kf.newsclient.util.UmengAnalyticsHelper

/**
 * description :　友盟统计评论
 *
 */
internal class VideoGroupCommentTrackAction(private val activity: VideoGroupDetailActivity) : () -> Unit {

    override fun invoke() {
        activity.detailBean?.let {
            UmengAnalyticsHelper.trackComment(activity, it.id, it.author, it.publishDate)
        }
    }
}
