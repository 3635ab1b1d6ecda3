/*
 * Copies the server's like and favorite state, like count and commentVerify flag into the
 * activity. It then redraws both icons and the like count. The count-update event is posted first.
 */
package cn.kf.newsclient.module.video.activity

import android.widget.ImageView
import cn.kf.newsclient.R
import cn.kf.newsclient.entity.BaseEvent
import cn.kf.newsclient.entity.EventCode
import cn.kf.newsclient.entity.StatusInfoBean
import org.greenrobot.eventbus.EventBus

internal class StatusInfoObserver(
    private val activity: VideoDetailActivity
) : Function1<StatusInfoBean, Unit> {
    override fun invoke(it: StatusInfoBean) {
        EventBus.getDefault().post(BaseEvent(EventCode.LIKE_COLLECT_COUNT_UPDATE))

        // The booleans become the "Y"/"N" strings that LikeObserver and the collect handlers
        // compare against.
        activity.isLike = if (it.isLike) "Y" else "N"
        activity.isCollect = if (it.isFavorite) "Y" else "N"

        if (activity.isCollect == "N") {
            activity.findViewById<ImageView>(R.id.ivCollect).setImageResource(R.mipmap.ic_collect_unselect)
        } else activity.findViewById<ImageView>(R.id.ivCollect).setImageResource(R.mipmap.ic_collect_select)

        if (activity.isLike == "N") {
            activity.findViewById<ImageView>(R.id.ivLike).setImageResource(R.mipmap.ic_like_unselect)
        } else activity.findViewById<ImageView>(R.id.ivLike).setImageResource(R.mipmap.ic_like_select)

        activity.likeNum = it.likeCount
        // A true isEdit later makes CommentPostObserver skip both its local insert and its reload.
        activity.isEdit = it.commentVerify
        activity.setLikeNumShowOrHide()
    }
}
