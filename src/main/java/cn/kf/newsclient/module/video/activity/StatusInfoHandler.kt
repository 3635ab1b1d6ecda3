/*
 * Applies the item's status reply. It converts like and favorite into "Y"/"N" flags, sets both
 * icons to match, stores the like count and comment-verify setting on the activity, refreshes the
 * like count display, and broadcasts a count update.
 */
package cn.kf.newsclient.module.video.activity

import android.widget.ImageView

import cn.kf.newsclient.R
import cn.kf.newsclient.entity.BaseEvent
import cn.kf.newsclient.entity.EventCode
import cn.kf.newsclient.entity.StatusInfoBean

import org.greenrobot.eventbus.EventBus

internal class StatusInfoHandler(private val activity: VideoGroupDetailActivity) : Function1<StatusInfoBean, Unit> {
    override fun invoke(it: StatusInfoBean) {
        EventBus.getDefault().post(BaseEvent(EventCode.LIKE_COLLECT_COUNT_UPDATE))
        activity.isLike = if ( it.isLike) "Y" else "N"
        activity.isCollect = if ( !it.isFavorite) "N" else "Y"

        //判断收藏是否展示
        if ("N" == activity.isCollect) {
            activity.findViewById<ImageView>(R.id.ivCollect).setImageResource(R.mipmap.ic_collect_unselect)
        } else {
            activity.findViewById<ImageView>(R.id.ivCollect).setImageResource(R.mipmap.ic_collect_select)
        }
        //判断点赞是否展示
        if ("N" == activity.isLike) {
            activity.findViewById<ImageView>(R.id.ivLike).setImageResource(R.mipmap.ic_like_unselect)
        } else {
            activity.findViewById<ImageView>(R.id.ivLike).setImageResource(R.mipmap.ic_like_select)
        }
        // likeCount becomes the base that LikeHandler then moves by one per toggle. commentVerify
        // becomes isEdit, which CommentResultHandler checks before posting its publish event.
        activity.likeNum = it.likeCount
        activity.isEdit = it.commentVerify
        activity.setLikeNumShowOrHide()
    }
}
