/*
 * Publishes confirmed popup text as a top-level comment when commentId is null or empty, and
 * otherwise as a reply to that comment.
 */
package cn.kf.newsclient.module.video.activity

class CommentPublisher(
    private val commentId: String?,
    private val activity: VideoDetailActivity
) : (String) -> Unit {
    override fun invoke(comment: String) {
        // Empty text sends nothing.
        if (comment.isNotEmpty()) {
            if (commentId.isNullOrEmpty()) {
                activity.mViewModel.publishComment(activity.id_2, comment)
            } else {
                // Only replies keep their text on the activity, in nowReplyContent.
                activity.nowReplyContent = comment
                activity.mViewModel.publishComment(
                    activity.id_2,
                    comment,
                    commentId
                )
            }
        }
    }
}
