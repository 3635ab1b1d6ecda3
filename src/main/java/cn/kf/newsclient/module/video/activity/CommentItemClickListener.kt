/*
 * Sends a tap on comment row pst through the login gate before the reply popup opens for that row.
 */
package cn.kf.newsclient.module.video.activity

import cn.kf.newsclient.util.ext.toNextPageNeedLogin

internal class CommentItemClickListener(
    private val activity: VideoDetailActivity
) : Function1<Int, Unit> {

    override fun invoke(pst: Int) {
        activity.toNextPageNeedLogin(ShowCommentPopAction(activity, pst))
    }
}
