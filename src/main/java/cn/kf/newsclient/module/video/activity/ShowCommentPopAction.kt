/*
 * Opens the reply popup for the comment at pst, which must index the adapter data, then stores pst
 * for CommentPostObserver.
 */
package cn.kf.newsclient.module.video.activity

import cn.kf.newsclient.entity.CommentBean

internal class ShowCommentPopAction(
    private val activity: VideoDetailActivity,
    private val pst: Int) : Function0<Unit> {

    override fun invoke() {
        activity.showCommentPop(activity.commentAdapter.data[pst].id.toString())
        activity.nowReplyPst = pst
    }
}
