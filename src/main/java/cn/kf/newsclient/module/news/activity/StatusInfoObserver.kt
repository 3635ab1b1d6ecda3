/*
 * Syncs the audio detail screen with the server's like and collect state. It posts a count-update
 * event, converts the two booleans into the activity's "Y"/"N" flags, sets both icons from those
 * flags and replaces the like count.
 */
package cn.kf.newsclient.module.news.activity

import android.widget.ImageView
import cn.kf.newsclient.R
import cn.kf.newsclient.entity.BaseEvent
import cn.kf.newsclient.entity.EventCode
import cn.kf.newsclient.entity.StatusInfoBean
import org.greenrobot.eventbus.EventBus

class StatusInfoObserver(private val activity: AudioDetailActivity) : (StatusInfoBean) -> Unit {
    override fun invoke(it: StatusInfoBean) {
                EventBus.getDefault().post(BaseEvent(EventCode.LIKE_COLLECT_COUNT_UPDATE))
                // These string flags are what the like and collect result observers read later to
                // decide which way a tap went.
                activity.isLike = if (it.isLike) "Y" else "N"
                activity.isCollect = if (it.isFavorite) "Y" else "N"
                if (activity.isCollect == "N") {
                    activity.findViewById<ImageView>(R.id.ivCollect).setImageResource(R.mipmap.ic_collect_unselect)
                } else {
                    activity.findViewById<ImageView>(R.id.ivCollect).setImageResource(R.mipmap.ic_collect_select)
                }
                if (activity.isLike == "N") {
                    activity.findViewById<ImageView>(R.id.ivLike).setImageResource(R.mipmap.ic_like_unselect)
                } else {
                    activity.findViewById<ImageView>(R.id.ivLike).setImageResource(R.mipmap.ic_like_select)
                }
                activity.likeNum = it.likeCount
                activity.setLikeNumShowOrHide()
                // The comment result observer posts its publish event only while this value is
                // false.
                activity.isEdit = it.commentVerify
    }

}
