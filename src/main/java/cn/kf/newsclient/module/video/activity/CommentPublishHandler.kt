/*
 * Publishes the entered text for the item in id_2. It is sent as a reply to commentId when one is
 * given, and as a top-level comment when commentId is null or empty.
 */
package cn.kf.newsclient.module.video.activity

internal class CommentPublishHandler(private val commentId: String?, private val activity: VideoGroupDetailActivity) : (String) -> Unit{
    override fun invoke(content: String) {
        if (!commentId.isNullOrEmpty()) {
            activity.getMViewModel().publishComment(activity.id_2, content, commentId)
        } else {
            activity.getMViewModel().publishComment(activity.id_2, content)
        }
    }
}
