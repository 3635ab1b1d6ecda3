/*
 * Turns confirmed popup text into a publish call. Empty text is dropped. A null or empty commentId
 * publishes a top-level comment, and any other id publishes a reply to that comment.
 */
package cn.kf.newsclient.module.news.activity

internal class CommentConfirmListener(private val commentId: String?, private val activity: AudioDetailActivity) : (String) -> Unit {
    override fun invoke(content: String) {
        if (content.isNotEmpty()) {
                    if (commentId.isNullOrEmpty()) {
                        //发表评论
                        activity.mViewModel.publishComment(activity.id_2, content)
                    } else {
                        //发表回复
                        activity.mViewModel.publishComment(activity.id_2, content, commentId)
                    }
                }
    }

}
