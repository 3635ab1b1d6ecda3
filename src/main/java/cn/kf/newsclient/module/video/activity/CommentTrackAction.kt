/*
 * Reports a comment event to UmengAnalyticsHelper with the detail's id, author and publish date,
 * and does nothing until a detail is loaded.
 */
package cn.kf.newsclient.module.video.activity

import cn.kf.newsclient.util.UmengAnalyticsHelper

/**
 * 评论跟踪
 */
class CommentTrackAction(private val activity: VideoDetailActivity) : () -> Unit {
    override fun invoke() {
        activity.detailBean?.let {
            UmengAnalyticsHelper.trackComment(
                activity, it.id, it.author, it.publishDate
            )
        }
    }
}
