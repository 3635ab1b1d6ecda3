/*
 * Given a comment's adapter position, shows a bottom reply-list popup for that comment.
 */
package cn.kf.newsclient.module.video.activity

import cn.kf.newsclient.widget.pop.BottomReplyListPop
import com.lxj.xpopup.XPopup

class CommentItemReplyAction(private val activity: VideoDetailActivity) : (Int) -> Unit {
    override fun invoke(position: Int) {
        // Position must index commentAdapter.data, and a null detail id is passed as an empty
        // string.
        XPopup.Builder(activity)
            .moveUpToKeyboard(false)
            .asCustom(
                BottomReplyListPop(
                    activity,
                    activity.detailBean?.id ?: "",
                    activity.commentAdapter.data[position].id,
                    activity.isEdit
                )
            )
            .show()
    }
}
