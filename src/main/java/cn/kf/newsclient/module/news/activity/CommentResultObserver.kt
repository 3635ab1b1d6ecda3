package cn.kf.newsclient.module.news.activity

import cn.kf.newsclient.entity.BaseEvent
import cn.kf.newsclient.entity.EventCode
import cn.kf.newsclient.util.UmengAnalyticsHelper
import cn.kf.newsclient.util.ext.failed
import com.fenvoza.zvmodule.ext.toast
import com.fenvoza.zvmodule.net.base.BaseResponse
import org.greenrobot.eventbus.EventBus

/**
 * A rejected comment only shows why (or asks for a new login); the toast, the analytics call and
 * the event follow an accepted one.
 */
class CommentResultObserver(private val activity: AudioDetailActivity) : (BaseResponse<*>) -> Unit {
    override fun invoke(it: BaseResponse<*>) {
        if (it.failed()) return
        toast(it.message)
                activity.detailBean?.let { bean ->
                    UmengAnalyticsHelper.trackComment(activity, bean.id, bean.author, bean.publishDate)
                }
                // Only notify when the comment does not need review first
                if (!activity.isEdit) {
                    // isEdit is copied from commentVerify in StatusInfoObserver.
                    EventBus.getDefault().post(BaseEvent(EventCode.USER_COMMENT_PUBLISH))
                }
    }

}
