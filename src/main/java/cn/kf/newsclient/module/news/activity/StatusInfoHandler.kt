/*
 * Applies like and favorite status for the article. It notifies EventBus subscribers, stores both
 * flags on the activity as "Y"/"N" strings, swaps the like and collect icons and updates the like
 * count. It also sets isEdit from commentVerify, which CommentPostResultHandler uses to decide
 * whether a successful post updates the comment list.
 */
package cn.kf.newsclient.module.news.activity

import android.widget.ImageView

import cn.kf.newsclient.R
import cn.kf.newsclient.entity.BaseEvent
import cn.kf.newsclient.entity.EventCode
import cn.kf.newsclient.entity.StatusInfoBean

import org.greenrobot.eventbus.EventBus

/**
 * 处理新闻点赞\收藏状态信息
 * */
internal class StatusInfoHandler(private val activity: ArticleDetailActivity) : (StatusInfoBean) -> Unit {

    override fun invoke(it: StatusInfoBean) {
        EventBus.getDefault().post(BaseEvent(EventCode.LIKE_COLLECT_COUNT_UPDATE))
        // The activity keeps these flags as "Y"/"N" strings, so the icon checks below compare
        // against "N".
        activity.isLike = if (it.isLike) "Y" else "N"
        activity.isCollect = if (it.isFavorite) "Y" else "N"
        if (activity.isCollect == "N") activity.findViewById<ImageView>(R.id.ivCollect).setImageResource(R.mipmap.ic_collect_unselect)
        else activity.findViewById<ImageView>(R.id.ivCollect).setImageResource(R.mipmap.ic_collect_select)
        if (activity.isLike == "N") activity.findViewById<ImageView>(R.id.ivLike).setImageResource(R.mipmap.ic_like_unselect)
        else activity.findViewById<ImageView>(R.id.ivLike).setImageResource(R.mipmap.ic_like_select)
        // likeNum is assigned before setLikeNumShowOrHide so that call sees the new count.
        activity.likeNum = it.likeCount
        activity.setLikeNumShowOrHide()
        activity.isEdit = it.commentVerify
    }

}
